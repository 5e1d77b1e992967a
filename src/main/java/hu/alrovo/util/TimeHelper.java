package hu.alrovo.util;

import java.util.Locale;

public class TimeHelper
{
	public static int getProgressPercentage(long currentMs, long totalMs)
	{
		if (totalMs == 0)
			return 0;
		return (int) (currentMs * 100 / totalMs);
	}

	// "(mm:ss)"; minutes are not wrapped into hours
	public static String milliSecondsToTimer(long ms)
	{
		long seconds = ms / 1000;
		return String.format(Locale.US, "(%02d:%02d)", seconds / 60, seconds % 60);
	}

	public static int progressToTimer(int progress, int totalMs)
	{
		return (int) ((long) progress * totalMs / 100);
	}
}
