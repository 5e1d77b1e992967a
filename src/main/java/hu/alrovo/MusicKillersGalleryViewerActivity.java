/*
 * Shows the images of one gallery list one at a time, with wrapping previous and next buttons, an
 * "N of M" counter, a tap-to-toggle full-screen mode, a share overlay, and posting the shown image
 * to Facebook with a caption. onCreate reads the passed object from the intent and hides or shows
 * controls for the main gallery, DJ and news-image modes. Back presses close the overlay first,
 * then leave full screen, then leave the screen. A post runs through performPublish, then a
 * permission request or login, then handlePendingAction, postPhoto, the upload and
 * showPublishResult. pendingAction holds a requested post across those steps and across saved
 * instance state, and every lifecycle event is forwarded to the UiLifecycleHelper.
 */
package hu.alrovo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.loopj.android.image.SmartImageView;

import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.data.GalleryManager;
import hu.alrovo.object.Enums;
import hu.alrovo.object.MusicKillersGalleryActivityPassedObject;
import hu.alrovo.object.stylez.Image;
import hu.alrovo.util.AnimationHelper;
import hu.alrovo.util.BottomMenuHelper;
import hu.alrovo.util.ColorFilter;
import hu.alrovo.util.DialogHelper;
import hu.alrovo.util.IntentOpener;

import java.util.List;

/**
 * Keeps the viewer state in fields that the listeners share: the 1-based position in imageList,
 * the full-screen and overlay flags, the Facebook links and caption, and the pending Facebook
 * action that has to outlive a permission request.
 */
public class MusicKillersGalleryViewerActivity extends AlroVoBaseActivity {
	/**
	 * Created in onCreate; onResume, onPause, onSaveInstanceState, onActivityResult and onDestroy
	 * all forward to it, so it must be assigned before any of them runs.
	 */
	private UiLifecycleHelper uiHelper;
	
	ImageView ivTitle, ivBackToMix;
	TextView tvCounter;
	
	ImageView ivContact;
	ImageView ivBringUs; 
	ImageView ivInformation;
	ImageView ivSettings;
	ImageView ivLive;
	ImageView ivMKLogo;
	ImageView ivFacebook;
	ImageView ivSoundCloud;
	ImageView ivPrev;
	ImageView ivNext;
	ImageView ivShare;

	ImageView ivFacebookShare;
	ImageView ivFacebookLike;
	
	RelativeLayout rlBottomBackBar;
	
	MusicKillersGalleryActivityPassedObject passedObject;
	/**
	 * 1-based position of the shown image: image N is imageList.get(N - 1), so 1 is the first
	 * entry and imageList.size() is the last.
	 */
	int selectedIndex = 1;
	/**
	 * Links handed to the like button; both keep the empty string unless a DJ gallery passes both
	 * values.
	 */
	String facebookURL = "";
	String facebookURLForAndroid = "";
	
	/**
	 * Last caption typed in the post dialog; it is kept between posts, so the next dialog opens
	 * prefilled with it.
	 */
	String imageCaption = "";

	// gallery image view and selected thumbnail url
	SmartImageView galleryImage;
	String selectedThumbURL = null;
	
	// overlay
	RelativeLayout LayotuMainOverlay;
	/**
	 * Set only by showHideShareLayer, so onBackPressed can close the overlay before doing anything
	 * else.
	 */
	boolean showedShareLayer;
	

	/**
	 * Progress shown while the photo upload runs; showPublishResult cancels it when the response
	 * arrives.
	 */
	ProgressDialog shareDialog;
	
	BottomMenuHelper bottomMenu;
	
	/**
	 * Taken from GalleryManager.SelectedImageGallery at creation; loadFirstImage, showNext and
	 * ShowPrev index into it, and get(0) on an empty list throws IndexOutOfBoundsException.
	 */
	List<Image> imageList;
	
	/**
	 * Changed only through setFullScreenOnOff, which both the image click and onBackPressed call.
	 */
	boolean isFullScreen = false;
	
	RelativeLayout layoutBottom;
	RelativeLayout layoutTop;
	RelativeLayout layoutHeader;
	
