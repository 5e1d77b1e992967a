// Stand-in for the Facebook Android SDK 3.x FacebookAuthorizationException: reported when sign-in fails.
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException
{
	public FacebookAuthorizationException(String message)
	{
		super(message);
	}
}
