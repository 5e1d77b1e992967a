package hu.alrovo.util;

import java.util.List;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import hu.alrovo.BringUsActivity;
import hu.alrovo.adapter.SongCoverAdapter;
import hu.alrovo.global.GlobalLastSongs;
import hu.alrovo.object.Song;
import hu.alrovo.service.ChatService;

public class ViewUtil
{
	private Activity activity;

	public ViewUtil(Activity activity)
	{
		this.activity = activity;
	}

	// index is 0-based; the placeholder item and indexes out of range leave the labels as they are
	public void UpdateSongTitles(int index, SongCoverAdapter adapter, TextView artist, TextView song)
	{
		if (index < 0 || index >= adapter.getCount())
			return;
		Song item = adapter.getItem(index);
		if (item == null)
			return;
		artist.setText(item.Artist);
		song.setText(item.Title);
	}

	// moves the scroller mark across its parent in step with the carousel position
	public void zfScroll(ImageView scroller, int position)
	{
		List<?> items = activity instanceof BringUsActivity ? ChatService.OnlineUsers : GlobalLastSongs.lastSongsList;
		View track = (View) scroller.getParent();
		if (items == null || items.size() < 2)
		{
			scroller.setX(0);
			return;
		}
		scroller.setX((float) (track.getWidth() - scroller.getWidth()) * position / (items.size() - 1));
	}

	public void SetNextPrevVisibility(int position, ImageView next, ImageView prev)
	{
		setNextPrev(position, GlobalLastSongs.lastSongsList, next, prev);
	}

	public void SetNextPrevVisibilityInBringUsPage(int position, ImageView next, ImageView prev)
	{
		setNextPrev(position, ChatService.OnlineUsers, next, prev);
	}

	private void setNextPrev(int position, List<?> items, ImageView next, ImageView prev)
	{
		int size = items == null ? 0 : items.size();
		prev.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
		next.setVisibility(position >= size - 1 ? View.INVISIBLE : View.VISIBLE);
	}
}
