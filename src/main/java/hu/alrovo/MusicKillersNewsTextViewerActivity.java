/*
 * Shows one TEXT news from NewsManager.TextNewsItems, chosen by the "selectedIndex" extra. The
 * next and previous buttons step through that list and wrap around at both ends. loadNews fills
 * the views and sets selectedNews, which the large-image and small-image tap handlers read when
 * tapped. The bottom icons are tinted on press and cleared on release before they act.
 */
package hu.alrovo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.data.NewsManager;
import hu.alrovo.data.StylezManager;
import hu.alrovo.object.MusicKillersGalleryActivityPassedObject;
import hu.alrovo.object.news.News;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.Style;
import hu.alrovo.util.BottomMenuHelper;
import hu.alrovo.util.ColorFilter;
import hu.alrovo.util.DialogHelper;
import hu.alrovo.util.IntentOpener;

public class MusicKillersNewsTextViewerActivity extends AlroVoBaseActivity {
	
	BottomMenuHelper bottomMenu;

	ImageView ivBringUs;
	ImageView ivContact; 
	ImageView ivFacebook;
	ImageView ivInformation;
	ImageView ivSettings;
	ImageView ivLive;
	ImageView ivNext;
	ImageView ivPrev;
	ImageView ivSoundCloud;
	ImageView ivBackToMix;
	
	SmartImageView ivNewsImage;
	SmartImageView ivNewsLargeImage;
	
	TextView tvNewsDate;
	TextView tvDjName;
	TextView tvNewsTitle;
	TextView tvNewsText;
		
	News selectedNews;
	
	ProgressBar pbLoadLargImage;
	
