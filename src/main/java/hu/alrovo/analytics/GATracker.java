/*
 * Holds one shared tracker, created on the first getInstance call; AlroVoBaseActivity.onCreate
 * gives it the application context, and track accepts a message and does nothing with it.
 */
package hu.alrovo.analytics;

import android.content.Context;

public class GATracker {

	@SuppressWarnings("unused")
	private static final String TAG = GATracker.class.getSimpleName();
	public static GATracker INSTANCE;

	@SuppressWarnings("unused")
	private Context context;

	public static GATracker getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GATracker();
		}
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void track(String message) {}
}
