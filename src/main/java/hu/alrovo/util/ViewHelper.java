package hu.alrovo.util;

import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

// Offsets within the content of the scroll view that holds the view (or within the window)
public class ViewHelper
{
	private static boolean isContentRoot(View view)
	{
		ViewParent parent = view.getParent();
		return !(parent instanceof View) || parent instanceof ScrollView || parent instanceof HorizontalScrollView;
	}

	public static int getRelativeLeft(View view)
	{
		if (isContentRoot(view))
			return view.getLeft();
		return view.getLeft() + getRelativeLeft((View) view.getParent());
	}

	public static int getRelativeTop(View view)
	{
		if (isContentRoot(view))
			return view.getTop();
		return view.getTop() + getRelativeTop((View) view.getParent());
	}

	public static int getRelativeBottom(View view)
	{
		return getRelativeTop(view) + view.getHeight();
	}
}
