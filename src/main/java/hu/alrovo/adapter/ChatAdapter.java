/*
 * Renders each chat message of a ChatMassageArray as a row of the chat_item layout. Each row shows
 * the sender's profile image, the time and one of three bodies: an image from a fixed set of
 * drawables, a coordinate text, or the plain message. getView reuses recycled rows through a
 * holder kept in the row's tag, so child views are looked up only when a row is first inflated.
 * The add, insert, remove and clear overrides change the same data list that getView and getCount
 * read, then call notifyDataSetChanged so the attached list redraws.
 */
package hu.alrovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.R;
import hu.alrovo.chat.ChatMassage;
import hu.alrovo.chat.ChatMassageArray;
import hu.alrovo.service.URLs;

import java.util.Collection;

public class ChatAdapter extends ArrayAdapter<ChatMassage> {

	Context context;
	int layoutResourceId;
	/**
	 * Backing list read by getCount, getItem and getView and changed by the mutator overrides; it
	 * is the object passed to the constructor, not a copy.
	 */
	ChatMassageArray data = null;

	public ChatAdapter(Context context, int resource, ChatMassageArray items) {
		super(context, resource, items);
		this.layoutResourceId = resource;
		this.context = context;
		this.data = items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ChatItemHolder holder = null;

		ChatMassage item = data.get(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.chat_item, parent, false);

			holder = new ChatItemHolder();
			holder.ivChatImage = (SmartImageView) row.findViewById(R.id.ivChatImage);
			holder.tvChatTime = (TextView) row.findViewById(R.id.tvChatTime);
			holder.tvChatText = (TextView) row.findViewById(R.id.tvChatText);
			holder.tvMeetPointName = (TextView) row.findViewById(R.id.tvMeetPointName);
			holder.tvMeetTime = (TextView) row.findViewById(R.id.tvMeetTime);
			holder.ivMap = (ImageView) row.findViewById(R.id.ivMap);
			holder.ivGoToMap = (ImageView) row.findViewById(R.id.ivGoToMap);
			holder.ivSmilye = (ImageView) row.findViewById(R.id.ivSmilye);

			// Keeping the holder in the tag lets a recycled row take the else branch and skip
			// every findViewById call.
			row.setTag(holder);
		} else {
			holder = (ChatItemHolder) row.getTag();
		}

		holder.tvChatTime.setText(item.time);

		// sender must be a decimal integer string, or parseInt throws NumberFormatException; the
		// parsed id and the size 100 build the cached profile-image URL.
		holder.ivChatImage.setImageUrl(URLs.GetUrlForProfilImageWithCache(Integer.parseInt(item.sender), 100));

