/*
 * Runs the chat client as a started Android service that polls a chat server, turns its JSON into
 * shared static lists of users, threads and messages, and reports changes to screens through
 * broadcasts. A users timer begins in onCreate and fetches the user list every 60 seconds. A
 * messages timer runs every 5 seconds, but only between the start and stop listening broadcasts.
 * Each request runs in an AsyncTask, and both incoming and posted-message responses go through
 * massageBaker, which files messages into threads and may open dialogs or maps. ApplicationContext
 * and the collections created in onStartCommand must exist before any task runs, because the tasks
 * use them directly.
 */
package hu.alrovo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import hu.alrovo.BringUsActivity;
import hu.alrovo.ChatActivity;
import hu.alrovo.NewMessageDialog;
import hu.alrovo.R;
import hu.alrovo.chat.ChatMassage;
import hu.alrovo.chat.ChatMassageArray;
import hu.alrovo.chat.ChatOnlineUser;
import hu.alrovo.chat.ChatOnlineUserArray;
import hu.alrovo.chat.ChatThread;
import hu.alrovo.chat.ChatThreadArray;
import hu.alrovo.data.DataManager;
import hu.alrovo.http.HttpClient;
import hu.alrovo.interfaces.ChatServiceInterface;
import hu.alrovo.parser.JSONHttpResponseParser;
import hu.alrovo.util.BitmapConverter;
import hu.alrovo.util.ChatUtil;
import hu.alrovo.util.FilesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service implements ChatServiceInterface{
	
	private static final String TAG = "ChatService";
	/**
	 * Index into AvailableChatThreads of the thread on screen, or -1 for none; massageBaker
	 * compares it with thread indexes to decide which notifications to raise.
	 */
	public static Integer SelectedChatThreadIndex = -1;
	public static final String BROADCAST_REGISTRATION_STARTED = "hu.alrovo chat registration started";
	public static final String BROADCAST_REGISTRATION_COMPLETTED = "hu.alrovo chat registration completted";
	public static final String BROADCAST_REGISTRATION_ERROR = "hu.alrovo chat registration error";
	
	
	public static final String BROADCAST_START_LISTENING_FOR_MESSAGES = "hu.alrovo start listening for messages";
	public static final String BROADCAST_STOP_LISTENING_FOR_MESSAGES = "hu.alrovo stop listening for messages";
	
	/**
	 * Each timer is null while it is not running; the receiver and the destroy methods depend on
	 * that to avoid starting a second timer.
	 */
	Timer usersTimer;
	Timer messagesTimer;
	
	public static Context ApplicationContext;
	/**
	 * Set while massageBaker is working through a batch, so the users timer skips getUsers and
	 * OnlineUsers is not swapped mid-batch.
	 */
	private static boolean pauseForUsersListening = false;
	private static boolean isFirstStart = true;
	BroadcastReceiver broadcastReceiver;
	

	/**
	 * Follows the last start or stop listening broadcast received, whether or not a messages timer
	 * was actually started.
	 */
	public static boolean IsChatOnline = false;
	@Override
	public void onCreate(){
		// The first instance to be created stays in INSTANCE; a later instance does not replace
		// it.
		if(INSTANCE == null)
			INSTANCE = this;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_START_LISTENING_FOR_MESSAGES);
		filter.addAction(BROADCAST_STOP_LISTENING_FOR_MESSAGES);
		// onReceive runs on the main thread, so the Handler made in startMessagesTimer posts its
		// polling work there.
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
			
				String action = intent.getAction();
				
				if(action.equals(BROADCAST_START_LISTENING_FOR_MESSAGES)){
					IsChatOnline = true;
					// A repeated start broadcast must not stack a second 5 second timer, so the
					// existing one is kept.
					if(messagesTimer != null)
						return;
					
					startMessagesTimer();
					Log.v(TAG, "broadcastReceiver START_LISTENING_FOR_MESSAGES fired");
				}
				
				if(action.equals(BROADCAST_STOP_LISTENING_FOR_MESSAGES)){
					IsChatOnline = false;
					destroyMessagesTimer();
					Log.v(TAG, "broadcastReceiver STOP_LISTENING_FOR_MESSAGES fired");
				}

			}
		};
		
		registerReceiver(broadcastReceiver, filter);
		// Polling users starts with the service itself, unlike message polling, which waits for a
		// broadcast.
		startUsersTimer();
	}
	
	/**
	 * Static handle to the running service; it is set in both onCreate and onStartCommand when
	 * still null.
	 */
	public static ChatService INSTANCE;
	
	public static ChatOnlineUserArray OnlineUsers;
	/**
	 * Every user ever seen since the last onStartCommand; getUsers only adds to it, and
	 * massageBaker searches it, so messages from users who have since left can still be filed.
	 */
	public static ChatOnlineUserArray AllOnlinedUser;
	public static ChatThreadArray AvailableChatThreads;
	public static ChatOnlineUser SelectedUser;
	/**
	 * Created in onStartCommand but not otherwise used here.
	 */
	public static ArrayList<Integer> CurrentUsedChatThreadIndexes;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(INSTANCE == null)
			INSTANCE = this;
		
		
		// Every start command replaces all four collections, so any users, threads and messages
		// gathered earlier are dropped.
		OnlineUsers = new ChatOnlineUserArray();
		AvailableChatThreads = new ChatThreadArray();
		AllOnlinedUser = new ChatOnlineUserArray();
		CurrentUsedChatThreadIndexes = new ArrayList<Integer>();
		
		return START_REDELIVER_INTENT | START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// Cancelling both timers and unregistering the receiver stops further polling after the
		// service is gone.
		destroyUsersTimer();
		destroyMessagesTimer();
		unregisterReceiver(broadcastReceiver);
		stopSelf();
	}
	

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public void getUsers() throws JSONException {
		GetUsersHttpRequestTask task = new GetUsersHttpRequestTask("http://app.chatserver.example/users.php");
		task.execute();
		
		Log.v(TAG, "getUsers() called");
	}
	
	private static boolean enableGetUsers = false;
	@Override
	public void setIsGetUsersEnabled(boolean value) {
		enableGetUsers = value;
	}
	
	/**
	 * Announces that registration has started before the request goes out; the task later sends
	 * either the completed or the error broadcast.
	 */
	public static void RegisterOrRefreshDatasInServer(Context context){
	
		context.sendBroadcast(new Intent(BROADCAST_REGISTRATION_STARTED));
		SendRegisterHttpRequestTask task = new SendRegisterHttpRequestTask("https://app.chatserver.example/register.php");
		task.execute();
	}
	
	
	public static void GetIncomingMessages(Context context,String userid){
		// No message traffic is attempted until DataManager reports that registration is no longer
		// needed.
		if(DataManager.needToRegister) return;
		
		SendGetIncomingMessagesTask task = new SendGetIncomingMessagesTask(context,"http://app.chatserver.example/messages.php",userid);
		task.execute();
	}
	
	public static void PostMessage(Context context,ChatMassage massage,String userid){
		if(DataManager.needToRegister) return;
		
		SendPostMessageTask task = new SendPostMessageTask(context,massage,"http://app.chatserver.example/messages.php",userid);
		task.execute();
	}
	

	
	@Override
	public void getMessages() throws JSONException {}
	
	/**
	 * Downloads the online user list, merges it into AllOnlinedUser and replaces OnlineUsers only
	 * when the list has changed.
	 */
	private static class GetUsersHttpRequestTask extends AsyncTask<Void, Void, String>{

		private String url;
		
		public GetUsersHttpRequestTask(String url){
			this.url = url;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try{
				ChatOnlineUserArray usersArray = new ChatOnlineUserArray();
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				
				
				String strJson = getStringFromInputStream(inputStream);
				JSONObject jObject = new JSONObject(strJson);
				JSONArray jArray = jObject.getJSONArray("users");
				Log.v(TAG, "users: " + jArray.toString());
				
				
				// When both the server list and the current list are empty, nothing is done and no
				// broadcast is sent.
				if (jArray.length() > 0 || OnlineUsers.size() > 0){
					
					for (int i = 0; i < jArray.length(); i++){
						JSONObject oneUser = jArray.getJSONObject(i);

						if(oneUser != null) {
							ChatOnlineUser ou = new ChatOnlineUser();
							
							ou.busy = oneUser.getInt("busy");
							ou.city = oneUser.getString("city");
							ou.name = oneUser.getString("name");
							ou.status = oneUser.getString("status");
							ou.userid = oneUser.getString("userid");
							ou.year = oneUser.getString("year");
							
							usersArray.add(ou);
							
							//Ha még nem volt
							if(!AllOnlinedUser.contains(ou)){
								AllOnlinedUser.add(ou);
							}
						}
					}
					
					//Ha változás volt, új user csatlakozott, vagy valamivel elhagyta a chatet user
					if(OnlineUsers.size() != jArray.length() || !OnlineUsers.containsAll(usersArray)){
						// Example: OnlineUsers holds 3 users and the server sends 2, so the sizes
						// differ and the new list replaces the old one; an empty reply after 2
						// users likewise empties the list. Equal sizes with the same members leave
						// the list alone and send no broadcast.
						OnlineUsers = usersArray;
						ApplicationContext.sendBroadcast(new Intent(BringUsActivity.CHAT_USER_LOADED));
					}
				}
				
				isFirstStart = false;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return url;
		}
	}
	
	private static class SendRegisterHttpRequestTask extends AsyncTask<Void, Void, String>{
		
		private String url;
		
		public SendRegisterHttpRequestTask(String url){
			this.url = url;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try{
				HttpClient httpClient = new HttpClient(url);
				httpClient.connectForMultipart();

				try{
					// A missing or unreadable profile picture throws here and ends in the inner
					// catch, which shows the no-photo toast and the error broadcast.
					File imgFile = new File(FilesUtil.GetProfilePicturePath(ApplicationContext));
					
					FileInputStream imgFileStream = new FileInputStream(imgFile);
					Bitmap myBitmap = BitmapFactory.decodeStream(imgFileStream);
					imgFileStream.close();
					
					byte[] dataInBytes = BitmapConverter.GetBytesFromBitmap(myBitmap);
	
				    httpClient.addFilePart("picture", "picture", dataInBytes);
	
				    // A chat_userid that is not a number throws NumberFormatException, which also
				    // takes the error path.
				    int myUserId = Integer.parseInt(DataManager.chat_userid);
				    
					if(myUserId != 0)
						httpClient.addFormPart("userid", String.valueOf(myUserId));
					else
						httpClient.addFormPart("userid", "0");
					
					httpClient.addFormPart("email", DataManager.chat_email);
					httpClient.addFormPart("password", DataManager.chat_password);
				    httpClient.addFormPart("name", DataManager.chat_name);
				    httpClient.addFormPart("year", DataManager.chat_year);
				    httpClient.addFormPart("status", DataManager.chat_status);
				    httpClient.addFormPart("city", DataManager.chat_city);
				    
				    httpClient.finishMultipart();
				    
				    // The response is trimmed so surrounding whitespace does not upset the JSON
				    // lookup below.
				    String strJson =  httpClient.getResponse().trim();
				    
					// The raw reply is saved in the app's files directory before it is parsed.
					BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(ApplicationContext.getFilesDir() + File.separator + "89data.txt")));
					bufferedWriter.write(strJson);
					bufferedWriter.close();

					
					String response = JSONHttpResponseParser.GetValue("userid",strJson);
					int userId = Integer.parseInt(response);
					
					// A returned user id of 0 is not saved, yet the completed broadcast is still
					// sent.
					if(userId != 0){
						DataManager.SaveMyUserIdAfterRegisteredToChatServer(ApplicationContext,String.valueOf(userId));
					}
					
					ApplicationContext.sendBroadcast(new Intent(BROADCAST_REGISTRATION_COMPLETTED));
				}
				catch(Exception e){
					// Saves the message and stack of the failure in the files directory before
					// telling the user and listeners.
					BufferedWriter bufferedWriter2 = new BufferedWriter(new FileWriter(new File(ApplicationContext.getFilesDir() + File.separator + "error.txt")));
					bufferedWriter2.write(e.getMessage() + "\n\n" + e.getStackTrace());
					bufferedWriter2.close();
					
					e.printStackTrace();
					Toast.makeText(ApplicationContext, ApplicationContext.getResources().getString(R.string.noPhotoExists), Toast.LENGTH_LONG).show();
					ApplicationContext.sendBroadcast(new Intent(BROADCAST_REGISTRATION_ERROR));
				}	
			}
			
			catch(Throwable t){
				// Reached if the connection cannot be set up, or if anything inside the inner
				// catch throws in turn.
				t.printStackTrace();
				try {
					BufferedWriter bufferedWriter3 = new BufferedWriter(new FileWriter(new File(ApplicationContext.getFilesDir() + File.separator + "error3.txt")));
					bufferedWriter3.write("");
					bufferedWriter3.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				ApplicationContext.sendBroadcast(new Intent(BROADCAST_REGISTRATION_ERROR));
			}		
		
			return null;
		}
	}
	
	/**
	 * Parses a "messages" array, files each message into the thread for the other party, then
	 * sends BROADCAST_MESSAGES_REFRESHED. When isComingFromPost is false, it may also open a
	 * new-message dialog or a map, or broadcast that another thread has a new message. An empty
	 * array does nothing at all.
	 */
	private static void massageBaker(Context context,JSONObject jObject,String userid,boolean isComingFromPost) throws JSONException{
		JSONArray msgArray = jObject.getJSONArray("messages");
		Log.v(TAG,"messages: " + msgArray.toString());
		
		ArrayList<JSONObject> msgs = new ArrayList<JSONObject>();
		Collections.reverse(msgs);
		
		// newChatStarted is declared outside the loop, so it carries over to later messages in the
		// same batch until a branch clears it; gotLocation is reset for each message.
		Boolean newChatStarted = false;
		Boolean gotLocation = false;
		
		if (msgArray.length() > 0){
			// With no online users known, the whole batch is dropped and no refresh broadcast is
			// sent.
			if(OnlineUsers.size() == 0){
				Log.w(TAG, "GetMessages massageBaker; vannak fogadott \u00e2\ufffd\u017czenetek, de a felhaszn\u0102\u017al\u00e2\u2030\u00a4 lista \u00e2\ufffd\u017cres");
				return;
			}
			
			// The flag is cleared in the finally below, but only for failures inside the loop; a
			// JSONException before this point leaves it untouched.
			pauseForUsersListening = true;

			for (int i = 0, size = msgArray.length(); i < size; i++){
				msgs.add(msgArray.getJSONObject(i));
			}
			
			try{
			for(int i = 0;i<msgs.size();i++){
				Boolean gotNewMessage = false;					
				gotLocation = false;
									
				JSONObject oneMsg = msgArray.getJSONObject(i);
				
				ChatMassage mss = new ChatMassage();
				mss.id = oneMsg.getString("id");
				mss.sender = oneMsg.getString("sender");
				mss.recipient = oneMsg.getString("recipient");
				mss.time = oneMsg.getString("time");
				mss.message = oneMsg.getString("message");
				mss.lat = oneMsg.getString("lat");
				mss.lng = oneMsg.getString("lng");
				mss.newchat = oneMsg.getString("newchat");
				mss.icon = oneMsg.getString("icon");
				mss.meettime = oneMsg.getString("meettime");
				mss.meetpoint = oneMsg.getString("meetpoint");
				mss.busy = oneMsg.getString("busy");
				
				// An empty lat string means the message has no location.
				if(!mss.lat.equals("")){
					gotLocation = true;
				}
					
				
				String whosUserIDisTheOtherSide;
				if(mss.sender.equals(userid)) //If I was the sender, the other side is the recipient
					whosUserIDisTheOtherSide = mss.recipient;
				else
					whosUserIDisTheOtherSide = mss.sender;
				
				ChatOnlineUser ou;
				// A message whose other party is not in AllOnlinedUser matches nothing, so it is
				// not stored and gotNewMessage stays false.
				for(Iterator<ChatOnlineUser> itAOU = AllOnlinedUser.iterator();itAOU.hasNext();){
					ou = itAOU.next();
				
					if(ou.userid.equals(whosUserIDisTheOtherSide)){
						ChatThread thread = new ChatThread();
						thread.chatWithUserID = ou.userid;
						
						// Threads are looked up with a probe ChatThread that carries only the
						// other user's id; ChatUtil then gives the index of the stored thread.
						if(AvailableChatThreads.contains(thread)){
							int whichThread = ChatUtil.GetChatThreadByUserID(whosUserIDisTheOtherSide);
							ChatThread storedThread = AvailableChatThreads.get(whichThread);
							
							if(storedThread.chatArray == null)
								storedThread.chatArray = new ChatMassageArray();
							
							// A message that is already in the thread is skipped, so messages that
							// arrive again in later polls do not raise new notifications.
							if(!storedThread.chatArray.contains(mss)){
								storedThread.chatArray.add(mss);
								if(mss.newchat.equals("1")){
									newChatStarted = true;
								}
								gotNewMessage = true;
							}
						}
						else{
							// The first message from an unknown party creates its thread, copying
							// the name and age from the user record.
							ChatThread newThread = new ChatThread();
							
							newThread.chatArray = new ChatMassageArray();
							newThread.chatWithUserAge = ou.year;
							newThread.chatWithUserID = ou.userid;
							newThread.chatWithUserName = ou.name;
							
							newThread.chatArray.add(mss);
							AvailableChatThreads.add(newThread);
							if(mss.newchat.equals("1")){
								newChatStarted = true;
							}
							gotNewMessage = true;
						}
					}
				}
				
				// Replies to our own posts only update the threads; dialogs, maps and other-thread
				// broadcasts happen only for polled messages.
				if(!isComingFromPost){

					// This branch wins whenever a new chat and a new message happen together, so a
					// location in that same message does not open a map here.
					if(newChatStarted && gotNewMessage){
						if(DataManager.chat_userid.equals(mss.recipient)){
							ChatThread theMissingThread = new ChatThread();
							theMissingThread.chatWithUserID = mss.sender;	
								
							int missingThreadIndex = AvailableChatThreads.indexOf(theMissingThread);
							// The dialog appears only when we are the recipient, the sender's
							// thread exists and it is not the thread on screen; only then is
							// newChatStarted cleared.
							if(missingThreadIndex != -1 && missingThreadIndex != ChatService.SelectedChatThreadIndex){
								theMissingThread = AvailableChatThreads.get(missingThreadIndex);
								
								Intent newMessageDialog = new Intent(ChatService.ApplicationContext.getApplicationContext(),NewMessageDialog.class);
								
								// The flags let an activity start from a non-activity context and
								// open in a task of its own.
								newMessageDialog.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								newMessageDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 
								newMessageDialog.putExtra("message", mss.message);
								newMessageDialog.putExtra("age", theMissingThread.chatWithUserAge);
								newMessageDialog.putExtra("name", theMissingThread.chatWithUserName);
								newMessageDialog.putExtra("userid", theMissingThread.chatWithUserID);
								
								ChatService.ApplicationContext.startActivity(newMessageDialog);
								newChatStarted = false;
							}	
						}
					}
					else if(newChatStarted && gotLocation){
						// A map opens for a location when a new chat is pending, even if the
						// message itself was already stored.
						startGoogleMapsIntent(context, mss);
						newChatStarted = false;
						gotLocation = false;
						
					}
					else if(gotNewMessage && gotLocation){
						// Otherwise a newly stored message that carries a location opens the map.
						startGoogleMapsIntent(context, mss);
						gotLocation = false;
					}
					
					// While a thread is open, a new message to us in a different thread is
					// announced by broadcast instead of a dialog.
					if(gotNewMessage && SelectedChatThreadIndex != -1){
						if(DataManager.chat_userid.equals(mss.recipient)){
							ChatThread theMissingThread = new ChatThread();
							theMissingThread.chatWithUserID = mss.sender;	
								
							int missingThreadIndex = AvailableChatThreads.indexOf(theMissingThread);
							if(missingThreadIndex != -1 && missingThreadIndex != SelectedChatThreadIndex){
								theMissingThread = AvailableChatThreads.get(missingThreadIndex);
								Intent intent = new Intent(ChatActivity.BROADCAST_NEW_MESSAGE_IN_OTHER_THREAD);
								
								intent.putExtra("name",theMissingThread.chatWithUserName);
								intent.putExtra("message",mss.message);
								intent.putExtra("icon", mss.icon);
								intent.putExtra("lat", mss.lat);
								
								context.sendBroadcast(intent);
							}
						}
					}
				}

			}
		
			}
			finally{
			// Lets the users timer run getUsers again even if filing the messages failed.
			pauseForUsersListening = false;
			}
			// Sent once per non-empty batch, including replies to posted messages.
			context.sendBroadcast(new Intent(ChatActivity.BROADCAST_MESSAGES_REFRESHED));
			
		}
	}
	
	/**
	 * Opens a map app at the message's coordinates; an empty or non-numeric lat or lng throws
	 * NumberFormatException.
	 */
	private static void startGoogleMapsIntent(Context context,ChatMassage mss){
		double mylat = Double.parseDouble(mss.lat);
		double mylng = Double.parseDouble(mss.lng);
		String geo = "geo:"+mylat+","+mylng;
		
		String locationCoords = mylat+","+mylng;
		
		// Example: lat "47.5" and lng "19.04" give geo:47.5,19.04?q= followed by the encoded
		// "47.5,19.04(ABC Label)" and &z=16, a map zoom level.
		Uri uri = Uri.parse(geo + "?q=" + Uri.encode(locationCoords + "(ABC Label)") + "&z=16");
		// The new-task flag is needed because the context passed in need not be an activity.
		context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	/**
	 * Posts one outgoing message as a form and files the server's reply through massageBaker
	 * without notifications.
	 */
	private static class SendPostMessageTask extends AsyncTask<Void, Void, String>{
		
		private ChatMassage massage;
		private String url;
		private String userid;
		private Context applicationContext;
		
		public SendPostMessageTask(Context applicationContext,ChatMassage massage,String url,String userid){
			this.applicationContext = applicationContext;
			this.massage = massage;
			this.url = url;
			this.userid = userid;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try{	
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				
				// The id, time and busy fields of the message are not sent.
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();  
				postParams.add(new BasicNameValuePair("sender", massage.sender));
				postParams.add(new BasicNameValuePair("recipient", massage.recipient));
				postParams.add(new BasicNameValuePair("message", massage.message));
				postParams.add(new BasicNameValuePair("icon", massage.icon));
				postParams.add(new BasicNameValuePair("lat", massage.lat));
				postParams.add(new BasicNameValuePair("lng", massage.lng));
				postParams.add(new BasicNameValuePair("newchat", massage.newchat));
				postParams.add(new BasicNameValuePair("meetpoint", massage.meetpoint));
				postParams.add(new BasicNameValuePair("meettime", massage.meettime));
				
				httpPost.setEntity(new UrlEncodedFormEntity(postParams));
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				
				JSONObject jObject;
				String strJson; 
				
				try {  
					strJson = getStringFromInputStream(inputStream);
					jObject = new JSONObject(strJson);		
					massageBaker(applicationContext,jObject,userid,true); //Let it bake the response !!
					 
				} 
				catch (JSONException e) {  
					e.printStackTrace();
					
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Asks the server for the messages of userid, sent as the sender field, and processes the
	 * reply as an incoming poll.
	 */
	private static class SendGetIncomingMessagesTask extends AsyncTask<Void, Void, String>{
	
		private String url;
		private String userid;
		private Context applicationContext;
		
		public SendGetIncomingMessagesTask(Context applicationContext,String url,String userid){
			this.applicationContext = applicationContext;
			this.url = url;
			this.userid = userid;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try{
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();  
				postParams.add(new BasicNameValuePair("sender",userid));
				
				httpPost.setEntity(new UrlEncodedFormEntity(postParams));
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				final InputStream inputStream = entity.getContent();

				JSONObject jObject;

				try {	
					String strJson = getStringFromInputStream(inputStream);
					
					jObject = new JSONObject(strJson);
					massageBaker(applicationContext,jObject,userid,false);
					
				} catch (JSONException e) {  
					e.printStackTrace();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	/**
	 * Reads the whole stream with the platform default charset; on an IOException it returns
	 * whatever was read before the failure.
	 */
	private static String getStringFromInputStream(InputStream is) {
	    BufferedReader br = null;
	    StringBuilder sb = new StringBuilder();

	    String line;
	    try {
	        br = new BufferedReader(new InputStreamReader(is));
	        // readLine drops line breaks, so the lines are joined with nothing between them: a
	        // reply of two lines, {"a":1 and }, comes back as {"a":1}.
	        while ((line = br.readLine()) != null) {
	            sb.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (br != null) {
	            try {
	                br.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * The Timer fires on its own background thread; the Handler created here passes each tick to
	 * the thread that called this method, the main thread when called from onCreate, and getUsers
	 * then hands the network work to an AsyncTask.
	 */
	private void startUsersTimer(){
		final Handler handler = new Handler();
		
		usersTimer = new Timer();
 
        TimerTask timerTaskGetOnlineUsers = new TimerTask() { 
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                        	try{
	                        	// The check runs on every tick, so a tick that falls inside a
	                        	// message batch is simply skipped until the next minute.
	                        	if(!pauseForUsersListening){
	                        		getUsers();
	                        	}
                        	}
                        	catch(JSONException e){
                        		Log.v(TAG, "timerTaskGetOnlineUsers JSONException: " + e.getMessage());
                        	}
                        } 
                        catch (Exception e) {}
                    }
                });
            }
        };
        
        usersTimer.schedule(timerTaskGetOnlineUsers, 0, 60 * 1000); //starts now, repeats every 60 seconds
	}
		
	/**
	 * Works like startUsersTimer but every 5 seconds; it is started only from the receiver's start
	 * branch.
	 */
	private void startMessagesTimer(){
		final Handler handler = new Handler();
		
		messagesTimer = new Timer();
		
		TimerTask timerTaskMessages = new TimerTask() { 
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                        	// A chat_userid of "0" means no user id has been assigned yet, so no
                        	// poll is sent.
                        	if(!DataManager.chat_userid.equals("0")){
                        		GetIncomingMessages(getApplicationContext(),DataManager.chat_userid);
                        	}
                        } 
                        catch (Exception e) {}
                    }
                });
            }
        };
         
        messagesTimer.schedule(timerTaskMessages, 0, 5 * 1000); //starts now, repeats every 5 seconds
	}
	
	/**
	 * Setting the field to null is what allows a later start broadcast to create a fresh timer.
	 */
	private void destroyMessagesTimer(){
		if(messagesTimer != null){
			Log.v(TAG, "timerTaskMessages canceled");
			messagesTimer.cancel();
			messagesTimer = null;
		}
	}
	
	/**
	 * A Timer cannot be rescheduled once cancelled, so the reference is dropped, and onDestroy may
	 * call this safely even when no timer is running.
	 */
	private void destroyUsersTimer(){
		if(usersTimer != null){
			Log.v(TAG, "timerTaskGetOnlineUsers canceled");
			usersTimer.cancel();
			usersTimer = null;
		}
	}
}
