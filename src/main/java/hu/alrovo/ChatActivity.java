/*
 * Shows one chat conversation at a time and lets the user send text or emoticon messages, switch
 * between open conversations and close them. All shared chat state lives in static fields of
 * ChatService: the stored threads in AvailableChatThreads, the indexes of threads in use, the
 * selected thread index and the selected user. This activity reads and writes those fields, and
 * ChatUtil maps user ids to thread indexes. onCreate reads the intent extras, registers a
 * broadcast receiver, binds the views and then calls start, which picks or creates a thread and
 * binds its message array to the list through ChatAdapter. Outgoing messages go to
 * ChatService.PostMessage, and incoming broadcasts either redraw the list or show a toast.
 */
package hu.alrovo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hu.alrovo.adapter.ChatAdapter;
import hu.alrovo.adapter.SmilyeAdapter;
import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.chat.ChatEmotion;
import hu.alrovo.chat.ChatMassage;
import hu.alrovo.chat.ChatMassageArray;
import hu.alrovo.chat.ChatOnlineUser;
import hu.alrovo.chat.ChatThread;
import hu.alrovo.data.DataManager;
import hu.alrovo.service.ChatService;
import hu.alrovo.util.ChatUtil;

import java.util.ArrayList;

public class ChatActivity extends AlroVoBaseActivity {
	
	/**
	 * Action names shared with whoever sends these broadcasts; the receiver built in
	 * initializeService compares intent actions to them with equals, so they must match exactly.
	 */
	public static final String BROADCAST_MESSAGES_REFRESHED = "hu.alrovo chat massages refreshed";
	public static final String BROADCAST_NEW_MESSAGES_AVAILABLE = "hu.alrovo chat new messages available";
	public static final String BROADCAST_NEW_MESSAGE_IN_OTHER_THREAD = "hu.alrovo chat new message in other thread";
	
	EditText etChatText;
	ListView listViewChat;		
	
	Button btnChatSend;
	
	ImageView ivChatPartnerChooser,
		ivCloseChat,
		ivChatSmile;
	TextView tvUserName;
	
	boolean cleanwindow = false;
	/**
	 * Emoticon index from the "smilye" extra; -1 means none was passed, otherwise
	 * setDefaultThreadToUI sends it as soon as the thread is bound.
	 */
	int smilye = -1;
	/**
	 * Kept as the string "0" or "1" from the "newchat" extra and copied into every outgoing
	 * message; sendMessage turns "1" into "0" after the first send.
	 */
	String newchat = "0";
	/**
	 * "-1" means no "chatByUserId" extra was given, in which case start builds a thread from
	 * ChatService.SelectedUser instead of looking one up by this id.
	 */
	String chatByUserId = "-1";
	
		
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog; -1 is only an id here, not a
	 * list position.
	 */
	private static final int SMILE_INDEX = -1;
	
	private static final int MEET_SELECTED = 1;
			
