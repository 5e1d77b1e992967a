/*
 * Shows the users listed in ChatService in a cover carousel and lets the user edit their chat
 * profile, take a profile photo and switch message receiving on or off. onCreate sets up the
 * helpers, the progress dialog, the views, the font, the broadcast receiver and the carousel, in
 * that order. onResume registers the receiver and asks ChatService for users, and the
 * CHAT_USER_LOADED broadcast then rebuilds the carousel adapter. Much of the shared state lives in
 * static fields of ChatService and DataManager: the online user list, the chat-online flag, the
 * registration flag, the stored profile values and the selected user. The settings dialog is built
 * anew each time it opens, and saveMyDatas and the camera result read and write views inside it.
 */
package hu.alrovo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.digitalaria.gama.carousel.Carousel;
import com.loopj.android.image.SmartImageView;

import hu.alrovo.adapter.ChatCoverAdapter;
import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.data.DataManager;
import hu.alrovo.service.ChatService;
import hu.alrovo.util.BottomMenuHelper;
import hu.alrovo.util.ColorFilter;
import hu.alrovo.util.DialogHelper;
import hu.alrovo.util.FilesUtil;
import hu.alrovo.util.ScreenUtil;
import hu.alrovo.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

import org.json.JSONException;

public class BringUsActivity extends AlroVoBaseActivity{
	
	/**
	 * Request code for the camera activity; onActivityResult handles a result only when its
	 * request code equals this value and the result is RESULT_OK.
	 */
	public static final Integer PHOTO_TAKED = 1;
	/**
	 * Broadcast action that the receiver answers by rebuilding the carousel from the current user
	 * list.
	 */
	public static final String CHAT_USER_LOADED = "hu.alrovo chat chat users loaded";
	
	
	ScreenUtil screenUtil;
	ViewUtil viewUtil;
	BottomMenuHelper bottomMenu;
	/**
	 * Replaced on every call to showMySettingsDialog; saveMyDatas and loadProfilePicture look up
	 * views in whichever instance was built last.
	 */
	Dialog dialogSettings;
	/**
	 * A single non-cancellable spinner dialog that the receiver shows when registration starts and
	 * hides when it completes or fails.
	 */
	ProgressDialog dialogRegister;
	/**
	 * Created in onCreate and registered or unregistered around each resume/pause, so it must
	 * exist before the first onResume.
	 */
	BroadcastReceiver onBroadcast;
	
	Carousel carousel;
	ChatCoverAdapter chatCoverAdapter;
	Typeface tfBold;
	ImageView ivChatStatus, ivChatSwitch, ivCoverPrev ,  ivCoverNow , ivCoverNext,ivLive,ivContact, ivCamera,ivInformation, ivScroller;
	TextView tvName ;


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the presence of the extra is checked; its value is ignored.
		if(intent.hasExtra("openRegisterDialog")){
			showMySettingsDialog();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers are created first because initializeView and initializeCarousel read screenUtil,
        // and initializeView also uses bottomMenu.
        initializeObjects();
        initializeDialogs();
        setContentView(R.layout.activity_bringus);
        initializeView();
        // Runs after initializeView because it sets the font on tvName, which initializeView looks
        // up.
        setFontTypeFaces();
        // Builds the receiver that onResume registers, so this call must come before the activity
        // first resumes.
        initialiteService();
        initializeCarousel();
    }

	private void initializeDialogs() {
		dialogRegister= new ProgressDialog(this);
		dialogRegister.setCancelable(false);
		dialogRegister.setIndeterminate(true);
		dialogRegister.setMessage(getString(R.string.registrationPleaseWait));
	}
   
