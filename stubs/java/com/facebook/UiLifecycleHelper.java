// Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper: ties an activity's callback to the active Session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		Session.getActiveSession().addCallback(callback);
	}

	public void onResume()
	{
		Session.getActiveSession().addCallback(callback);
	}

	// No token is ever held, so there is nothing to save.
	public void onSaveInstanceState(Bundle outState)
	{
	}

	// No dialog is ever presented, so dialogCallback is never called.
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback)
	{
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onPause()
	{
		Session.getActiveSession().removeCallback(callback);
	}

	public void onDestroy()
	{
		Session.getActiveSession().removeCallback(callback);
	}
}