	ChatAdapter chatAdapter;	
	/**
	 * Holds the selected thread index while the activity is paused; -1 means there is nothing to
	 * restore in onResume.
	 */
	private int pausedChatThreadIndex = -1;
	/**
	 * The emoticon dialog built in onCreateDialog; the grid and close listeners dismiss it through
	 * this field.
	 */
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   	super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_chat);
		
		// Order matters: initializeView already sets the title from chatByUserId and start uses
		// every extra, so the extras are read first, and the receiver is registered before any
		// thread is bound.
		getExtras();		
		initializeService();
		
		initializeView();
		
		start();        
	}
	
	private void initializeView(){
		
		etChatText = (EditText)findViewById(R.id.etChatText);
		ivChatPartnerChooser = (ImageView)findViewById(R.id.ivChatPartnerChooser);
		ivCloseChat = (ImageView)findViewById(R.id.ivCloseChat);
		tvUserName = (TextView)findViewById(R.id.tvUserName);
		btnChatSend = (Button)findViewById(R.id.btnChatSend);
		ivChatSmile = (ImageView)findViewById(R.id.ivChatSmile);
		listViewChat = (ListView)findViewById(R.id.listViewChat);
		
		// Keeps the newest message in view: the list scrolls to the end whenever its data changes
		// and fills from the bottom while it is short.
		listViewChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listViewChat.setStackFromBottom(true);
		
		tvUserName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatPartnerChoose();		
			}
		});
		
		ivChatPartnerChooser.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				chatPartnerChoose();
			}
		});
		
		ivCloseChat.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				closeChat();
			}
		});
		
		btnChatSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no conversation in use there is no recipient, so the send and emoticon
				// buttons do nothing.
				if (ChatService.CurrentUsedChatThreadIndexes.size() <= 0 ) return;
				sentTextMessage();
				
			}
		});
		
		ivChatSmile.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (ChatService.CurrentUsedChatThreadIndexes.size() <= 0 ) return;
				showSendSmilyeDialog();		
			}
		});
	
		modifyTitleToCurrentUser();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    } 
	

	@Override
	protected void onPause() {
		super.onPause();
		// The selected index is cleared while the activity is paused and put back in onResume.
		pausedChatThreadIndex = ChatService.SelectedChatThreadIndex;
		ChatService.SelectedChatThreadIndex = -1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thread on screen is the selected one again.
		if (pausedChatThreadIndex != -1) ChatService.SelectedChatThreadIndex = pausedChatThreadIndex;
	}
	
	/**
	 * Sets the title bar. Without a selected user, it finds one in OnlineUsers by chatByUserId,
	 * relying on ChatOnlineUser equality for a probe that has only userid set. If none is found,
	 * the title comes from the stored thread, if there is one, and a toast says the user has left.
	 */
	private void modifyTitleToCurrentUser(){
		
		
		if (ChatService.SelectedUser == null ) {
			ChatOnlineUser ocu = new ChatOnlineUser();
			ocu.userid = chatByUserId;
			if (ChatService.OnlineUsers.contains(ocu)){
				ChatService.SelectedUser = ChatService.OnlineUsers.get(ChatService.OnlineUsers.indexOf(ocu));				
				setUserDataInTitleBar(ChatService.SelectedUser.name, ChatService.SelectedUser.year);					
			}
			else {
				// Update title name with last user name 
				int chatThreadIndex = ChatUtil.GetChatThreadByUserID(chatByUserId);
				if (chatThreadIndex != -1) {
					ChatThread ct = ChatService.AvailableChatThreads.get(chatThreadIndex);
					setUserDataInTitleBar(ct.chatWithUserName, ct.chatWithUserAge);					
				}
				// Display sorry user no longer active
				Toast.makeText(getApplicationContext(), getString(R.string.sorryButUserNoLongerActive), Toast.LENGTH_LONG).show();
			}
		}
		else {
			// With a selected user but an explicit chatByUserId, the title comes from that user's
			// stored thread; if no thread is found, the title is left as it was.
			if (!chatByUserId.equals("-1")) {
				int chatThreadIndex = ChatUtil.GetChatThreadByUserID(chatByUserId);
				if (chatThreadIndex != -1) {
					ChatThread ct = ChatService.AvailableChatThreads.get(chatThreadIndex);
					setUserDataInTitleBar(ct.chatWithUserName, ct.chatWithUserAge);
				}
			}
			else {
				setUserDataInTitleBar(ChatService.SelectedUser.name, ChatService.SelectedUser.year);					
			}
		}
				
	}
	
	private void setUserDataInTitleBar(String name, String age){
		
		tvUserName.setText(name + " (" + age + ")");
	}
	
	
	/**
	 * Chooses the conversation to show. With a chatByUserId, the stored thread for that user is
	 * bound and the title refreshed; when no thread exists, nothing is bound. Otherwise a thread
	 * is built from ChatService.SelectedUser, which must not be null here.
	 */
	private void start(){
		
		if (!chatByUserId.equals("-1")){			
			int chatThreadIndex = ChatUtil.GetChatThreadByUserID(chatByUserId);
			if (chatThreadIndex != -1 ) {
				ChatThread ct = ChatService.AvailableChatThreads.get(chatThreadIndex);	
				ChatUtil.SetSelectedUserByThreadIndex(chatThreadIndex);
				setDefaultThreadToUI(ct);	
			}
			
			modifyTitleToCurrentUser();
		}
		else  {
			ChatThread ct = new ChatThread();
			ct.chatWithUserAge = ChatService.SelectedUser.year;
			ct.chatWithUserID  = ChatService.SelectedUser.userid;
			ct.chatWithUserName = ChatService.SelectedUser.name;
			ct.chatArray = new ChatMassageArray();
			// If chat threads don't have this one
			if (!ChatService.AvailableChatThreads.contains(ct)) {
				ChatService.AvailableChatThreads.add(ct);
			}						
			setDefaultThreadToUI(ct);						
		}			
	}
	
	/**
	 * Marks the thread as in use and selected, then binds its messages to the list. The thread is
	 * found again by user id, so the argument only supplies chatWithUserID. The adapter is created
	 * once and later calls just refresh it; switching conversations goes through
	 * loadSelectedChatArray, which builds a new adapter.
	 */
	private void setDefaultThreadToUI(ChatThread chatThread){
		
		// An emoticon passed in the intent is sent first, to ChatService.SelectedUser.
		if (this.smilye != -1) {
			sendSmilye(this.smilye);
		}
		
		int chatThreadIndex = ChatUtil.GetChatThreadByUserID(chatThread.chatWithUserID);
		// Each thread index is listed at most once, so the partner chooser shows each conversation
		// only once.
		if (!ChatService.CurrentUsedChatThreadIndexes.contains(chatThreadIndex)) ChatService.CurrentUsedChatThreadIndexes.add(chatThreadIndex);
		
		ChatService.SelectedChatThreadIndex = chatThreadIndex;
		ChatThread ct = ChatService.AvailableChatThreads.get(chatThreadIndex);
		
		if (chatAdapter == null) {
			chatAdapter = new ChatAdapter(this, R.layout.chat_item, ct.chatArray);
			listViewChat.setAdapter(chatAdapter);
		}
		else {
			chatAdapter.notifyDataSetChanged();
		}		
		
	}
	
	private void getExtras(){
		
		Intent i = this.getIntent();	
		
		// Missing extras leave the field defaults: cleanwindow false, newchat "0", smilye -1,
		// chatByUserId "-1".
		if (i.hasExtra("cleanwindow")) {
			this.cleanwindow = i.getBooleanExtra("cleanwindow", true);
		 }
	           
		if (i.hasExtra("newchat")) {
			this.newchat = i.getStringExtra("newchat");
		}
				
		if (i.hasExtra("smilye")) {
			this.smilye = i.getIntExtra("smilye", -1);
		}
		
		if (i.hasExtra("chatByUserId")) {
			this.chatByUserId = i.getStringExtra("chatByUserId");
		}
			
	}
	
		
	BroadcastReceiver onBroadcast;
	
	private void initializeService() {
		// Initialize Broadcast listener
		onBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// A refresh that arrives before any thread is bound finishes the activity;
				// otherwise the list is redrawn while the selected user still has a stored thread.
				if (intent.getAction().equals(BROADCAST_MESSAGES_REFRESHED)) {
					if (chatAdapter == null){
						ChatActivity.this.finish();
					}
					
					if (ChatUtil.GetChatThreadByUserID(ChatService.SelectedUser.userid) != -1){
						if (chatAdapter != null)
						chatAdapter.notifyDataSetChanged();
					}
				}
				else if (intent.getAction().equals(BROADCAST_NEW_MESSAGE_IN_OTHER_THREAD)) {
					// The toast depends on icon and lat: icon "0" with an empty lat is a text
					// message and shows its text, any other icon with an empty lat is an emoticon,
					// and icon "0" with a non-empty lat is a position. A non-zero icon together
					// with a position shows nothing.
					String icon = intent.getStringExtra("icon");
					String lat = intent.getStringExtra("lat");
					if (icon.equals("0") && lat.equals("")){
						Toast.makeText(getApplicationContext(), intent.getStringExtra("name") + " \ufffdrja: " + intent.getStringExtra("message"),  Toast.LENGTH_SHORT ).show();	
					}
					else if (!icon.equals("0") && lat.equals("")){
						Toast.makeText(getApplicationContext(), intent.getStringExtra("name") + " hangulatjelent k\ufffdld\ufffdtt",  Toast.LENGTH_SHORT ).show();	
					}
					else if (icon.equals("0") && !lat.equals("")){
						Toast.makeText(getApplicationContext(), intent.getStringExtra("name") + " GPS koordin\ufffdt\ufffdt k\ufffdld\ufffdtt",  Toast.LENGTH_SHORT ).show();	
					}
				}
			}
		};
		
		// Register Broadcast listener
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_NEW_MESSAGES_AVAILABLE);
		filter.addAction(BROADCAST_MESSAGES_REFRESHED);
		filter.addAction(BROADCAST_NEW_MESSAGE_IN_OTHER_THREAD);
				
		
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(onBroadcast, filter);
		
	}
	
	
	/**
	 * Sends the typed text to the selected user as icon "0", the text type. The text is trimmed,
	 * so "  hi " goes out as "hi" and input of only spaces sends nothing; the field is cleared in
	 * both cases.
	 */
	private void sentTextMessage() {

		Editable edt = etChatText.getText();
		String message = edt.toString().trim();
					
		if (message.length() > 0) {
		
			ChatMassage cm = new ChatMassage();
			cm.icon = "0"; // 0 = szöveges üzenet, >=1 pedig hangulatot jelöl
			cm.sender = DataManager.chat_userid;
			cm.recipient = ChatService.SelectedUser.userid;
			cm.message = message;
			cm.time = ChatUtil.GetChatTime();
			cm.newchat = newchat;
			sendMessage(cm);

		}

		edt.clear();

	}
	
	/**
	 * Builds an emoticon message whose icon is the index as a string (idx 3 gives icon "3") and
	 * sends it through sendMessage, so it gets the same newchat handling as text.
	 */
	private void sendSmilye (int idx){
		
		String senderid = DataManager.chat_userid;
		String recipientid = ChatService.SelectedUser.userid;
		String icon = String.valueOf(idx); 
		String time = ChatUtil.GetChatTime() ;
			
		ChatEmotion ce = new ChatEmotion(senderid, recipientid, newchat, icon, time);
		sendMessage (ce);
	}
	
	private void showSendSmilyeDialog(){


		this.showDialog(SMILE_INDEX);
	}
	

	private void closeChat() {
		
		// There is nothing to close when no thread is selected or none is in use.
		if ( ChatService.SelectedChatThreadIndex == -1 || ChatService.CurrentUsedChatThreadIndexes.size() <= 0) return;
					
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);

		builder.setTitle(getString(R.string.closeChatWithPartner));
		builder.setMessage(getString(R.string.areYouSureToDeleteChatWithPartner));

		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				ChatService.CurrentUsedChatThreadIndexes.remove(ChatService.SelectedChatThreadIndex);
				// The first remaining conversation is shown next; when none remain, the list is
				// bound to an empty array and the title says there is no partner.
				if (ChatService.CurrentUsedChatThreadIndexes.size() > 0) {
					loadSelectedChatArray(ChatService.CurrentUsedChatThreadIndexes.get(0));					
				}
				else {
					
					ChatService.SelectedChatThreadIndex = -1;
					ChatMassageArray chatMassageArray = new ChatMassageArray();	
					
					chatAdapter = new ChatAdapter(getApplicationContext(), R.layout.chat_item, chatMassageArray);
					listViewChat.setAdapter(chatAdapter);
					chatAdapter.notifyDataSetChanged();
					tvUserName.setText(getString(R.string.noChatPartner));
					Toast.makeText(getApplicationContext(), getString(R.string.noMoreChatPartners), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();

			}
		});

		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Do nothing but close the dialog

				dialog.dismiss();
			}

		});
		
		builder.show();
		
	}
	
	private void chatPartnerChoose() {
		
		// Zero conversations shows a toast, one selects that conversation's user without a dialog,
		// and two or more open the chooser.
		int number_of_chats = ChatService.CurrentUsedChatThreadIndexes.size();
		
		if ( number_of_chats == 0 ) {
			Toast.makeText(getApplicationContext(), getString(R.string.noMoreChatPartners), Toast.LENGTH_SHORT).show();
				
		}
		else if (number_of_chats == 1) {
			ChatThread thread = ChatService.AvailableChatThreads.get(ChatService.CurrentUsedChatThreadIndexes.get(0));
			// The thread index is looked up again by the thread's user id; -1 means no match and
			// the selected user stays unchanged.
			int chatThreadIndex = ChatUtil.GetChatThreadByUserID(thread.chatWithUserID);
			if (chatThreadIndex != -1){
				ChatUtil.SetSelectedUserByThreadIndex(chatThreadIndex);
			}
			Toast.makeText(getApplicationContext(), getString(R.string.onlyOneChatPartner), Toast.LENGTH_SHORT).show();				
		}
		else {
			chatPartnersChooserDialog();
		}		
	}
	
	private void chatPartnersChooserDialog(){
		
		ArrayList<String> alChatPartners = new ArrayList<String>();
		// Labels follow the order of CurrentUsedChatThreadIndexes and use the same name (age) form
		// as the title bar.
		for (int i : ChatService.CurrentUsedChatThreadIndexes){
			ChatThread thread = ChatService.AvailableChatThreads.get(i);
			alChatPartners.add(thread.chatWithUserName + " (" + thread.chatWithUserAge + ")"); 
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
		builder.setCancelable(true);
		
		builder.setTitle(R.string.chatPartners)
		   .setItems(alChatPartners.toArray(new String[alChatPartners.size()]), new DialogInterface.OnClickListener() {
			   
		           public void onClick(DialogInterface dialog, int which) {
		        	   // List position maps to the thread index in use
		        	   loadSelectedChatArray(ChatService.CurrentUsedChatThreadIndexes.get(which));		        		
		           }
		    });
		builder.show();
		
	}
	
	/**
	 * which is an index into AvailableChatThreads, not a list position. A new adapter is made for
	 * that thread's messages, then the thread and its user become selected, a toast warns when the
	 * user is not in OnlineUsers, and the title shows the thread's stored name and age.
	 */
	private void loadSelectedChatArray(int which){
		
		ChatThread thread = ChatService.AvailableChatThreads.get(which);
			
		chatAdapter = new ChatAdapter(getApplicationContext(), R.layout.chat_item, thread.chatArray);
		listViewChat.setAdapter(chatAdapter);
		chatAdapter.notifyDataSetChanged();
		ChatService.SelectedChatThreadIndex = which;
		
		ChatUtil.SetSelectedUserByThreadIndex(which);
		
		if (!ChatService.OnlineUsers.contains(ChatService.SelectedUser)){
			Toast.makeText(getApplicationContext(), getText(R.string.sorryButUserNoLongerActive), Toast.LENGTH_LONG).show();	
		}
		
		setUserDataInTitleBar(thread.chatWithUserName, thread.chatWithUserAge);
		
	}

	private void sendMessage(ChatMassage cm) {

		ChatService.PostMessage(this.getApplicationContext(), cm, DataManager.chat_userid);
		// Only the first message after a new chat is opened carries newchat "1"; every later one
		// carries "0".
		if (newchat.equals("1")){
			newchat = "0";		
		}
	}

	private void sendMapPositionSwitcher() {
	}
	
	private void sendMapPositionOnGPS() {
		
		Toast.makeText(getApplicationContext(), "M\ufffdg nincs implement\ufffdlva", Toast.LENGTH_SHORT).show();
	
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    
		// Android calls this once per id for dialogs opened with showDialog and then reuses the
		// result, so the emoticon grid is built only on first use.
		switch(id) {
	    case SMILE_INDEX:
	    	LayoutInflater	li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    			 
			View	rootView = li.inflate(R.layout.category_dialog, (ViewGroup) findViewById(R.id.layout_root));
			GridView gvSmilyies = (GridView) rootView.findViewById(R.id.gridviewEmotions);
			
			gvSmilyies.setAdapter(new SmilyeAdapter(this));
			
			gvSmilyies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		            // Grid positions start at 0, but icon 0 means a text message, so positions are
		            // shifted by one: the first cell sends icon "1".
		            sendSmilye(position+1);
		            dialog.dismiss();
		        }
		    });

			ImageView ivClose = (ImageView)rootView.findViewById(R.id.close);
			ivClose.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					dialog.dismiss();					
				}
			});
			
	            
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setView(rootView);
	        dialog = builder.create();
	      
	        break;	       
	     
		default:	 
	        // Any other id has no dialog.
	        dialog = null;
	    }
	  
	    return dialog;
	}
	
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(onBroadcast);
		
		// Clears the index so that no thread counts as selected once the activity is gone.
		ChatService.SelectedChatThreadIndex = -1;

		super.onDestroy();
	}
	
	
}
