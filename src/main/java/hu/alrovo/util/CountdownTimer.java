package hu.alrovo.util;

import java.util.Locale;

import android.content.Context;
import hu.alrovo.R;

public class CountdownTimer
{
	// Remaining listening time of a mix as text, or null when none is left.
	public static String CountdownTimer(Context context, int seconds)
	{
		if (seconds <= 0)
			return null;
		String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
		return context.getString(R.string.mixTimeLeft, time);
	}
}
