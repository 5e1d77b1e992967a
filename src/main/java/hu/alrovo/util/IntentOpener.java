package hu.alrovo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import hu.alrovo.service.URLs;

// Callers pass the application context, so every intent gets FLAG_ACTIVITY_NEW_TASK.
public class IntentOpener
{
	public static void OpenFacebookIntent(Context context)
	{
		start(context, view(URLs.FACEBOOK_PAGE));
	}

	// the app link when something handles it, else the web link, else the station's page
	public static void OpenFacebookIntent(Context context, String url, String androidUrl)
	{
		if (!TextUtils.isEmpty(androidUrl))
		{
			Intent app = view(androidUrl);
			if (app.resolveActivity(context.getPackageManager()) != null)
			{
				start(context, app);
				return;
			}
		}
		start(context, view(TextUtils.isEmpty(url) ? URLs.FACEBOOK_PAGE : url));
	}

	public static void OpenSoundCloudIntent(Context context)
	{
		start(context, view(URLs.SOUNDCLOUD_PAGE));
	}

	public static void OpenEmailIntent(Context context)
	{
		start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + URLs.EMAIL_ADRESS)));
	}

	public static void OpenHomePageIntent(Context context)
	{
		start(context, view(URLs.BASE));
	}

	public static void OpenVideoIntent(Context context, String url)
	{
		start(context, view(url));
	}

	private static Intent view(String url)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	private static void start(Context context, Intent intent)
	{
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
