/*
 * Builds a row of four main-page gallery thumbnails, loading each non-null URL into its slot and
 * hiding empty slots. A released tap passes that slot's URL to startImageGalleryViewer, which
 * finds the matching groups in GalleryManager.MainPageGalleryItems, copies their images into
 * GalleryManager's shared static SelectedImageGallery, and opens the gallery viewer flagged as the
 * main gallery. The URL is the only link between a thumbnail and its group, so a thumbnail finds
 * images only when its URL equals a group's Thumb.value exactly.
 */
package hu.alrovo.component;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.MusicKillersGalleryViewerActivity;
import hu.alrovo.R;
import hu.alrovo.data.GalleryManager;
import hu.alrovo.object.MusicKillersGalleryActivityPassedObject;
import hu.alrovo.object.gallery.Group;
import hu.alrovo.object.stylez.Image;
import hu.alrovo.util.ColorFilter;

import java.util.ArrayList;
import java.util.List;

public class ComponentGalleryMain extends LinearLayout {

	Context applicationContext;
	Context activitiyContext;
	SmartImageView ivDJPhoto1;
	SmartImageView ivDJPhoto2;
	SmartImageView ivDJPhoto3;
	SmartImageView ivDJPhoto4;
	/**
	 * Thumb URL from the last tap that matched a group; left unchanged when no group matches.
	 */
	String selectedThumbURL;

	public ComponentGalleryMain(final Context applicationContext, final Context activitiyContext, final String URL1,
			final String URL2, final String URL3, final String URL4) {
		super(applicationContext);
		this.applicationContext = applicationContext;
		this.activitiyContext = activitiyContext;
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater Inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Inflater.inflate(R.layout.comp_gallery_base, this, true);
		ivDJPhoto1 = (SmartImageView) findViewById(R.id.ivDJPhoto1);
		ivDJPhoto2 = (SmartImageView) findViewById(R.id.ivDJPhoto2);
		ivDJPhoto3 = (SmartImageView) findViewById(R.id.ivDJPhoto3);
		ivDJPhoto4 = (SmartImageView) findViewById(R.id.ivDJPhoto4);
		if (URL1 != null) {
			ivDJPhoto1.setImageUrl(URL1);
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so the other photos stay in
			// place.
			ivDJPhoto1.setVisibility(View.INVISIBLE);
		}
		if (URL2 != null) {
			ivDJPhoto2.setImageUrl(URL2);
		} else {
			ivDJPhoto2.setVisibility(View.INVISIBLE);
		}
		if (URL3 != null) {
			ivDJPhoto3.setImageUrl(URL3);
		} else {
			ivDJPhoto3.setVisibility(View.INVISIBLE);
		}
		if (URL4 != null) {
			ivDJPhoto4.setImageUrl(URL4);
		} else {
			ivDJPhoto4.setVisibility(View.INVISIBLE);
		}
		// All four listeners behave alike. Press or drag tints the photo, release clears the tint
		// and opens the viewer (also while the photo has not loaded), and anything else clears the
		// tint. Exceptions are caught and printed so a touch never propagates one.
		ivDJPhoto1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for each action keeps the gesture coming here; false on
				// ACTION_DOWN would stop ACTION_UP from arriving.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						if (ivDJPhoto1.getDrawable() != null) {
							ivDJPhoto1.getDrawable().clearColorFilter();
						}
						startImageGalleryViewer(URL1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					try {

						// Throws if the photo hasn't loaded; the catch prints it and the tint is
						// simply skipped.
						ivDJPhoto1.getDrawable().setColorFilter(ColorFilter.MKItemModeColor, ColorFilter.mode);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				} else {
					try {
						ivDJPhoto1.getDrawable().clearColorFilter();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			}
		});
		// Second slot: a release opens the viewer for the groups matching URL2.
		ivDJPhoto2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						if (ivDJPhoto2.getDrawable() != null) {
							ivDJPhoto2.getDrawable().clearColorFilter();
						}
						startImageGalleryViewer(URL2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					try {

						ivDJPhoto2.getDrawable().setColorFilter(ColorFilter.MKItemModeColor, ColorFilter.mode);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				} else {
					try {
						ivDJPhoto2.getDrawable().clearColorFilter();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			}
		});
		// Third slot: a release opens the viewer for the groups matching URL3.
		ivDJPhoto3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						if (ivDJPhoto3.getDrawable() != null) {
							ivDJPhoto3.getDrawable().clearColorFilter();
						}
						startImageGalleryViewer(URL3);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					try {

						ivDJPhoto3.getDrawable().setColorFilter(ColorFilter.MKItemModeColor, ColorFilter.mode);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				} else {
					try {
						ivDJPhoto3.getDrawable().clearColorFilter();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			}
		});
		// Fourth slot: a release opens the viewer for the groups matching URL4.
		ivDJPhoto4.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						if (ivDJPhoto4.getDrawable() != null) {
							ivDJPhoto4.getDrawable().clearColorFilter();
						}
						startImageGalleryViewer(URL4);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					try {

						// Dragging re-applies the tint on each move event.
						ivDJPhoto4.getDrawable().setColorFilter(ColorFilter.MKItemModeColor, ColorFilter.mode);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				} else {
					try {
						ivDJPhoto4.getDrawable().clearColorFilter();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			}
		});

	}

	/**
	 * Collects the images of every group whose Thumb.value equals the given URL, in list order,
	 * and publishes them before starting the viewer.
	 */
	private void startImageGalleryViewer(final String selectedThumbURL) {
		Intent galleryImageViewerIntent = new Intent(activitiyContext, MusicKillersGalleryViewerActivity.class);
		List<Image> imagesList = new ArrayList<Image>();
		for (int i = 0; i < GalleryManager.MainPageGalleryItems.size(); i++) {
			Group group = GalleryManager.MainPageGalleryItems.get(i);
			// Example: with group thumbs A, B, A, a tap on A concatenates the first and third
			// groups' images; a URL matching no group gives an empty list.
			if (group.Thumb.value.equals(selectedThumbURL)) {
				for (hu.alrovo.object.base.Image image : group.Images) {
					// The groups hold base-package images but the viewer list takes stylez images,
					// so each is rebuilt copying value only; other fields stay at their defaults.
					Image tmpImage = new Image();
					tmpImage.value = image.value;
					imagesList.add(tmpImage);
				}
				this.selectedThumbURL = selectedThumbURL;
			}
		}
		// Replaced on every tap, even with an empty list, and the viewer still starts.
		GalleryManager.SelectedImageGallery = imagesList;
		// Required since the viewer is started from the application context rather than an
		// Activity.
		galleryImageViewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MusicKillersGalleryActivityPassedObject passedObject = new MusicKillersGalleryActivityPassedObject();
		// Marks the viewer as opened from the main page; no DJ links are passed here, unlike the
		// DJ gallery item.
		passedObject.isMainGallery=true;
		galleryImageViewerIntent.putExtra("object", passedObject);
		applicationContext.startActivity(galleryImageViewerIntent);
	}
}
