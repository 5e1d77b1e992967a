/*
 * Adapts a list of MusicKillersPlaylistItem objects to rows of the comp_playlist_item layout. The
 * count and items are read straight from the list passed to the constructor. getView inflates a
 * row only when no recycled view is given, keeps a holder with the title and date views in the
 * row's tag, and returns the row.
 */
package hu.alrovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.alrovo.R;
import hu.alrovo.object.MusicKillersPlaylistItem;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<MusicKillersPlaylistItem> {

	Context context;
	List<MusicKillersPlaylistItem> data = null;

	public PlaylistAdapter(Context context, int resource, List<MusicKillersPlaylistItem> items) {
		super(context, resource, items);
		this.data = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MusicKillersPlaylistItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names the same item only while the list order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		PlaylistItemHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.comp_playlist_item, parent, false);

			holder = new PlaylistItemHolder();
			holder.tvPlaylistTitle = (TextView) row.findViewById(R.id.tvPlaylistTitle);
			holder.tvPlaylistDate = (TextView) row.findViewById(R.id.tvPlaylistDate);

			row.setTag(holder);
		}

		return row;
	}

	static class PlaylistItemHolder {
		TextView tvPlaylistTitle;
		TextView tvPlaylistDate;
	}
}
