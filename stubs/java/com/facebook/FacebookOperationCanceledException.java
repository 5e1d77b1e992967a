// Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException: callers only test for it.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException
{
}
