/*
 * Runs the contact screen: it shows the app version, three contact rows that open email, the home
 * page or Facebook through IntentOpener, bottom-menu images that open other activities, and a logo
 * that opens an about popup. Each contact row uses the same touch pattern: highlight on press,
 * restore and act on release, restore on cancel. onCreate creates the BottomMenuHelper before the
 * views it binds are set up, and reads the highlight colour only after the listeners are attached,
 * which works because the listeners read it only when a row is touched.
 */
package hu.alrovo;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.util.BottomMenuHelper;
import hu.alrovo.util.ColorFilter;
import hu.alrovo.util.IntentOpener;

public class ContactActivity extends AlroVoBaseActivity {

	ImageView ivBringUs, ivLive, ivContactLogo, ivTitle;

	RelativeLayout rlSMS, rlDialer, rlMail, rlHomePage, rlFacebook;
	
	TextView tvVersionNumber;
	
	int tappedColor;
	
	BottomMenuHelper bottomMenu;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
	
		// The helper must exist before initializeView, which binds the bottom-menu images through
		// it.
		initializeObjects();
		initializeView();
		
		tappedColor = getResources().getColor(R.color.contanctListTapped);
	}
	
	private void initializeObjects(){
		bottomMenu = new BottomMenuHelper();
	}
	
	private void initializeView() {
		
		ivBringUs = (ImageView) findViewById(R.id.ivBringUs);
		ivLive = (ImageView) findViewById(R.id.ivLive);
		ivContactLogo = (ImageView) findViewById(R.id.ivContactLogo);
		
		rlSMS =  (RelativeLayout) findViewById(R.id.rlSMS);
		rlDialer =  (RelativeLayout) findViewById(R.id.rlDialer);
		rlMail =  (RelativeLayout) findViewById(R.id.rlMail);
		rlHomePage =  (RelativeLayout) findViewById(R.id.rlHomePage);
		rlFacebook =  (RelativeLayout) findViewById(R.id.rlFacebook);
		
		tvVersionNumber = (TextView) findViewById(R.id.tvVersionNumber);
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		
		
		// The version name comes from the package manager and is shown with a leading "v"; if the
		// lookup fails, the text stays as set in the layout.
		try {
			tvVersionNumber.setText("v" + getApplicationContext().getPackageManager()
					  .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		rlMail.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {		
				
				RelativeLayout current = (RelativeLayout)v;
				
				// Returning true on DOWN claims the gesture, so the row also receives UP or
				// CANCEL; the email intent opens only on UP, after the highlight has been removed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					current.setBackgroundColor(tappedColor);
					
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					current.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					
					IntentOpener.OpenEmailIntent(getApplicationContext());
					
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					current.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				
				return false;
				
			}
		});
		
		// Same press pattern as the mail row, opening the home page on release.
		rlHomePage.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {		
				
				RelativeLayout current = (RelativeLayout)v;
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					current.setBackgroundColor(tappedColor);
					
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					current.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					
					IntentOpener.OpenHomePageIntent(getApplicationContext());
					
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					current.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				
				return false;
				
			}
		});
		
		// Same press pattern, opening Facebook on release.
		rlFacebook.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {		
				
				RelativeLayout current = (RelativeLayout)v;
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					current.setBackgroundColor(tappedColor);
					
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					current.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					
					IntentOpener.OpenFacebookIntent(getApplicationContext());
					
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					current.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				
				return false;
				
			}
		});
		
		
		
		// Tapping either image opens the given activity through BottomMenuHelper.
		bottomMenu.BindIntentOpenerToImageView(ivBringUs, ContactActivity.this,
				BringUsActivity.class);
		
		bottomMenu.BindIntentOpenerToImageView(ivLive, ContactActivity.this,
		MainActivity.class);
				
		ivContactLogo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// The logo is tinted while pressed and cleared on UP (or CANCEL).
					ivContactLogo.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					ivContactLogo.getDrawable().clearColorFilter();
				
					 final Dialog dialog = new Dialog(ContactActivity.this);
					 // requestFeature must be called before setContentView, or Android throws;
					 // here it removes the dialog's title bar.
					 dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					 dialog.setContentView(getLayoutInflater().inflate(R.layout.about_screen_popup_layout,null));	
					 		     
					 dialog.setCancelable(true);	     				    
					 dialog.show();
					    
					 // The image is found in the dialog's own content after show; tapping it
					 // closes the popup, and back closes it as well because the dialog is
					 // cancelable.
					 ImageView ivAbout = (ImageView) dialog.findViewById(R.id.ivAbout);
					    ivAbout.setOnClickListener(new View.OnClickListener() {
					     
					     @Override
					     public void onClick(View v) {
					      dialog.dismiss();     
					     }
					    });					    
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					ivContactLogo.getDrawable().clearColorFilter();
				}

				// Other actions, such as moves, are not consumed.
				return false;

			}
		});      
	}

}