	ProgressDialog loginDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_killers_gallery_viewer);
		imageList = GalleryManager.SelectedImageGallery;

		
		// initializeObject must run before initializeView, because initializeView binds the bottom
		// menu through bottomMenu.
		initializeObject();
		initializeView();
		
		Intent intent = getIntent();
		// Listeners that read passedObject only fire after touches, by which time it is set here;
		// a missing "object" extra leaves it null and the next line throws.
		passedObject = (MusicKillersGalleryActivityPassedObject) intent.getSerializableExtra("object");

		// Main gallery mode hides the brand links, the information button and the back bar;
		// setFullScreenOnOff and onBackPressed check the same flag, so the back bar stays hidden
		// after leaving full screen.
		if (passedObject.isMainGallery) {
			selectedThumbURL = intent.getStringExtra("selectedThumbURL");
			
			ivMKLogo.setVisibility(View.GONE);
			ivSoundCloud.setVisibility(View.GONE);
			ivInformation.setVisibility(View.GONE);
			ivFacebook.setVisibility(View.GONE);
			rlBottomBackBar.setVisibility(View.GONE);
		}
		
		
		// DJ galleries hide the share button unless both Facebook links are present, and otherwise
		// copy them for the like button; in other modes the links stay empty strings.
		if (passedObject.isDj) {
			
			// do a simple check to decide if we show the facebook share button
			if (passedObject.facebookurl == null || passedObject.facebookurlforandroid == null) {
				ivShare.setVisibility(View.GONE);
			} else {
				if (facebookURL != null) {
					facebookURL = passedObject.facebookurl;	
				}
				
				if (facebookURLForAndroid != null) {
					facebookURLForAndroid = passedObject.facebookurlforandroid;
				}					
				
			}
		}

		
		// A news image shows the single URL from the passed object and never calls loadFirstImage,
		// so the counter text is not set here; the header is hidden and setFullScreenOnOff leaves
		// it hidden.
		if (passedObject.isNewsImage) {
			ivTitle.setImageDrawable(getResources().getDrawable(R.drawable.news));
			layoutHeader.setVisibility(View.GONE);
			if (passedObject.newsImageUrl != null) {
				galleryImage.setImageUrl(passedObject.newsImageUrl);
			}
			ivFacebookLike.setVisibility(View.GONE);
			
		} else {		
			ivTitle.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
			ivFacebookLike.setVisibility(View.VISIBLE);
			// Gallery mode starts at the first list entry, with the counter at "1 of N".
			loadFirstImage();
		}
		
		
		
			
        // Facebook 
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // onSaveInstanceState always writes the pending action's name under this key, so a
        // recreated activity still knows about a post that was waiting for permission.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = Enums.PendingAction.valueOf(name);
        }
	}

	/**
	 * Only creates the bottom menu helper that initializeView then uses.
	 */
	private void initializeObject() {
		bottomMenu = new BottomMenuHelper();

	}
	
	/**
	 * Looks up the views and attaches the listeners. Each touch listener follows one pattern: on
	 * ACTION_DOWN it tints the image and returns true so the view keeps getting the gesture; on
	 * ACTION_UP it clears the tint and acts; for any other action it returns false.
	 */
	private void initializeView() {
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		ivMKLogo = (ImageView)findViewById(R.id.ivMKLogo);
		ivFacebook = (ImageView)findViewById(R.id.ivfacebook);
		ivSoundCloud = (ImageView)findViewById(R.id.ivSoundCloud);
		ivNext = (ImageView)findViewById(R.id.ivNext);
		ivPrev = (ImageView)findViewById(R.id.ivPrev);
		tvCounter = (TextView)findViewById(R.id.tvCounter);
		
		ivBringUs = (ImageView)findViewById(R.id.ivBringUs);
		ivContact = (ImageView)findViewById(R.id.ivContact);
		ivInformation = (ImageView)findViewById(R.id.ivInformation);
		ivSettings = (ImageView)findViewById(R.id.ivSettings);
		ivLive = (ImageView)findViewById(R.id.ivLive);
		galleryImage = (SmartImageView) findViewById(R.id.galleryImage);
		
		bottomMenu.BindIntentOpenerToImageView(ivBringUs, this, BringUsActivity.class);
		bottomMenu.BindIntentOpenerToImageView(ivContact, this, ContactActivity.class);
		
		rlBottomBackBar = (RelativeLayout) findViewById(R.id.rlBottomBackBar);
		
		layoutTop = (RelativeLayout) findViewById(R.id.layoutTop);
		layoutBottom = (RelativeLayout) findViewById(R.id.layoutBottom);
		layoutHeader = (RelativeLayout) findViewById(R.id.layoutHeader);
		
		ivFacebook.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 ivFacebook.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);       
				     return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
	                  ivFacebook.getDrawable().clearColorFilter();
	                  IntentOpener.OpenFacebookIntent(getApplicationContext());
	                  return true;
	            }

				return false;
			}
		});
		
		ivSoundCloud.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 ivSoundCloud.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);       
				     return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
					ivSoundCloud.getDrawable().clearColorFilter();
	                IntentOpener.OpenSoundCloudIntent(getApplicationContext());
	                return true;
	            }
				return false;
			}
		});
		
		ivInformation.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 ivInformation.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);       
				     return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
					ivInformation.getDrawable().clearColorFilter();
					// The same button opens a different information dialog depending on whether
					// this is the main gallery.
					if (passedObject.isMainGallery) {
						DialogHelper.ShowInformationDialog(getApplicationContext(), MusicKillersGalleryViewerActivity.this);
					} else {
						DialogHelper.ShowMKInformationDialog(getApplicationContext(), MusicKillersGalleryViewerActivity.this);
					}
					return true;
	            }

				return false;
			}
		});
		
		
		ivFacebook.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 ivFacebook.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);       
				     return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
	                  ivFacebook.getDrawable().clearColorFilter();
	                  IntentOpener.OpenFacebookIntent(getApplicationContext());
	                  return true;
	            }

				return false;
			}
		});
		
		ivNext.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 ivNext.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);       
				     return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
					ivNext.getDrawable().clearColorFilter();
	                showNext();
	                return true;
	            }
				return false;
			}
		});
		
		
		ivPrev.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 ivPrev.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);       
				     return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
					ivPrev.getDrawable().clearColorFilter();
	                ShowPrev();
	                return true;
	            }
				return false;
			}
		});
		
		LayotuMainOverlay = (RelativeLayout)findViewById(R.id.LayotuMainOverlay);
		ivBackToMix = (ImageView)findViewById(R.id.ivBackToMix);
		ivShare = (ImageView)findViewById(R.id.ivShare);
		ivNext = (ImageView)findViewById(R.id.ivNext);
		ivPrev = (ImageView)findViewById(R.id.ivPrev);

		ivFacebookShare = (ImageView)findViewById(R.id.ivFacebookShare);
		ivFacebookLike = (ImageView)findViewById(R.id.ivFacebookLike);
		
		// The overlay starts hidden, which matches showedShareLayer's default of false.
		LayotuMainOverlay.setVisibility(View.GONE);
		
		ivShare.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 ivShare.setColorFilter(ColorFilter.modeColor, ColorFilter.mode);  
					 return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
					ivShare.getDrawable().clearColorFilter();
	                // Releasing the share button fades in the share overlay and marks it as shown.
	                showHideShareLayer(true);
					return true;
	            }
				return false;
			}
		});
		
		// The overlay consumes every press, so taps do not reach the views behind it; lifting the
		// finger anywhere on it hides it again.
		LayotuMainOverlay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 return true;    
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
	                  showHideShareLayer(false);
					return true;
	            }
				return false;
			}
		});
		
		ivFacebookLike.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 ivFacebookLike.setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
					 return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
					ivFacebookLike.getDrawable().clearColorFilter();
					// Opens the links copied in onCreate, which are empty strings unless a DJ
					// gallery supplied both, then closes the overlay.
					IntentOpener.OpenFacebookIntent(getApplicationContext(), facebookURL, facebookURLForAndroid);
					showHideShareLayer(false);
					return true;
	            }
				return false;
			}
		});
		

		ivBackToMix.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 ivBackToMix.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);  
					 return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
					ivBackToMix.getDrawable().clearColorFilter();
					// Releasing this button finishes the activity directly, while the system back
					// key goes through onBackPressed and its per-mode handling.
					finish();
					return true;
	            }
				return false;
			}
		});
		
		// A plain click on the image switches between full screen and the normal layout.
		galleryImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isFullScreen) {
					setFullScreenOnOff(false);
				} else {
					setFullScreenOnOff(true);
				}
			}
		});
		
		
		ivFacebookShare.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivFacebookShare.setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
					return true;
				}
				else if (event.getAction()== MotionEvent.ACTION_UP) {
					ivFacebookShare.getDrawable().clearColorFilter();
					// The only caller of performPublish; it passes false, so nothing is posted
					// when no active Facebook session exists at all.
					performPublish(Enums.PendingAction.POST_PHOTO, false);
					return true;
	            }
				return false;
			}
		});
		
		// Both progress dialogs are non-cancelable and stay up until code dismisses them:
		// shareDialog in showPublishResult, loginDialog in the login callbacks.
		shareDialog = new ProgressDialog(this);
		shareDialog.setCancelable(false);
		shareDialog.setIndeterminate(true);
		shareDialog.setMessage(getString(R.string.facebookPhotoPostPleaseWait));
		
		loginDialog = new ProgressDialog(this);
		loginDialog.setCancelable(false);
		loginDialog.setIndeterminate(true);
		loginDialog.setMessage(getString(R.string.facebookloginDialog));
		
	}
	
	
	/**
	 * Turning full screen on hides each bar. Turning it off restores only what the current mode
	 * allows, so the back bar stays hidden in the main gallery and the header stays hidden for
	 * news images, matching what onCreate hid.
	 */
	private void setFullScreenOnOff(boolean onOff) {
		if (onOff) {
			// full screen ON
			layoutBottom.setVisibility(RelativeLayout.GONE);
			layoutTop.setVisibility(RelativeLayout.GONE);
			rlBottomBackBar.setVisibility(View.GONE);
			
			if (!passedObject.isNewsImage) {
				layoutHeader.setVisibility(RelativeLayout.GONE);
			}
			isFullScreen = true;
			
		} else {
			// full screen OFF
			layoutBottom.setVisibility(RelativeLayout.VISIBLE);
			layoutTop.setVisibility(RelativeLayout.VISIBLE);
			
			if (!passedObject.isMainGallery) {
				rlBottomBackBar.setVisibility(View.VISIBLE);
			}
				
			if (!passedObject.isNewsImage) {
				layoutHeader.setVisibility(RelativeLayout.VISIBLE);
			}

			isFullScreen = false;
		}
	}


	/**
	 * Steps back one image and wraps from the first to the last. With 5 images at position 3 it
	 * loads imageList.get(1), the second image, and shows "2 of 5"; at position 1 it loads get(4)
	 * and shows "5 of 5".
	 */
	private void ShowPrev() {
		if (selectedIndex == 1) {
			// The view is hidden and reset to a blank drawable before the new URL is set, so the
			// old picture does not stay visible while the next one loads.
			galleryImage.setAnimation(AnimationHelper.fadeOutAnimation());
			galleryImage.setVisibility(ImageView.INVISIBLE);
			galleryImage.setImageResource(R.drawable.nothing);
			galleryImage.setImageUrl(imageList.get(imageList.size()-1).value);
			galleryImage.setAnimation(AnimationHelper.fadeInAnimation());
			selectedIndex = imageList.size();
			tvCounter.setText(imageList.size() + " of " + imageList.size());
			galleryImage.setVisibility(ImageView.VISIBLE);
		} else {
			galleryImage.setAnimation(AnimationHelper.fadeOutAnimation());
			galleryImage.setVisibility(ImageView.INVISIBLE);
			galleryImage.setImageResource(R.drawable.nothing);
			galleryImage.setAnimation(AnimationHelper.fadeInAnimation());
			// selectedIndex - 2 is the 0-based index of the previous image, read before the
			// decrement.
			galleryImage.setImageUrl(imageList.get(selectedIndex - 2 ).value);
			selectedIndex--;
			tvCounter.setText(selectedIndex + " of " + imageList.size());
			galleryImage.setVisibility(ImageView.VISIBLE);
		}
	}


	/**
	 * Steps forward one image and wraps from the last to the first. With 5 images at position 3 it
	 * loads get(3), the fourth image, and shows "4 of 5"; at position 5 it loads get(0) and resets
	 * to "1 of 5".
	 */
	private void showNext() {
		if (selectedIndex == imageList.size()) {
			galleryImage.setAnimation(AnimationHelper.fadeOutAnimation());
			galleryImage.setVisibility(ImageView.INVISIBLE);
			galleryImage.setImageResource(R.drawable.nothing);
			galleryImage.setAnimation(AnimationHelper.fadeInAnimation());
			galleryImage.setImageUrl(imageList.get(0).value);
			selectedIndex = 1;
			tvCounter.setText("1" + " of " + imageList.size());
			galleryImage.setVisibility(ImageView.VISIBLE);
		} else {
			galleryImage.setAnimation(AnimationHelper.fadeOutAnimation());
			galleryImage.setVisibility(ImageView.INVISIBLE);
			galleryImage.setImageResource(R.drawable.nothing);
			galleryImage.setAnimation(AnimationHelper.fadeInAnimation());
			// Because selectedIndex is 1-based, its current value is already the 0-based index of
			// the next image; it is read before the increment.
			galleryImage.setImageUrl(imageList.get(selectedIndex ).value);
			selectedIndex++;
			tvCounter.setText(selectedIndex + " of " + imageList.size());
			galleryImage.setVisibility(ImageView.VISIBLE);
		}
		
	}

	// load the first image
		private void loadFirstImage() {
			// Resets to position 1 whatever index was held before; onCreate calls it once, in
			// gallery mode only.
			galleryImage.setImageUrl(imageList.get(0).value);
			selectedIndex = 1;
			
			// adjust counter
			tvCounter.setText("1" + " of " + imageList.size());
		}
		
		
		 /**
		  * Sets showedShareLayer together with the visibility, so onBackPressed sees the overlay's
		  * real state; when showing, the fade-in is attached before the overlay becomes visible.
		  */
		 private void showHideShareLayer(boolean show) {
			    if (!show) {
			    	showedShareLayer = false;
			    	LayotuMainOverlay.setVisibility(View.GONE);
			    	LayotuMainOverlay.setAnimation(
			    		    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout)
			    	);	
			    } else {
			    	showedShareLayer = true;
			    	LayotuMainOverlay.setAnimation(
			    		    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein)
			    	);	
			    	LayotuMainOverlay.setVisibility(View.VISIBLE);
			    }
			}


		/**
		 * Handles back in a fixed order: an open overlay closes first, then full screen ends, and
		 * only then does the key leave the screen. The main gallery finishes normally; other modes
		 * send the global back broadcast and skip super, so this activity is not finished here.
		 */
		@Override
		public void onBackPressed() {
			
			if (showedShareLayer) {
				showHideShareLayer(false);
				return;
			}
			
			if (isFullScreen) {
				setFullScreenOnOff(false);
				return;
			}
			
			
			if (passedObject.isMainGallery) {
				super.onBackPressed();
			} else {
				this.getApplicationContext().sendBroadcast(new Intent(MusicKillersActivity.BROADCAST_ON_GLOBAL_BACK_ACTION));
			}
			
		}
		
		
		// Facebook stuffs //
		static final String PERMISSION = "publish_actions";

		/**
		 * Key under which onSaveInstanceState stores pendingAction's enum name and onCreate reads
		 * it back.
		 */
		final String PENDING_ACTION_BUNDLE_KEY = "hu.alrovo.MusicKillersGalleryViewerActivity:PendingAction";

		/**
		 * Remembers a post the user asked for while publish permission was missing;
		 * handlePendingAction clears it, and onSessionStateChange clears it when the user cancels
		 * or refuses.
		 */
		private Enums.PendingAction pendingAction = Enums.PendingAction.NONE;
		
		/**
		 * Passed to the UiLifecycleHelper in onCreate, so session state changes reach
		 * onSessionStateChange.
		 */
		private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
		        onSessionStateChange(session, state, exception);
		    }
		};

		/**
		 * Given to the helper in onActivityResult; it only logs whether a Facebook dialog result
		 * failed or completed.
		 */
		private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
	    @Override
	    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		        Log.d("MusicKillersGalleryViewerActivity facebook", String.format("Error: %s", error.toString()));
		 
		    }

		    @Override
		    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		        Log.d("MusicKillersGalleryViewerActivity facebook", "Success!");
		    }
		};

	
		/**
		 * Each lifecycle method below calls super and then forwards the same event to uiHelper.
		 */
		@Override
	    protected void onResume() {
	        super.onResume();
	        uiHelper.onResume();
	    }

	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        uiHelper.onSaveInstanceState(outState);

	        // The enum name is stored so that onCreate can rebuild the value with valueOf.
	        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        uiHelper.onPause();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        uiHelper.onDestroy();
	    }
	    
	    /**
	     * If a post is pending and the permission request is cancelled or refused, it shows an
	     * alert and drops the post. A token update, such as a newly granted publish permission,
	     * runs the pending action instead. Other state changes do nothing here.
	     */
	    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	        if (pendingAction != Enums.PendingAction.NONE &&
	                (exception instanceof FacebookOperationCanceledException ||
	                exception instanceof FacebookAuthorizationException)) {
	                new AlertDialog.Builder(MusicKillersGalleryViewerActivity.this)
	                    .setTitle(R.string.facebookCancelled)
	                    .setMessage(R.string.facebookPermissionNotGrantedForPhotoPost)
	                    .setPositiveButton(R.string.ok, null)
	                    .show();
	            pendingAction = Enums.PendingAction.NONE;
	        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
	            handlePendingAction();
	        }
	    }

	    /**
	     * Chooses how to reach a post. With publish permission the post runs at once. An open
	     * session without it asks for the permission and leaves pendingAction set. A closed
	     * session starts a login. With no active session, nothing happens unless allowNoSession is
	     * true.
	     */
	    private void performPublish(Enums.PendingAction action, boolean allowNoSession) {
	        Session session = Session.getActiveSession();
	        if (session != null) {
	            pendingAction = action;
	            if (hasPublishPermission()) {
	                handlePendingAction();
	                return;
	            } else if (session.isOpened()) {
	                // Returns at once; the post then waits in pendingAction until
	                // onSessionStateChange sees the token update.
	                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
	                return;
	            } else {
	            	// No return follows, so after starting the login the method still reaches the
	            	// allowNoSession check, while pendingAction stays set.
	            	loginToFacebook();
	            }
	        }

	        if (allowNoSession) {
	            pendingAction = action;
	            handlePendingAction();
	        }
	    }
	    
	    /**
	     * Opens the active session and allows the login UI; once the session is open, a /me
	     * request confirms the user and shows a success toast.
	     */
	    private void loginToFacebook()
	    {
	    	Session.openActiveSession(this, true, new Session.StatusCallback() {

		        // callback when session changes state
		        @Override
		        public void call(Session session, SessionState state, Exception exception) {
		        	// The login dialog is shown on every session state callback. It is dismissed
		        	// when the /me request answers, or when the session closes (a failed or
		        	// cancelled login).
		        	if (loginDialog.isShowing() == false) {
		        		loginDialog.show();
		        	}
		        	if (session.isOpened()) {
		        		
		        		// make request to the /me API
		        		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
		        			// callback after Me request is finished
		        			@Override
		        			public void onCompleted(GraphUser user, Response response) {
		        				
		        				// A null user means the /me request gave no user; the dialog is
		        				// still dismissed, but no toast is shown.
		        				if (user != null) {
		        					// dismiss login dialog
		        					if (loginDialog.isShowing()) {
		        						loginDialog.dismiss();
		        					}
		        					Toast.makeText(MusicKillersGalleryViewerActivity.this, getString(R.string.facebookLoginOk), Toast.LENGTH_LONG).show();
		        				} else if (loginDialog.isShowing()) {
		        					loginDialog.dismiss();
		        				}
		        			}
		        		});
		        	} else if (state.isClosed()) {
		        		loginDialog.dismiss();
		        	}
		        }
		      });
	    }

	    /**
	     * True only when an active session exists and its granted permissions include
	     * publish_actions.
	     */
	    private boolean hasPublishPermission() {
	        Session session = Session.getActiveSession();
	        return session != null && session.getPermissions().contains(PERMISSION);
	    }
	    
	    /**
	     * pendingAction is cleared before the switch so that repeated calls cannot post twice, and
	     * postPhoto sets it again if the permission turns out to be missing. NONE matches no case
	     * and does nothing.
	     */
	    private void handlePendingAction() {
	        Enums.PendingAction previouslyPendingAction = pendingAction;
	        // These actions may re-set pendingAction if they are still pending, but we assume they
	        // will succeed.
	        pendingAction = Enums.PendingAction.NONE;

	        switch (previouslyPendingAction) {
	            case POST_PHOTO:
	                postPhoto();
	                break;
	        }
	    }
		
		
		 /**
		  * Without publish permission it only records POST_PHOTO for later. With it, a caption
		  * dialog opens, prefilled with the last caption. Confirming uploads the bitmap shown in
		  * galleryImage, and the cast requires that drawable to be a BitmapDrawable.
		  */
		 private void postPhoto() {
		        if (hasPublishPermission()) {

					AlertDialog.Builder alert = new AlertDialog.Builder(MusicKillersGalleryViewerActivity.this);
					alert.setTitle(getString(R.string.facebookPhotoCaption));

					// Set an EditText view to get user input 
					final EditText input = new EditText(this);
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					
					if (imageCaption.equals("") == false) {
						input.setText(imageCaption);
					}
					
					alert.setView(input);
					
					alert.setPositiveButton(getString(R.string.facebookPhotoPost), new DialogInterface.OnClickListener() {
						public void  onClick(DialogInterface dialog, int whichButton) {
						  
								// The typed text is saved first, so both this request and the next
								// dialog use it.
								imageCaption = input.getText().toString();
									
						        Bitmap image = ((BitmapDrawable) galleryImage.getDrawable()).getBitmap();
						        Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {
						            @Override
						            public void onCompleted(Response response) {
						                showPublishResult(getString(R.string.facebookPhotoPost), response.getGraphObject(), response.getError());
						            }
						        });
						        
						        // The caption is put into the request parameters under "name"
						        // before executeAsync, so it goes out with the photo.
						        Bundle params = request.getParameters();
						        params.putString("name", imageCaption);
						        request.executeAsync();
						        
						        // display dialog
						        if (shareDialog.isShowing() == false) {
					        		shareDialog.show();
					        	}
						        
						        dialog.cancel();
							}
						
					});

					alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							  dialog.cancel();
							  }
					});

				alert.show();
		        
		        
		        } else {
		            pendingAction = Enums.PendingAction.POST_PHOTO;
		        }
		    }

		    /**
		     * Typed view over the Graph response, so the new post's id can be read through cast.
		     */
		    private interface GraphObjectWithId extends GraphObject {
		        String getId();
		    }

		    /**
		     * Builds a success or error alert from the upload response; on success, the message
		     * argument and the returned id fill the success string. It also hides the share
		     * overlay and cancels the progress dialog before showing the alert, which is
		     * non-cancelable and must be closed with OK.
		     */
		    private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
		        String title = null;
		        String alertMessage = null;
		        if (error == null) {
		            title = getString(R.string.facebookSuccess);
		            String id = result.cast(GraphObjectWithId.class).getId();
		            alertMessage = getString(R.string.facebookSuccessfullyPostedPhoto, message, id);
		        } else {
		            title = getString(R.string.facebookError);
		            alertMessage = error.getErrorMessage();
		        }
		        
		        showHideShareLayer(false);
		        
		        if (shareDialog.isShowing()) {
		        	shareDialog.cancel();
		        }
		        
		        new AlertDialog.Builder(MusicKillersGalleryViewerActivity.this)
		                .setTitle(title)
		                .setMessage(alertMessage)
		                .setCancelable(false)
		                .setPositiveButton(R.string.ok, null)
		                .show();
		    }

}