    private void initializeObjects(){
    	screenUtil = new ScreenUtil(this);
    	viewUtil = new ViewUtil(this);
    	bottomMenu = new BottomMenuHelper();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Re-enables user fetching in the service while this screen is visible; onPause turns it
    	// off again.
    	if(ChatService.INSTANCE!=null)
    		ChatService.INSTANCE.setIsGetUsersEnabled(true);
    	// The receiver is registered here and unregistered in onPause, so broadcasts sent while
    	// the screen is paused are not received. It is registered before the users are asked for,
    	// so the list that they bring is not lost.
    	IntentFilter iF = new IntentFilter();
        iF.addAction(CHAT_USER_LOADED);
        iF.addAction(ChatService.BROADCAST_REGISTRATION_COMPLETTED);
        iF.addAction(ChatService.BROADCAST_REGISTRATION_ERROR);
        iF.addAction(ChatService.BROADCAST_REGISTRATION_STARTED);
        registerReceiver(onBroadcast, iF);
    	if(ChatService.INSTANCE!=null)
    		try {
				ChatService.INSTANCE.getUsers();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        
        // The icons are synced from the shared online flag on each resume, since chatOn and
        // chatOff only change them locally.
        if(!ChatService.IsChatOnline){
			ivChatSwitch.setImageDrawable(getResources().getDrawable(R.drawable.chat_switch_off));
			ivChatStatus.setImageDrawable(getResources().getDrawable(R.drawable.chat_inactive));
		} else {
			ivChatSwitch.setImageDrawable(getResources().getDrawable(R.drawable.chat_switch_on));
			ivChatStatus.setImageDrawable(getResources().getDrawable(R.drawable.chat_active));
		}
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	if(ChatService.INSTANCE!=null)
    		ChatService.INSTANCE.setIsGetUsersEnabled(false);
    	// Pairs with the registration in onResume; without it the receiver would stay registered
    	// after this screen pauses.
    	unregisterReceiver(onBroadcast);

    }
    
    private void showMySettingsDialog(){
    	dialogSettings = new Dialog(this);
    	// The title feature is requested before setContentView, as Android requires window
    	// features to be set before content is added.
    	dialogSettings.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	dialogSettings.setContentView(getLayoutInflater().inflate(R.layout.activity_user_datas, null));
    	dialogSettings.show();
    	final EditText etName = (EditText)dialogSettings.findViewById(R.id.etName);
    	final EditText etAge = (EditText)dialogSettings.findViewById(R.id.etAge);
    	ImageView ivProfilePicture = (ImageView)dialogSettings.findViewById(R.id.ivProfilePictureUserDatas);
    	// Tapping the profile picture opens a cancellable popup with the stored photo at full
    	// size; tapping the image closes it again.
    	ivProfilePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(BringUsActivity.this);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(getLayoutInflater().inflate(R.layout.image_popup_layout, null));
				dialog.setCancelable(true);
				SmartImageView sivImage = (SmartImageView)dialog.findViewById(R.id.imagePopupImage);
				File file = new File(FilesUtil.GetProfilePicturePath(getApplicationContext()));
				// Without a saved picture file, the popup opens with nothing set on the image.
				if(file.exists()){
					sivImage.setImageBitmap(BitmapFactory.decodeFile(FilesUtil.GetProfilePicturePath(getApplicationContext())));
				}
				sivImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
                        }
               });
				dialog.show();
			}
		});
    	final RelativeLayout rlMakePhoto = (RelativeLayout)dialogSettings.findViewById(R.id.rlMakePhoto);
    	rlMakePhoto.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture,
				// so the ACTION_UP that launches the camera reaches it.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					rlMakePhoto.setBackgroundColor(getResources().getColor(R.color.gray));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					rlMakePhoto.setBackgroundColor(getResources().getColor(R.color.white));
					startCameraIntent();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL){
					rlMakePhoto.setBackgroundColor(getResources().getColor(R.color.white));
				}
				return false;
			}
		});
    	Button btnSaveAndClose = (Button)dialogSettings.findViewById(R.id.btnSaveAndClose);
    	btnSaveAndClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves first, then closes, because saveMyDatas reads the field values from this
				// dialog.
				saveMyDatas();
		    	dialogSettings.dismiss();
			}
		});
    	Button btnDeleteRegistration = (Button)dialogSettings.findViewById(R.id.btnDeleteRegistration);
    	btnDeleteRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens while registration is still needed; otherwise a yes/no prompt is
				// shown, and both answers also close the settings dialog.
				if(!DataManager.needToRegister){
					AlertDialog.Builder areYouSure = new AlertDialog.Builder(BringUsActivity.this);
					areYouSure.setTitle(getString(R.string.deleteRegistration));
					areYouSure.setMessage(getString(R.string.deleteRegistrationAreYouSure));
					areYouSure.setPositiveButton("Igen", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stored registration data is deleted first; message receiving is
							// switched off only if the shared flag says chat is online.
							DataManager.DeleteRegistrationDatas(getApplicationContext());
							if(ChatService.IsChatOnline){
								chatOff();
							}
							dialog.dismiss();
							dialogSettings.dismiss();
						}
					});
					areYouSure.setNegativeButton("Nem", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialogSettings.dismiss();
						}
					});
					areYouSure.show();
				}
				
			}
		});
    	
    	final EditText etEmail = (EditText)dialogSettings.findViewById(R.id.etEmail);
    	final EditText etPassword = (EditText)dialogSettings.findViewById(R.id.etPassword);
    	final EditText etCity = (EditText)dialogSettings.findViewById(R.id.etCity);
    	final Spinner spStatus = (Spinner)dialogSettings.findViewById(R.id.spStatus);
    	
    	etName.setText(DataManager.chat_name);
    	etAge.setText(DataManager.chat_year);
    	etEmail.setText(DataManager.chat_email);
    	etPassword.setText(DataManager.chat_password);
    	etCity.setText(DataManager.chat_city);
    	// An empty stored status leaves the spinner on its default first item; any other value
    	// selects the matching entry of the relationshipNames array.
    	String status = DataManager.chat_status;
    	
    	ArrayAdapter<String> adapterz = new ArrayAdapter<String>(getApplication(), R.layout.spinner_item, getResources().getStringArray(R.array.relationshipNames));
    	spStatus.setAdapter(adapterz);
    	if(!status.equals("")){
    		spStatus.setSelection(adapterz.getPosition(status));
    	}
    	
    	loadProfilePicture();
    }
    
    private void startCameraIntent(){
    	// Launched without an output location, so the camera returns its image as a bitmap in the
    	// result's "data" extra, which onActivityResult reads.
    	startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_TAKED);
    }
    
    /**
     * Shows the saved profile picture in the settings dialog; a RuntimeException during decoding,
     * such as running out of memory, becomes a toast instead of a crash.
     */
    private void loadProfilePicture(){
    	try{
			SmartImageView sivImage = (SmartImageView)dialogSettings.findViewById(R.id.ivProfilePictureUserDatas);
			File file = new File(FilesUtil.GetProfilePicturePath(getApplicationContext()));
			if(file.exists()){
				sivImage.setImageBitmap(BitmapFactory.decodeFile(FilesUtil.GetProfilePicturePath(getApplicationContext())));
			}
		} catch (RuntimeException e){
			Toast.makeText(getApplicationContext(),getString(R.string.noMoreMemoryForViewProfilePicture), Toast.LENGTH_LONG).show();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
    if (requestCode == PHOTO_TAKED && resultCode == RESULT_OK){
    	try {
	    	if(data!=null){
	    		Bundle bundle = data.getExtras();
	    		if(bundle != null){
	    			// The captured bitmap is read from the "data" extra that startCameraIntent's
	    			// capture intent returns.
	    			Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
	    			try{
	    				FileOutputStream out = new FileOutputStream(FilesUtil.GetProfilePicturePath(getApplicationContext()));
	    				// Writes the bitmap as JPEG at quality 100, overwriting the file at the
	    				// profile picture path.
	    				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    				out.close();
	    			} catch (IOException e){
	    				// A failed write is only logged, and the picture is still reloaded from
	    				// whatever file is on disk.
	    				Log.e("BringUsActivity", "onActivityResult FileOutputStream save photo;"+e.getMessage());
	    			}
			    	// Refreshes the image in the open settings dialog so the new photo shows at
			    	// once.
			    	loadProfilePicture();
	    		}
	    	}else{
	    		Toast.makeText(getApplicationContext(),getString(R.string.noMoreMemoryForViewProfilePicture), Toast.LENGTH_LONG).show();
	    	}
    	}catch (Exception e) {
	    	Toast.makeText(getApplicationContext(),getString(R.string.noMoreMemoryForViewProfilePicture), Toast.LENGTH_LONG).show();
    	}
    } 
   }
    
    private void saveMyDatas(){
    	final EditText etName = (EditText)dialogSettings.findViewById(R.id.etName);
    	final EditText etAge = (EditText)dialogSettings.findViewById(R.id.etAge);
    	final EditText etEmail = (EditText)dialogSettings.findViewById(R.id.etEmail);
    	final EditText etPassword = (EditText)dialogSettings.findViewById(R.id.etPassword);
    	final EditText etCity = (EditText)dialogSettings.findViewById(R.id.etCity);
    	final Spinner spStatus = (Spinner)dialogSettings.findViewById(R.id.spStatus);
    	// All six values are saved together; the status comes from the spinner's selected item.
    	DataManager.SaveChatUserData(getApplicationContext(), etName.getText().toString(), etAge.getText().toString(), etEmail.getText().toString(),etPassword.getText().toString(),etCity.getText().toString(), spStatus.getSelectedItem().toString()); 
    	Log.v("BringUsActivity", "saveMyDatas (datas saved); needToRegister="+DataManager.needToRegister);
    	// The flag is read after SaveChatUserData runs, so its value after the save decides
    	// whether the server is updated.
    	if(!DataManager.needToRegister){
    		ChatService.RegisterOrRefreshDatasInServer(getApplicationContext());
    	}
    }
    
    private void initialiteService(){
    	onBroadcast = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Dispatches on the action string; each action handled here is one that onResume
				// added to the filter.
				if (intent.getAction().equals(CHAT_USER_LOADED)){
					updateCarousel();
				}else if (intent.getAction().equals(ChatService.BROADCAST_REGISTRATION_STARTED)){
					 			dialogRegister.show();
				}else if (intent.getAction().equals(ChatService.BROADCAST_REGISTRATION_COMPLETTED)){
					 			// hide rather than dismiss keeps the same dialog instance for the
					 			// next registration attempt.
					 			dialogRegister.hide();
				 				Toast.makeText(getApplicationContext(), getString(R.string.registartionOK), Toast.LENGTH_SHORT).show();
				}else if (intent.getAction().equals(ChatService.BROADCAST_REGISTRATION_ERROR)){
					 			dialogRegister.hide();
					 			Toast.makeText(getApplicationContext(), getString(R.string.anErrorHasOccurredWhileRegistration), Toast.LENGTH_SHORT).show();
				}
			}
		}; 	
    }
    
    void initializeView(){
    	ivCoverPrev = (ImageView) findViewById(R.id.ivCoverPrev);
    	ivCoverNow = (ImageView) findViewById(R.id.ivCoverNow);
    	ivCoverNext = (ImageView) findViewById(R.id.ivCoverNext);
    	ivChatSwitch = (ImageView) findViewById(R.id.ivChatSwitch);
    	ivChatStatus = (ImageView) findViewById(R.id.ivChatStatus);
    	ivLive = (ImageView) findViewById(R.id.ivLive);
    	ivContact = (ImageView) findViewById(R.id.ivContact);
    	tvName = (TextView) findViewById(R.id.tvName);
    	tvName.setText("");
    	ivCamera = (ImageView) findViewById(R.id.ivCamera);
    	ivInformation = (ImageView)findViewById(R.id.ivInformation);
    	ivScroller = (ImageView)findViewById(R.id.ivScroller);
    	
    	// The live and contact images open MainActivity and ContactActivity through the bottom
    	// menu helper.
    	bottomMenu.BindIntentOpenerToImageView(ivLive, BringUsActivity.this, MainActivity.class);
    	bottomMenu.BindIntentOpenerToImageView(ivContact, BringUsActivity.this, ContactActivity.class);
    	
    	// Each touch listener below tints its image on ACTION_DOWN and returns true so ACTION_UP
    	// reaches it, then clears the tint and runs its action on release.
    	ivInformation.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ivInformation.getDrawable().setColorFilter(ColorFilter.modeColor,ColorFilter.mode);
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					ivInformation.getDrawable().clearColorFilter();
					
					DialogHelper.ShowInformationDialog(getApplicationContext(), BringUsActivity.this);
					return true;
				}
				return false;
			}
		});
    	
    	// The status icon and the switch both call chatOnOff, so either one toggles message
    	// receiving.
    	ivChatStatus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ivChatStatus.getDrawable().setColorFilter(ColorFilter.modeColor,ColorFilter.mode);
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					ivChatStatus.getDrawable().clearColorFilter();
					chatOnOff();
					return true;
				}
				return false;
			}
		});
    	
    	ivChatSwitch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ivChatSwitch.getDrawable().setColorFilter(ColorFilter.modeColor,ColorFilter.mode);
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					ivChatSwitch.getDrawable().clearColorFilter();
					chatOnOff();
					return true;
				}
				return false;
			}
		});
    	
    	// The camera button opens the settings dialog rather than the camera; the photo is taken
    	// from inside that dialog.
    	ivCamera.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ivCamera.setImageDrawable(getResources().getDrawable(R.drawable.photo_button_press));
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					ivCamera.setImageDrawable(getResources().getDrawable(R.drawable.photo_button));
					showMySettingsDialog();
					return true;
				}
				return false;
			}
		});
    	
    	ivCoverPrev.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ivCoverPrev.getDrawable().setColorFilter(ColorFilter.modeColor,ColorFilter.mode);
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					ivCoverPrev.getDrawable().clearColorFilter();
					// Only a selection above 1 moves; with the selection at 3, the carousel is
					// centred at 2 and the label shows adapter item 1 with the year of OnlineUsers
					// entry 1.
					int i = carousel.getSelectedItemPosition();
					// Selections 0 and 1 leave the carousel and the label unchanged.
					if(i>1){
						carousel.setCenterPosition(i-1);
						tvName.setText(chatCoverAdapter.getItem(i-2).name.toUpperCase()+" ("+ChatService.OnlineUsers.get(i-2).year+")");
					}
					return true;
				}
				return false;
			}
		});
    	
    	ivCoverNow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ivCoverNow.getDrawable().setColorFilter(ColorFilter.modeColor,ColorFilter.mode);
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					ivCoverNow.getDrawable().clearColorFilter();
					// Jumps to the end: with 5 users the carousel is centred at 5 and the label
					// shows item 4, the last user.
					if(ChatService.OnlineUsers!=null && ChatService.OnlineUsers.size()>0){
						int pos = ChatService.OnlineUsers.size();
						carousel.setCenterPosition(pos);
						tvName.setText(chatCoverAdapter.getItem(pos-1).name.toUpperCase()+" ("+ChatService.OnlineUsers.get(pos-1).year+")");
					}
					return true;
				}
				return false;
			}
		});
    	
    	ivCoverNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ivCoverNext.getDrawable().setColorFilter(ColorFilter.modeColor,ColorFilter.mode);
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					ivCoverNext.getDrawable().clearColorFilter();
					if(ChatService.OnlineUsers!=null){
						int i = carousel.getSelectedItemPosition();
						// Moves only while the selection is below the list size; with the
						// selection at 2 of 5 users, the carousel is centred at 3 and the label
						// shows item 2.
						if(ChatService.OnlineUsers.size()>0 && i < ChatService.OnlineUsers.size()){
							carousel.setCenterPosition(i+1);
							tvName.setText(chatCoverAdapter.getItem(i+1-1).name.toUpperCase()+" ("+ChatService.OnlineUsers.get(i+1-1).year+")");
						}
					}
					return true;
				}
				return false;
			}
		});
   	
    	// The scroller image is hidden on screens 320 pixels wide or narrower.
    	if(screenUtil.DisplayWidth <= 320){
    		ivScroller.setVisibility(View.GONE);
    	}
    }
    
    private void setFontTypeFaces(){
    	// The bold font is loaded from the app's assets folder and used only for the user name
    	// label.
    	tfBold = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-bold.ttf");
    	tvName.setTypeface(tfBold);
    }
    
	@SuppressLint("DefaultLocale")
	private void initializeCarousel(){
		carousel = (Carousel) findViewById(R.id.carousel);
		carousel.setOverScrollBounceEnabled(true);
		// Infinite scrolling is off, so the carousel stops at its first and last cover and bounces
		// on overscroll.
		carousel.setInfiniteScrollEnabled(false);
		carousel.setSpacing(1);
		// The adapter gets both the display size and the carousel's current size; updateCarousel
		// reads these again each time it rebuilds.
		int w  = screenUtil.DisplayWidth,h = screenUtil.DisplayHeight,w1=carousel.getWidth(),h1=carousel.getHeight();
		chatCoverAdapter = new ChatCoverAdapter(BringUsActivity.this,w,h,w1,h1);
		carousel.setAdapter(chatCoverAdapter);

		carousel.setOnItemSelectionUpdatedListener(new Carousel.OnItemSelectionUpdatedListener() {
			@Override
			public void onItemSelectionUpdated(AdapterView<?> parent, View view,
					int position) {
				// With nobody online, the name label is cleared instead of reading an item.
				if(ChatService.OnlineUsers.size()>0){
					// The label reads "NAME (year)", taking the name from the adapter and the year
					// from OnlineUsers at the same position, so the two lists are assumed to be in
					// the same order.
					tvName.setText(chatCoverAdapter.getItem(position).name.toUpperCase()+" ("+ChatService.OnlineUsers.get(position).year+")");
				}else{
					tvName.setText("");
				}
				// The scroller and the previous/next arrows are updated on every selection change,
				// whether or not anyone is listed.
				viewUtil.zfScroll(ivScroller, position);
				viewUtil.SetNextPrevVisibilityInBringUsPage(position, ivCoverNext, ivCoverPrev);
			}
		});
		carousel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(ChatService.OnlineUsers.size()==0){
					return;
				}
				// The chosen user is passed to UserProfileActivity through the static
				// ChatService.SelectedUser field rather than as an intent extra.
				ChatService.SelectedUser = chatCoverAdapter.getItem(position);
    			Intent intent = new Intent(BringUsActivity.this, UserProfileActivity.class);
    			startActivity(intent);
			}
		});
	}
	
	/**
	 * Builds a new adapter on each load so it picks up the current user list and carousel size,
	 * then centres on getCount(), the same end position the ivCoverNow tap uses; with 4 users that
	 * is 4.
	 */
	private void updateCarousel(){
		int w  = screenUtil.DisplayWidth,h = screenUtil.DisplayHeight,w1=carousel.getWidth(),h1=carousel.getHeight();
		chatCoverAdapter = new ChatCoverAdapter(BringUsActivity.this,w,h,w1,h1);
		carousel.setAdapter(chatCoverAdapter);
		chatCoverAdapter.notifyDataSetChanged();
		// With no items there is nothing to centre on, so only the name label is cleared.
		if(chatCoverAdapter.getCount()>0)
			carousel.setCenterPosition(chatCoverAdapter.getCount());
		else
			tvName.setText("");
	}
	
	private void chatOnOff(){
		// Until registration is done, tapping only shows a toast and the chat state does not
		// change.
		if(DataManager.needToRegister){
			Toast.makeText(getApplicationContext(), getString(R.string.needToRegister), Toast.LENGTH_SHORT).show();
		}else{
			if(!ChatService.IsChatOnline){
				chatOn();
			} else {
				chatOff();
			}
		}
	}
	
	private void chatOff(){
		Toast.makeText(getApplicationContext(), getString(R.string.messagesReciveOff), Toast.LENGTH_SHORT).show();
		// Asks the service through an application-wide broadcast to stop listening and updates
		// both icons right away, without waiting for a reply.
		getApplicationContext().sendBroadcast(new Intent(ChatService.BROADCAST_STOP_LISTENING_FOR_MESSAGES));
		ivChatSwitch.setImageDrawable(getResources().getDrawable(R.drawable.chat_switch_off));
		ivChatStatus.setImageDrawable(getResources().getDrawable(R.drawable.chat_inactive));
	}
	
	private void chatOn(){
		Toast.makeText(getApplicationContext(), getString(R.string.messagesReciveOn), Toast.LENGTH_SHORT).show();
		// Mirror of chatOff: sends the start-listening broadcast and sets the icons to the active
		// state at once.
		getApplicationContext().sendBroadcast(new Intent(ChatService.BROADCAST_START_LISTENING_FOR_MESSAGES));
		ivChatSwitch.setImageDrawable(getResources().getDrawable(R.drawable.chat_switch_on));
		ivChatStatus.setImageDrawable(getResources().getDrawable(R.drawable.chat_active));
	}
	

}
