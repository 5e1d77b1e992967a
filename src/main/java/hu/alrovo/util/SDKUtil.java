package hu.alrovo.util;

import android.os.Build;

public class SDKUtil
{
	public static int GetSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}
}
