package hu.alrovo.util;

import android.view.View;

public class ViewHelper
{
	public static int getRelativeLeft(View view)
	{
		if (!(view.getParent() instanceof View))
			return view.getLeft();
		return view.getLeft() + getRelativeLeft((View) view.getParent());
	}

	public static int getRelativeTop(View view)
	{
		if (!(view.getParent() instanceof View))
			return view.getTop();
		return view.getTop() + getRelativeTop((View) view.getParent());
	}

	public static int getRelativeBottom(View view)
	{
		return getRelativeTop(view) + view.getHeight();
	}
}
