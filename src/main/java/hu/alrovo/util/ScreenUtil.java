package hu.alrovo.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil
{
	public static int DisplayWidth;
	public static int DisplayHeight;

	public ScreenUtil(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		DisplayWidth = dm.widthPixels;
		DisplayHeight = dm.heightPixels;
	}

	public static double GetScreenSizeInInch(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}
}