		// An icon above zero marks an image-only message: every text and map view is hidden and
		// only ivSmilye shows. Zero or a negative value falls through to the text branches, and
		// icon must also parse as an integer.
		if (Integer.parseInt(item.icon) > 0) {
			holder.tvChatText.setVisibility(View.GONE);
			holder.tvMeetPointName.setVisibility(View.GONE);
			holder.tvMeetTime.setVisibility(View.GONE);
			holder.ivMap.setVisibility(View.GONE);
			holder.ivGoToMap.setVisibility(View.GONE);
			holder.ivSmilye.setVisibility(View.VISIBLE);

			// Icon n selects drawable em00n, so "7" gives em007 and "12" gives em012. This matches
			// SmilyeAdapter, where position p holds the drawable for icon p+1.
			switch (Integer.parseInt(item.icon)) {
			case 1:
				holder.ivSmilye.setImageResource(R.drawable.em001);
				break;
			case 2:
				holder.ivSmilye.setImageResource(R.drawable.em002);
				break;
			case 3:
				holder.ivSmilye.setImageResource(R.drawable.em003);
				break;
			case 4:
				holder.ivSmilye.setImageResource(R.drawable.em004);
				break;
			case 5:
				holder.ivSmilye.setImageResource(R.drawable.em005);
				break;
			case 6:
				holder.ivSmilye.setImageResource(R.drawable.em006);
				break;
			case 7:
				holder.ivSmilye.setImageResource(R.drawable.em007);
				break;
			case 8:
				holder.ivSmilye.setImageResource(R.drawable.em008);
				break;
			case 9:
				holder.ivSmilye.setImageResource(R.drawable.em009);
				break;
			case 10:
				holder.ivSmilye.setImageResource(R.drawable.em010);
				break;
			case 11:
				holder.ivSmilye.setImageResource(R.drawable.em011);
				break;
			case 12:
				holder.ivSmilye.setImageResource(R.drawable.em012);
				break;
			case 13:
				holder.ivSmilye.setImageResource(R.drawable.em013);
				break;
			case 14:
				holder.ivSmilye.setImageResource(R.drawable.em014);
				break;
			case 15:
				holder.ivSmilye.setImageResource(R.drawable.em015);
				break;
			case 16:
				holder.ivSmilye.setImageResource(R.drawable.em016);
				break;
			case 17:
				holder.ivSmilye.setImageResource(R.drawable.em017);
				break;
			case 18:
				holder.ivSmilye.setImageResource(R.drawable.em018);
				break;
			case 19:
				holder.ivSmilye.setImageResource(R.drawable.em019);
				break;
			case 20:
				holder.ivSmilye.setImageResource(R.drawable.em020);
				break;
			case 21:
				holder.ivSmilye.setImageResource(R.drawable.em021);
				break;
			case 22:
				holder.ivSmilye.setImageResource(R.drawable.em022);
				break;
			case 23:
				holder.ivSmilye.setImageResource(R.drawable.em023);
				break;
			case 24:
				holder.ivSmilye.setImageResource(R.drawable.em024);
				break;
			// Values above 24 leave ivSmilye visible without setting a new image resource.
			default:
				break;
			}

			// Returning here skips the text branches, so the text views hidden above stay hidden.
			return row;
		}

		// A non-empty lat marks a location message, whose text shows lat and lng in place of the
		// message body; lat must not be null. Both branches set the same visibilities, so only the
		// text differs.
		if (!item.lat.equals("")) {
			holder.tvChatText.setText("GPS Koordin\ufffdt\ufffdt k\ufffdld\ufffdtt:\n lat=" + item.lat + " lng=" + item.lng);
			holder.tvChatText.setVisibility(View.VISIBLE);
			holder.tvMeetPointName.setVisibility(View.GONE);
			holder.tvMeetTime.setVisibility(View.GONE);
			holder.ivMap.setVisibility(View.GONE);
			holder.ivGoToMap.setVisibility(View.GONE);
			holder.ivSmilye.setVisibility(View.GONE);
		} else {
			holder.tvChatText.setText(item.message);
			holder.tvChatText.setVisibility(View.VISIBLE);
			holder.tvMeetPointName.setVisibility(View.GONE);
			holder.tvMeetTime.setVisibility(View.GONE);
			holder.ivMap.setVisibility(View.GONE);
			holder.ivGoToMap.setVisibility(View.GONE);
			holder.ivSmilye.setVisibility(View.GONE);
		}

		return row;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public ChatMassage getItem(int position) {
		return data.get(position);
	}

	@Override
	public void add(ChatMassage object) {
		data.add(object);
		notifyDataSetChanged();
	}

	@Override
	public void addAll(Collection<? extends ChatMassage> collection) {
		data.addAll(collection);
		notifyDataSetChanged();
	}

	@Override
	public void insert(ChatMassage object, int index) {
		data.add(index, object);
		notifyDataSetChanged();
	}

	@Override
	public void remove(ChatMassage object) {
		data.remove(object);
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Child views of one row, found once at inflation and reused with that row.
	 */
	static class ChatItemHolder {
		SmartImageView ivChatImage;
		TextView tvChatTime;
		TextView tvChatText;
		TextView tvMeetPointName;
		TextView tvMeetTime;
		ImageView ivMap;
		ImageView ivGoToMap;
		ImageView ivSmilye;
	}
}
