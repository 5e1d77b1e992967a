/*
 * Feeds a carousel of recent songs from the static GlobalLastSongs.lastSongsList, showing one
 * cover image and time per song. A null or empty list yields a single item that shows the loading
 * drawable in the clear layout. getCount, getItem and getView read the shared list on each call.
 * The cover URL depends on the connection: the small image when NetworkConnectivity reports a low
 * connection, otherwise the big one.
 */
package hu.alrovo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.R;
import hu.alrovo.global.GlobalLastSongs;
import hu.alrovo.object.Song;
import hu.alrovo.service.NetworkConnectivity;

public class SongCoverAdapter extends BaseAdapter {

	private int[] musicCover = { R.drawable.loading };

	private Context mContext;
	int displayHeight;
	int displayWidth;
	Typeface tfBold;
	Typeface tfRegular;
	int carouselWidth;
	int carouselHeight;

	public SongCoverAdapter(Context c, int w, int h, Typeface bold, Typeface regular, int cw, int ch) {
		mContext = c;
		displayHeight = h;
		displayWidth = w;
		tfBold = bold;
		tfRegular = regular;
		carouselWidth = cw;
		carouselHeight = ch;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as one placeholder item.
		if (GlobalLastSongs.lastSongsList != null) {
			if (GlobalLastSongs.lastSongsList.size() > 0) {
				return GlobalLastSongs.lastSongsList.size();
			} else {
				return musicCover.length;
			}
		} else {
			return musicCover.length;
		}
	}

	@Override
	public Song getItem(int position) {
		Song song;

		if (GlobalLastSongs.lastSongsList != null) {
			if (GlobalLastSongs.lastSongsList.size() > 0) {
				song = GlobalLastSongs.lastSongsList.get(position);
			} else {
				// The placeholder item has no song, so it maps to null.
				song = null;
			}
		} else {
			song = null;
		}

		return song;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		int layout = 0;

		// The layout is picked before convertView is checked, so it only matters for views
		// inflated during this call.
		if (GlobalLastSongs.lastSongsList == null) {
			layout = R.layout.carousel_song_item_clear;
		} else if (GlobalLastSongs.lastSongsList.size() == 0) {
			layout = R.layout.carousel_song_item_clear;
		} else {
			layout = R.layout.carousel_song_item;
		}

		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(mContext);
			convertView = inflator.inflate(layout, parent, false);

			// Items are sized from the carousel height alone; a height of 300 gives a 265 by 300
			// item.
			convertView.setLayoutParams(new FrameLayout.LayoutParams(carouselHeight - 35, carouselHeight));

			holder = new ViewHolder();

			holder.carouselItemImage = (SmartImageView) convertView.findViewById(R.id.carouselItemImage);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvChatTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (GlobalLastSongs.lastSongsList == null) {
			holder.carouselItemImage.setImageResource(musicCover[0]);
		} else if (GlobalLastSongs.lastSongsList.size() == 0) {
			holder.carouselItemImage.setImageResource(musicCover[0]);
		} else if (GlobalLastSongs.lastSongsList.size() == 0) {
			holder.carouselItemImage.setImageResource(musicCover[0]);
		} else {
			holder.tvTime.setTypeface(tfBold);
			holder.tvTime.setTypeface(tfRegular);

			// On a connection reported as low, the Image_small URL is loaded; otherwise Image_big
			// is used.
			if (NetworkConnectivity.isConnectedLow(mContext)) {
				holder.carouselItemImage.setImageUrl(GlobalLastSongs.lastSongsList.get(position).Image_small);
			} else {
				holder.carouselItemImage.setImageUrl(GlobalLastSongs.lastSongsList.get(position).Image_big);
			}

			// The song's Time string is shown as stored, without formatting.
			holder.tvTime.setText(GlobalLastSongs.lastSongsList.get(position).Time);

		}

		return convertView;
	}

	private class ViewHolder {
		SmartImageView carouselItemImage;
		TextView tvTime;
	}
}