	/**
	 * Position in TextNewsItems of the news on screen. It is replaced by the intent extra in
	 * onCreate and then moved by next and previous.
	 */
	int selectedIndex = 1;
	/**
	 * Size of TextNewsItems, taken once at start; wrap-around uses it.
	 */
	int textNewsListCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_killers_news_viewer);
		// initializeObject must run first, because initializeView uses bottomMenu.
		initializeObject();
		initializeView();
		
		Intent intent = getIntent();
		// Expected to be a position in TextNewsItems; loadNews reads that item directly.
		selectedIndex = intent.getIntExtra("selectedIndex", -1);
		loadNews(selectedIndex);
	}
	
	private void initializeObject() {
		bottomMenu = new BottomMenuHelper();
		
		textNewsListCount = NewsManager.TextNewsItems.size();
	}
	
	private void initializeView() {
		
		ivNewsLargeImage = (SmartImageView)findViewById(R.id.ivNewsLargeImage); 
		ivNext = (ImageView)findViewById(R.id.ivNext);
		ivPrev = (ImageView)findViewById(R.id.ivPrev);
		
		ivSoundCloud = (ImageView)findViewById(R.id.ivSoundCloud);
		
		tvNewsDate = (TextView)findViewById(R.id.tvNewsDate);
		tvDjName = (TextView)findViewById(R.id.tvDjName);
		tvNewsTitle = (TextView)findViewById(R.id.tvNewsTitle);
		tvNewsText = (TextView)findViewById(R.id.tvNewsText);
		
		ivBringUs = (ImageView)findViewById(R.id.ivBringUs);
		ivContact = (ImageView)findViewById(R.id.ivContact);
		ivFacebook = (ImageView)findViewById(R.id.ivfacebook);
		ivInformation = (ImageView)findViewById(R.id.ivInformation);
		ivSettings = (ImageView)findViewById(R.id.ivSettings);
		ivLive = (ImageView)findViewById(R.id.ivLive);
		ivBackToMix = (ImageView)findViewById(R.id.ivBackToMix);
		ivNewsImage = (SmartImageView)findViewById(R.id.ivNewsImage);
		 
		bottomMenu.BindIntentOpenerToImageView(ivBringUs, this, BringUsActivity.class);
		bottomMenu.BindIntentOpenerToImageView(ivContact, this, ContactActivity.class);
		
		pbLoadLargImage = (ProgressBar)findViewById(R.id.pbLoadLargImage);
				
		// ACTION_DOWN is consumed so this view keeps getting the gesture and receives the
		// ACTION_UP that opens the gallery.
		ivNewsLargeImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					Intent intent = new Intent(MusicKillersNewsTextViewerActivity.this, MusicKillersGalleryViewerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					MusicKillersGalleryActivityPassedObject obj = new MusicKillersGalleryActivityPassedObject();
					obj.isNewsImage = true;
					// Reads selectedNews when tapped, so the gallery opens the news shown at that
					// moment. A news without a large image passes no URL.
					obj.newsImageUrl = selectedNews.newslargeimage != null ? selectedNews.newslargeimage.value : null;
					
					intent.putExtra("object", obj);
					startActivity(intent);
					
					return true;
				}
				
				return false;
			}
		});
		
		ivBackToMix.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	// The same pattern is used by each button: the tint is set on ACTION_DOWN and
		        	// cleared on ACTION_UP, just before the action runs.
		        	ivBackToMix.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
		        	return true;
				}	 
		        else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					ivBackToMix.getDrawable().clearColorFilter();
					finish();	
					return true;
				}
		        
	        return false;
			}
		});
		
		ivInformation.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			   if (event.getAction() == MotionEvent.ACTION_DOWN) {
				   ivInformation.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
				   return true;
			    }	 
			    else if (event.getAction() == MotionEvent.ACTION_UP)
				{
			    	ivInformation.getDrawable().clearColorFilter();
			    	
			    	DialogHelper.ShowMKInformationDialog(getApplicationContext(), MusicKillersNewsTextViewerActivity.this);
					return true;
				}
			        
		        return false;
			}
		});
		
		ivFacebook.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

			   if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        ivFacebook.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
			        return true;
			    }	 
			    else if (event.getAction() == MotionEvent.ACTION_UP)
				{
			    	ivFacebook.getDrawable().clearColorFilter();
			    	IntentOpener.OpenFacebookIntent(getApplicationContext());
			    	return true;
				}
			        
		        return false;
			}
		});
		
		ivSoundCloud.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
				        ivSoundCloud.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
				        return true;
				    }	 
				    else if (event.getAction() == MotionEvent.ACTION_UP)
					{
				    	ivSoundCloud.getDrawable().clearColorFilter();
				    	IntentOpener.OpenSoundCloudIntent(getApplicationContext());
				    	return true;
					}
			        
			        return false; 
			}
		});
		
		ivNext.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        ivNext.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
			        return true;
			    }	 
			    else if (event.getAction() == MotionEvent.ACTION_UP)
				{
			    	ivNext.getDrawable().clearColorFilter();
			    	
			        // With one item, next does nothing. Otherwise it wraps: with 3 items, index 2
			        // goes to 0.
			        if(textNewsListCount == 1) {
			        	return false;
			        }
			        
			    	if(selectedIndex == textNewsListCount - 1) {
			    		selectedIndex = 0;
			    		loadNews(selectedIndex);
			    	}
			    	else {
			    		selectedIndex++;
			        	loadNews(selectedIndex);
			    	}
			    	
			    	return true;
				}
			        
		        return false;
			}
		});
		
		ivPrev.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        ivPrev.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
			        return true;
			    }	 
			    else if (event.getAction() == MotionEvent.ACTION_UP)
				{
			    	ivPrev.getDrawable().clearColorFilter();
			    	
			        if(textNewsListCount == 1) {
			        	return false;
			        }
			        
			    	// Wraps backward: with 3 items, index 0 goes to 2.
			    	if(selectedIndex == 0) {
			    		selectedIndex = (textNewsListCount - 1);
			    		loadNews(selectedIndex);
			    	}
			    	else {
			    		selectedIndex--;
			        	loadNews(selectedIndex);
			    	}
			    	
			    	return true;
				}
			        
		        return false;
			}
		});
		
		ivNewsImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MOVE keeps the tint on while the finger moves. Exceptions from tinting,
				// such as when no drawable is set, are ignored.
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
					event.getAction() == MotionEvent.ACTION_MOVE) {
					
					try {
						ivNewsImage.getDrawable().setColorFilter(ColorFilter.MKItemModeColor, ColorFilter.mode);
					}
					catch(Exception e) {
						
					}
			        return true;
			    }	 
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					try {
						ivNewsImage.getDrawable().clearColorFilter();
					}
					catch (Exception e) {
						
					}
					
					// Opens a cancelable dialog showing the small image, and tapping the image
					// closes it. requestFeature must come before setContentView, because Android
					// rejects it once content is added.
					final Dialog flyerDialog = new Dialog(MusicKillersNewsTextViewerActivity.this);
					flyerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					flyerDialog.setContentView(getLayoutInflater().inflate(R.layout.news_flyer_popup, null));
					flyerDialog.setCancelable(true);
					flyerDialog.show();
	
					SmartImageView flyer = (SmartImageView)flyerDialog.findViewById(R.id.ivFlyer);
					flyer.setImageUrl(selectedNews.newssmallimage.value);
					
					flyer.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							flyerDialog.dismiss();
						}
					});
					
					return true;
				}
				else {
					// Any other action, such as a cancel, clears the tint and is consumed.
					try {
						ivNewsImage.getDrawable().clearColorFilter();
					}
					catch (Exception e) {
						
					}
					
					return true;
				}
			}
		});
	}

	
	private void loadNews(int index) {
		// Cleared first so the previous news image does not stay visible while the new URL loads
		// in the background.
		ivNewsImage.setImageResource(R.drawable.nothing);
		selectedNews = NewsManager.TextNewsItems.get(index);
		
		 // As on the list screen, the news DJ value must contain the DJ Id, ignoring case. If no DJ
		 // matches, no name is shown.
		 tvDjName.setText("");
		 // The loop does not stop at a match, so the last matching DJ's name is shown.
		 for (Style s : StylezManager.Stylez.styles) {
			 for (Dj dj : s.djs) {
				  if(dj.Id != null) {
					   if(selectedNews.dj.value.toLowerCase().contains(dj.Id.value.toLowerCase())) {
						 tvDjName.setText(dj.name.value.toUpperCase());
						 }
					  }
				 }
		 }
		
		tvNewsDate.setText(selectedNews.date.value);
		tvNewsTitle.setText(selectedNews.title.value.toUpperCase());
		tvNewsText.setText(selectedNews.text.value);
		ivNewsImage.setImageUrl(selectedNews.newssmallimage.value);
		
		// The spinner is shown only when a non-empty large image URL is set. Otherwise a blank
		// drawable replaces the previous large image.
		pbLoadLargImage.setVisibility(View.GONE);
		
		if(selectedNews.newslargeimage != null) {
			if(!selectedNews.newslargeimage.value.equals("")) {
				ivNewsLargeImage.setImageUrl(selectedNews.newslargeimage.value);	
				pbLoadLargImage.setVisibility(View.VISIBLE);
			}
			else {
				ivNewsLargeImage.setImageDrawable(getResources().getDrawable(R.drawable.ffffff_1));
			}
		}	
		else {
			ivNewsLargeImage.setImageDrawable(getResources().getDrawable(R.drawable.ffffff_1));
		}
	}
}
