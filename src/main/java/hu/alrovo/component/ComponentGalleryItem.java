/*
 * Builds one gallery row for a DJ, in a group or list layout, showing the DJ's gallery thumbnail
 * and name. Its photo doubles as a button: pressing tints it, and releasing gathers the DJ's
 * gallery images into GalleryManager's shared static list and opens the gallery viewer with the
 * DJ's optional links, or shows a toast when there are none.
 */
package hu.alrovo.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.MusicKillersGalleryViewerActivity;
import hu.alrovo.R;
import hu.alrovo.data.GalleryManager;
import hu.alrovo.object.Enums;
import hu.alrovo.object.MusicKillersGalleryActivityPassedObject;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.Image;
import hu.alrovo.object.stylez.Thumb;
import hu.alrovo.util.ColorFilter;

import java.util.ArrayList;
import java.util.List;

public class ComponentGalleryItem extends LinearLayout {

	public String DJName;
	SmartImageView ivDJPhoto;
	TextView ivDJName;
	Context applicationContext;
	Context activityContext;

	@SuppressLint("ClickableViewAccessibility")
	public ComponentGalleryItem(final Context applicationContext, final Context activityContext, final Dj dj,
			boolean isGroupItem) {
		super(applicationContext);
		this.activityContext = activityContext;
		this.applicationContext = applicationContext;
		DJName = dj.name.value;
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater Inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isGroupItem) {
			Inflater.inflate(R.layout.comp_gallery_base_group_item, this, true);
		} else {
			Inflater.inflate(R.layout.comp_gallery_base_list_item, this, true);
		}
		ivDJPhoto = (SmartImageView) findViewById(R.id.ivDJPhoto);
		ivDJName = (TextView) findViewById(R.id.ivDJName);
		if (dj != null) {
			// If several thumbs are of GALLERY type, the last one's URL is the one shown.
			for (Thumb thumb : dj.thumbs) {
				if (thumb.type == Enums.StylezXMLThumbType.GALLERY) {
					ivDJPhoto.setImageUrl(thumb.value);
				}
			}
		}
		ivDJName.setText(dj.name.value);
		// Returning true for every action consumes the whole gesture; returning false on
		// ACTION_DOWN would mean no later ACTION_UP reaches this listener.
		ivDJPhoto.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						// The photo may not have loaded yet, or the DJ has no gallery thumb.
						if (ivDJPhoto.getDrawable() != null) {
							ivDJPhoto.getDrawable().clearColorFilter();
						}
						// Only GALLERY-type images go to the viewer; for example, two GALLERY
						// images and three of other types pass two.
						List<Image> images = new ArrayList<Image>();
						for (Image image : dj.images) {
							if (image.type.equals(Enums.StylezXMLImageType.GALLERY)) {
								images.add(image);
							}
						}
						if (images.size() == 0) {
							Toast.makeText(applicationContext, applicationContext.getString(R.string.djNotHaveGallery),
									Toast.LENGTH_LONG).show();
						} else {
							// The images travel via this shared static field rather than the
							// intent extra, and it is set before the viewer starts.
							GalleryManager.SelectedImageGallery = images;
							Intent galleryImageViewerIntent = new Intent(activityContext,
									MusicKillersGalleryViewerActivity.class);
							// Needed because the activity is started from the application context,
							// which is not an Activity.
							galleryImageViewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MusicKillersGalleryActivityPassedObject passedObject = new MusicKillersGalleryActivityPassedObject();
							passedObject.isDj=true;
							// Each link is copied only when present and not empty, leaving the
							// passed object's own value otherwise.
							if(dj.facebookurl != null && !"".equals(dj.facebookurl.value)){
								passedObject.facebookurl = dj.facebookurl.value;
							}
							if(dj.likeurl != null && !"".equals(dj.likeurl.value)){
								passedObject.likeurl = dj.likeurl.value;
							}
							if(dj.facebookurlforandroid != null && !"".equals(dj.facebookurlforandroid.value)){
								passedObject.facebookurlforandroid = dj.facebookurlforandroid.value;
							}
							galleryImageViewerIntent.putExtra("object", passedObject);
							applicationContext.startActivity(galleryImageViewerIntent);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					try {
						ivDJPhoto.getDrawable().setColorFilter(ColorFilter.MKItemModeColor, ColorFilter.mode);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				} else {
					try {
						ivDJPhoto.getDrawable().clearColorFilter();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			}
		});
	}
}
