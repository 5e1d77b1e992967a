/*
 * Displays the user held in ChatService.SelectedUser and offers two ways to start a chat with
 * them: the chat button, or a smiley picked from a grid. Both paths send an unregistered user to
 * the registration dialog of BringUsActivity and refuse a chat with oneself. Otherwise they open
 * ChatActivity, for the partner's existing thread if one is found in
 * ChatService.AvailableChatThreads, or as a clean window if not. SelectedUser must be set before
 * this activity starts, because onCreate fills the views from it.
 */
package hu.alrovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.adapter.SmilyeAdapter;
import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.chat.ChatOnlineUser;
import hu.alrovo.chat.ChatThread;
import hu.alrovo.data.DataManager;
import hu.alrovo.service.ChatService;
import hu.alrovo.service.URLs;
import hu.alrovo.util.ColorFilter;

public class UserProfileActivity extends AlroVoBaseActivity {
	 ImageView ivLive, ivContact, ivStartChat;
	 TextView tvUserName, tvChatUserName, tvCity, tvAge, tvStatus;
	 SmartImageView ivProfilePic;
	 
	 /**
	  * Copied from DataManager.needToRegister on each chat attempt; true means the user must
	  * register before chatting.
	  */
	 boolean needToAddAllUserData = false;

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		
		initializeView();
	}

	 /**
	  * tvChatUserName, tvCity, tvAge and tvStatus must be found before loadUserDatas runs, because
	  * that method writes to them.
	  */
	 void initializeView()
	 {
		 ivLive = (ImageView)this.findViewById(R.id.ivLive);
		 ivContact = (ImageView)this.findViewById(R.id.ivContact);
		 ivProfilePic = (SmartImageView)this.findViewById(R.id.ivProfilePic);
		 ivStartChat = (ImageView)this.findViewById(R.id.ivStartChat);
		 
		 GridView gvEmotions = (GridView) findViewById(R.id.gvEmotions);
		 gvEmotions.setAdapter(new SmilyeAdapter(this));
		 gvEmotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		         // The grid position starts at 0, and the chat screen receives it as position + 1.
		         sendSmilye(position);
		     }
		 });
		 
		
		 tvChatUserName = (TextView)this.findViewById(R.id.tvChatUserName);
		 tvCity = (TextView)this.findViewById(R.id.tvCity);
		 tvAge = (TextView)this.findViewById(R.id.tvAge);
		 tvStatus = (TextView)this.findViewById(R.id.tvStatus);
		 loadUserDatas();
		 
		 ivLive.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
		        // Pressing tints the icon with the shared ColorFilter values, and releasing clears
		        // the tint and opens MainActivity. Returning true on ACTION_DOWN is required for
		        // this listener to receive the later ACTION_UP.
		        if(event.getAction() == MotionEvent.ACTION_DOWN) 
		        {
		        	view.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
		            return true;
		        }
		        else if(event.getAction() == MotionEvent.ACTION_UP)
		        {
		        	view.getDrawable().clearColorFilter();
		        	Intent i = new Intent(UserProfileActivity.this, MainActivity.class);
		        	startActivity(i);
		            return true;
		        }
		        return false;
			}
		});
		 
		 ivContact.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView view = (ImageView) v;
			        if(event.getAction() == MotionEvent.ACTION_DOWN) 
			        {
			        	view.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
			            return true;
			        }
			        else if(event.getAction() == MotionEvent.ACTION_UP)
			        {
			        	view.getDrawable().clearColorFilter();
			        	Intent i = new Intent(UserProfileActivity.this, ContactActivity.class);
			        	startActivity(i);
			            return true;
			        }
			        return false;
				}
			});
		 
		 ivStartChat.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The target id is read on every touch event, so the chat goes to whoever is
					// SelectedUser at the moment of release.
					String userid = ChatService.SelectedUser.userid;
					ImageView view = (ImageView) v;
			        if(event.getAction() == MotionEvent.ACTION_DOWN) 
			        {
			        	view.setImageDrawable(UserProfileActivity.this.getResources().getDrawable(R.drawable.chat_button_press));
			        	// Pressing swaps in the pressed drawable and broadcasts
			        	// BROADCAST_START_LISTENING_FOR_MESSAGES before the chat screen opens on
			        	// release.
			        	UserProfileActivity.this.getApplicationContext().sendBroadcast(new Intent(ChatService.BROADCAST_START_LISTENING_FOR_MESSAGES));
			            return true;
			        }
			        else if(event.getAction() == MotionEvent.ACTION_UP)
			        {
			        	view.setImageDrawable(UserProfileActivity.this.getResources().getDrawable(R.drawable.chat_button));
			        	// DataManager is reloaded so that needToRegister and chat_userid are
			        	// current when sendText checks them; sendText overwrites the empty second
			        	// argument for registered users.
			        	DataManager.ReadData(getApplicationContext());
			        	return sendText(userid, "");
			        }
			        return true;
				}
			});
	 }
	 
	 /**
	  * smilye is the zero-based grid position, and both branches deliver position + 1 to
	  * ChatActivity. startChatWithSmilye adds the 1 itself, while the clean-window overload
	  * receives a value already incremented. For example, position 0 arrives as smilye 1.
	  */
	 private void sendSmilye(int smilye)
	 {
		 String userid = ChatService.SelectedUser.userid;
		 String myuserid = "";
		 DataManager.ReadData(getApplicationContext());
	 	 needToAddAllUserData = DataManager.needToRegister;
	 	 if(!needToAddAllUserData)
	 		myuserid = DataManager.chat_userid;
		 if(needToAddAllUserData)
		 {
			 Intent i = new Intent(this, BringUsActivity.class);
			 i.putExtra("openRegisterDialog", true);
			 startActivity(i);
		 }
		 else if(userid.equals(myuserid))
		 {
			 Toast.makeText(getApplicationContext(), getString(R.string.noCoversationWithYourself), Toast.LENGTH_SHORT).show();
		 }
		 else if(ChatService.AvailableChatThreads.size() > 0)
		 {
			 // A probe ChatThread with only chatWithUserID set is looked up; ChatThread's equals
			 // decides whether it matches an existing thread.
			 ChatThread temp = new ChatThread();
			 temp.chatWithUserID = ChatService.SelectedUser.userid;
			 int index = ChatService.AvailableChatThreads.indexOf(temp);
			 if(index > -1)
				 startChatWithSmilye(smilye);
			 else
				 startChatWithCleanWindow(smilye + 1);
		 }
		 else
			 startChatWithCleanWindow(smilye + 1);
	 }
	 
	 /**
	  * For registered users, the myuserid argument is overwritten with DataManager.chat_userid.
	  * Unlike sendSmilye, this method does not reload DataManager, so the caller must reload it
	  * first. It returns true in every case, and the touch listener passes that on as consumed.
	  */
	 private boolean sendText(String userid, String myuserid)
	 {
		 needToAddAllUserData = DataManager.needToRegister;
		 if(!needToAddAllUserData)
	 		myuserid = DataManager.chat_userid;
		 
		 if(needToAddAllUserData)
		 {
			 Intent i = new Intent(this, BringUsActivity.class);
			 i.putExtra("openRegisterDialog", true);
			 startActivity(i);
			 return true;
		 }
		 else if(userid.equals(myuserid))
		 {
			 Toast.makeText(getApplicationContext(), getString(R.string.noCoversationWithYourself), Toast.LENGTH_SHORT).show();
		 }
		 else if(ChatService.AvailableChatThreads.size() > 0)
		 {
			 ChatThread temp = new ChatThread();
			 temp.chatWithUserID = ChatService.SelectedUser.userid;
			 int index = ChatService.AvailableChatThreads.indexOf(temp);
			 if(index >= 0)
				 startChatWithText();
			 else
				 startChatWithCleanWindow();
		 }
		 else
			 startChatWithCleanWindow();
		 return true;
	 }
	 
	 /**
	  * Opens ChatActivity on the existing thread with SelectedUser, adding 1 to the grid position
	  * it receives.
	  */
	 private void startChatWithSmilye(int smilye)
	 {
		Intent i = new Intent(UserProfileActivity.this, ChatActivity.class);		 
		i.putExtra("chatByUserId", ChatService.SelectedUser.userid);
		i.putExtra("newchat", "1");
		i.putExtra("smilye", smilye + 1);
		startActivity(i);
	 }
	 
	 private void startChatWithText()
	 {
		 Intent i = new Intent(UserProfileActivity.this, ChatActivity.class);		 
		 i.putExtra("chatByUserId", ChatService.SelectedUser.userid);
		 i.putExtra("newchat", "1");
		 startActivity(i);
	 }
	 
	 /**
	  * The clean-window variants send only the cleanwindow flag and no chatByUserId, unlike the
	  * existing-thread paths.
	  */
	 private void startChatWithCleanWindow()
	 {
		Intent i = new Intent(UserProfileActivity.this, ChatActivity.class);		 
		i.putExtra("cleanwindow", true);
		i.putExtra("newchat", "1");
		startActivity(i);
	 }
	 
	 /**
	  * Takes a smiley number that the caller has already incremented and passes it on unchanged.
	  */
	 private void startChatWithCleanWindow(int smilye)
	 {
		Intent i = new Intent(UserProfileActivity.this, ChatActivity.class);		 
		i.putExtra("cleanwindow", true);
		i.putExtra("newchat", "1");
		i.putExtra("smilye", smilye);
		startActivity(i);
	 }
	 
	 private void loadUserDatas()
	 {
		 ChatOnlineUser user = ChatService.SelectedUser;
		 // user.userid must parse as an integer to build the 200-pixel image URL. tvUserName is
		 // looked up only here, so it stays null until this method runs.
		 ivProfilePic.setImageUrl(URLs.GetUrlForProfilImage(Integer.parseInt(user.userid), 200));
		 tvUserName = (TextView)this.findViewById(R.id.tvUserName);
		 tvUserName.setText(user.name + " (" + user.year + ")");
		 tvChatUserName.setText(user.name);
		 tvCity.setText(user.city);
		 tvAge.setText(user.year + " " + getString(R.string.yearsOld));
		 tvStatus.setText(user.status);
	 }
}
