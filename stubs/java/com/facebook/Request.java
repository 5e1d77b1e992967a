// Stand-in for the Facebook Android SDK 3.x Request: with no sign-in every request completes with an error.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private final Callback callback;
	private final Bundle parameters = new Bundle();

	private Request(Callback callback)
	{
		this.callback = callback;
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback)
	{
		new Request(new Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				callback.onCompleted(null, response);
			}
		}).executeAsync();
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback)
	{
		return new Request(callback);
	}

	public Bundle getParameters()
	{
		return parameters;
	}

	/**
	 * Sends nothing, unlike the SDK, which runs the Graph request; each callback gets an error
	 * response on the main thread.
	 */
	public void executeAsync()
	{
		final Response response = new Response(new FacebookRequestError(Session.NOT_AVAILABLE));
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (callback != null)
					callback.onCompleted(response);
			}
		});
	}
}
