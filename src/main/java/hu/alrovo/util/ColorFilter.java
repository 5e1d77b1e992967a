package hu.alrovo.util;

import android.graphics.PorterDuff;

public class ColorFilter
{
	public static final int modeColor = 0x66000000;
	public static final int MKItemModeColor = 0x99000000;
	public static final PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
}
