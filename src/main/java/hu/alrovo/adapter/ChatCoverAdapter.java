/*
 * Feeds a carousel with one cover per user in the static ChatService.OnlineUsers list and loads
 * each profile image by URL. When the list is empty, a single placeholder drawable is shown
 * instead. getCount, getItem and getView read that shared list at call time, so its contents
 * decide both the item count and the layout a newly inflated view uses.
 */
package hu.alrovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.R;
import hu.alrovo.chat.ChatOnlineUser;
import hu.alrovo.service.ChatService;
import hu.alrovo.service.URLs;

public class ChatCoverAdapter extends BaseAdapter {

	private int[] userCover = { R.drawable.no_active_user };

	private Context mContext;
	int displayHeight;
	int displayWidth;
	int carouselWidth;
	int carouselHeight;

	public ChatCoverAdapter(Context c, int w, int h, int cw, int ch) {
		mContext = c;
		displayHeight = h;
		displayWidth = w;

		carouselWidth = cw;
		carouselHeight = ch;
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			if (ChatService.OnlineUsers.size() == 0) {
				count = userCover.length;
			} else {
				count = ChatService.OnlineUsers.size();
			}

			return count;
		} catch (NullPointerException ex) {
			return 0;
		}
	}

	@Override
	public ChatOnlineUser getItem(int position) {
		if (ChatService.OnlineUsers.size() == 0) {
			// The placeholder item has no user behind it, so it maps to null.
			return null;
		}

		return ChatService.OnlineUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		int layout = 0;
		if (ChatService.OnlineUsers.size() == 0) {
			layout = R.layout.carousel_chat_item_clear;
		} else {
			layout = R.layout.carousel_chat_item;
		}

		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(mContext);
			convertView = inflator.inflate(layout, parent, false);
			// Each item takes a fixed share of the display after truncation. For example, a 1080
			// by 1920 display gives 1920/3.2 = 600 high and 1080/2.2 = 490 wide.
			int height = (int) (displayHeight / 3.2);
			int width = (int) (displayWidth / 2.2);

			convertView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			holder = new ViewHolder();

			holder.imageView = (SmartImageView) convertView.findViewById(R.id.carouselItemImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (ChatService.OnlineUsers.size() == 0) {
			holder.imageView.setImageResource(userCover[0]);
		} else {
			// userid must be a decimal integer string, or parseInt throws; the image is requested
			// at half the display width.
			int id = Integer.parseInt(ChatService.OnlineUsers.get(position).userid);
			holder.imageView.setImageUrl(URLs.GetUrlForProfilImage(id, displayWidth / 2));
		}

		return convertView;
	}

	private class ViewHolder {
		SmartImageView imageView;
	}
}
