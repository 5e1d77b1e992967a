// Stand-in for android-smart-image-view's SmartImageView (not served by any registry here): an ImageView that loads a URL.
package com.loopj.android.image;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String url;

	public SmartImageView(Context context)
	{
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	// Loads the image off the main thread; the current image stays when the load fails.
	public void setImageUrl(final String url)
	{
		this.url = url;
		if (url == null || url.length() == 0)
			return;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bmp = null;
				try
				{
					InputStream in = new URL(url).openStream();
					try
					{
						bmp = BitmapFactory.decodeStream(in);
					}
					finally
					{
						in.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (bmp == null)
					return;
				final Bitmap loaded = bmp;
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// a newer setImageUrl wins over a late answer
						if (url.equals(SmartImageView.this.url))
							setImageDrawable(new BitmapDrawable(getResources(), loaded));
					}
				});
			}
		}).start();
	}
}
