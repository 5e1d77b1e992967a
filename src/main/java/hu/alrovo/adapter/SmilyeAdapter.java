/*
 * Supplies the 24 drawables em001 to em024 as image cells of the category_content layout, one per
 * position, with a view holder kept in each cell's tag.
 */
package hu.alrovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hu.alrovo.R;

public class SmilyeAdapter extends BaseAdapter {
	/**
	 * Index i holds the drawable numbered i+1, the same numbering ChatAdapter switches on, so a
	 * chosen position p corresponds to icon value p+1.
	 */
	private Integer[] mThumbIds = { R.drawable.em001, R.drawable.em002, R.drawable.em003, R.drawable.em004,
			R.drawable.em005, R.drawable.em006, R.drawable.em007, R.drawable.em008, R.drawable.em009, R.drawable.em010,
			R.drawable.em011, R.drawable.em012, R.drawable.em013, R.drawable.em014, R.drawable.em015, R.drawable.em016,
			R.drawable.em017, R.drawable.em018, R.drawable.em019, R.drawable.em020, R.drawable.em021, R.drawable.em022,
			R.drawable.em023, R.drawable.em024 };

	private LayoutInflater mInflater;

	public SmilyeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		// Cells carry no item object or id, so callers work from the position alone.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView icon;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// With a null parent, the layout parameters of the inflated root are not applied.
			convertView = mInflater.inflate(R.layout.category_content, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.categoryimage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Scaling is set again on every bind, so a recycled cell always stretches its image to the
		// view's bounds.
		holder.icon.setAdjustViewBounds(true);
		holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.icon.setImageResource(mThumbIds[position]);

		return convertView;
	}

}
