package hu.alrovo.util;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class BottomMenuHelper
{
	// Tints the button while pressed and opens cls on release.
	public void BindIntentOpenerToImageView(final ImageView imageView, final Activity activity, final Class<?> cls)
	{
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					imageView.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					imageView.getDrawable().clearColorFilter();
					activity.startActivity(new Intent(activity, cls));
					return true;
				}
				return false;
			}
		});
	}
}
