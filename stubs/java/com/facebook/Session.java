// Stand-in for the Facebook Android SDK 3.x Session: sign-in is a service not rebuilt here, so a session never opens.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest
	{
		public NewPermissionsRequest(Activity activity, String... permissions)
		{
		}
	}

	static final String NOT_AVAILABLE = "Facebook sign-in is not available in this build.";

	private static Session active;
	private SessionState state = SessionState.CREATED;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/**
	 * Creates a session when none is active, where the SDK returns null.
	 */
	public static Session getActiveSession()
	{
		if (active == null)
			active = new Session();
		return active;
	}

	/**
	 * Shows no login UI and always fails, unlike the SDK, which opens the session.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = getActiveSession();
		session.loginFailed(callback);
		return session;
	}

	public boolean isOpened()
	{
		return false;
	}

	public List<String> getPermissions()
	{
		return Collections.emptyList();
	}

	/**
	 * Fails instead of requesting permissions as the SDK does.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		loginFailed(null);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	void addCallback(StatusCallback callback)
	{
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	void removeCallback(StatusCallback callback)
	{
		callbacks.remove(callback);
	}

	// Reports the failed sign-in, as the real SDK does, on the main thread after the call returns.
	private void loginFailed(StatusCallback callback)
	{
		state = SessionState.CLOSED_LOGIN_FAILED;
		final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
		if (callback != null && !targets.contains(callback))
			targets.add(callback);
		final Exception error = new FacebookAuthorizationException(NOT_AVAILABLE);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				for (StatusCallback c : targets)
					c.call(Session.this, state, error);
			}
		});
	}
}
