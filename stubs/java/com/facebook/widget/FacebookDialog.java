// Stand-in for the Facebook Android SDK 3.x FacebookDialog: only the callback types the code passes around.
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog
{
	public static class PendingCall
	{
	}

	public interface Callback
	{
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}
}
