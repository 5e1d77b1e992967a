// Stand-in for the Facebook Android SDK 3.x SessionState: the states the stand-in Session and its callers use.
package com.facebook;

public enum SessionState
{
	CREATED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED;

	public boolean isClosed()
	{
		return this == CLOSED_LOGIN_FAILED;
	}
}
