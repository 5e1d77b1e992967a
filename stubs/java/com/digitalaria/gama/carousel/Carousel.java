// Stand-in for the gama Carousel widget (not served by any registry here): a horizontal carousel of a BaseAdapter's views, centred item in front.
package com.digitalaria.gama.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public class Carousel extends FrameLayout
{
	public interface OnItemSelectionUpdatedListener
	{
		void onItemSelectionUpdated(AdapterView<?> parent, View view, int position);
	}

	private BaseAdapter adapter;
	private OnItemSelectionUpdatedListener selectionListener;
	private AdapterView.OnItemClickListener clickListener;
	private GestureDetector gestures;
	private boolean infinite = true;
	private int spacing;
	private int centre;
	private boolean fresh;	// adapter set, selection not yet reported
	private float dragX;
	private int flingShift;
	private int[] order = new int[0];

	public Carousel(Context context)
	{
		super(context);
		init();
	}

	public Carousel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public Carousel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		setChildrenDrawingOrderEnabled(true);
		gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				dragX = 0;
				flingShift = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				dragX += dx;
				place();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
			{
				flingShift = vx < 0 ? 1 : -1;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				for (int i = order.length - 1; i >= 0; i--)
				{
					View v = getChildAt(order[i]);
					if (e.getX() >= v.getLeft() && e.getX() < v.getRight() && e.getY() >= v.getTop() && e.getY() < v.getBottom())
					{
						if (clickListener != null)
							clickListener.onItemClick(null, v, order[i], adapter.getItemId(order[i]));
						return true;
					}
				}
				return false;
			}
		});
	}

	// One plain layout and no bounce: the type and the bounce change nothing here.
	public void setType(int type)
	{
	}

	public void setOverScrollBounceEnabled(boolean enabled)
	{
	}

	public void setInfiniteScrollEnabled(boolean enabled)
	{
		infinite = enabled;
	}

	public void setSpacing(int spacing)
	{
		this.spacing = spacing;
		place();
	}

	public void setOnItemSelectionUpdatedListener(OnItemSelectionUpdatedListener listener)
	{
		selectionListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		clickListener = listener;
	}

	public void setAdapter(BaseAdapter adapter)
	{
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
		centre = 0;
		fresh = true;
		requestLayout();
	}

	// 1-based: n centres adapter index n-1
	public void setCenterPosition(int n)
	{
		moveTo(n - 1);
	}

	public int getSelectedItemPosition()
	{
		return centre + 1;
	}

	private void moveTo(int index)
	{
		int n = getChildCount();
		if (n == 0)
			return;
		if (infinite)
			index = (index % n + n) % n;
		else
			index = Math.max(0, Math.min(n - 1, index));
		boolean changed = index != centre || fresh;
		centre = index;
		place();
		if (changed && selectionListener != null)
		{
			fresh = false;
			selectionListener.onItemSelectionUpdated(null, getChildAt(centre), centre);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		gestures.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			int shift = Math.round(dragX / step());
			if (shift == 0)
				shift = flingShift;
			dragX = 0;
			flingShift = 0;
			moveTo(centre + shift);
		}
		return true;
	}

	private float step()
	{
		int w = 0;
		for (int i = 0; i < getChildCount(); i++)
			w = Math.max(w, getChildAt(i).getMeasuredWidth());
		return Math.max(1, w / 2 + spacing);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		place();
		// the centred item of a new adapter is reported once it is first laid out
		if (fresh && getChildCount() > 0)
			post(new Runnable()
			{
				@Override
				public void run()
				{
					if (fresh)
						moveTo(centre);
				}
			});
	}

	// Lays the items out side by side around the centre; the farther from it, the smaller and further back.
	private void place()
	{
		int n = getChildCount();
		float step = step();
		for (int i = 0; i < n; i++)
		{
			View v = getChildAt(i);
			float pos = i - centre - dragX / step;
			int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
			int x = Math.round(getWidth() / 2f + pos * step - w / 2f);
			int y = (getHeight() - h) / 2;
			v.layout(x, y, x + w, y + h);
			float scale = (float) Math.pow(0.8, Math.abs(pos));
			v.setScaleX(scale);
			v.setScaleY(scale);
		}
		order = new int[n];
		int lo = 0, hi = n - 1, k = 0;
		while (lo <= hi)
			order[k++] = centre - lo >= hi - centre ? lo++ : hi--;
		invalidate();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i)
	{
		return order.length == childCount ? order[i] : i;
	}
}
