/*
 * Shows the schedule of the selected stream's playlist for the current broadcast day. A receiver
 * registered in onCreate rebuilds the rows on REFRESH_PLAYLIST and removes them on CLEAR_PLAYLIST;
 * it is unregistered in onDestroy. addToView reads the cached playlist file and derives a
 * start-to-finish window from the stream's restart time. It then walks the playlist cyclically,
 * adding one ComponentPlaylist row per item with start and end times chained, until an item ends
 * after the finish time. Afterwards it scrolls to the played row.
 */
package hu.alrovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.component.ComponentPlaylist;
import hu.alrovo.data.StreamManager;
import hu.alrovo.data.StylezManager;
import hu.alrovo.object.MusicKillersPlaylistItem;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.Style;
import hu.alrovo.parser.StreamsXMLParser;
import hu.alrovo.parser.m3uParser;
import hu.alrovo.util.FilesUtil;
import hu.alrovo.util.ViewHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MusicKillersPlaylistActivity extends AlroVoBaseActivity {

	// _____ GLOBAL CONSTANT VARIABLES ____________________________________________________________

	public static final String CLEAR_PLAYLIST = "hu.alrovo clear playlist";
	/**
	 * Broadcast actions this screen listens for; the filter in onCreate registers both.
	 */
	public static final String REFRESH_PLAYLIST = "hu.alrovo refresh playlist";
	
	// _____ GLOBAL OBJECTS ___________________________________________________________________________

	LinearLayout llsv;
	BroadcastReceiver onBroadcast;
	/**
	 * A null startCalendar makes addToView compute a fresh window. While rows are built it moves
	 * to each item's end, and it is reset to null afterwards.
	 */
	Calendar startCalendar = null;
	Calendar finishCalendar = null;
	
	ScrollView sv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_killers_playlist);
		llsv = (LinearLayout)findViewById(R.id.llSvScrollView);
		sv = (ScrollView)findViewById(R.id.svScrollView);
		
		onBroadcast = new BroadcastReceiver() {
			 
			   @Override
			   public void onReceive(Context context, Intent intent) {

				   if(intent.getAction().equals(REFRESH_PLAYLIST)) {
					   AddListToView();
				   } else {
					   if (intent.getAction().equals(CLEAR_PLAYLIST)) {
						   ClearListView();
					   }
				   }
			   }
		  };
		  
		  IntentFilter intentFilter = new IntentFilter();
		  intentFilter.addAction(REFRESH_PLAYLIST);
		  intentFilter.addAction(CLEAR_PLAYLIST);
		  
		  registerReceiver(onBroadcast, intentFilter);
	}

	private void ClearListView() {
		llsv.removeAllViews();
		llsv.invalidate();
	}
	
	/**
	 * Cleared when an item ends after finishCalendar, which stops the row-building loop.
	 */
	boolean loop = true;
	
	public void AddListToView() {
		
		// Clearing both calendars forces a new window based on the current time. Existing rows are
		// not removed here.
		startCalendar = null;
		finishCalendar = null;
		
		loop = true;
		addToView();
	}
	
	private void addToView()
	{
	 File fileInCache = FilesUtil.GetPlaylistFIleFromStorage(
				getApplicationContext(),
				StreamsXMLParser.GetPlaylistFilename(StreamManager.SelectedMusicKillersStream.playlist));
	 
	 Calendar currentDate = Calendar.getInstance();
	 
	 if(fileInCache != null) {
		
		// Nothing is built when the cached file is missing or parsing returns false.
		if(m3uParser.ParsePlaylist(fileInCache)) {
			
			int streamRestartHour = 0;
			int streamRestartMinute = 0;
			
			if(startCalendar == null) {
				// SET FIRST ITEM DATE WITH THE RESTART TIME AND MINUTE AND SUBSTRACT DAYS
				String[] splittedStartTime = StreamManager.SelectedMusicKillersStream.restartat.split(":");
				streamRestartHour = Integer.parseInt(splittedStartTime[0]);
				streamRestartMinute = Integer.parseInt(splittedStartTime[1]);
				
				Date now = new Date();
				
				int substrack = 0;
				int add = 0;
				
				// With restart at 6: at 03:10 the window runs from yesterday 06:00 to today 06:00,
				// and at 10:00 from today 06:00 to tomorrow 06:00. A day of 0 or 32 rolls into the
				// next month, because GregorianCalendar is lenient by default.
				if(now.getHours() < streamRestartHour) {
					substrack = 1;
				}
				else {
					add = 1;
				}
				
				startCalendar = new GregorianCalendar(
						now.getYear() + 1900,
						currentDate.get(Calendar.MONTH),
		                currentDate.get(Calendar.DAY_OF_MONTH) - substrack,
		                streamRestartHour,
		                streamRestartMinute);
				
				finishCalendar = new GregorianCalendar(
						now.getYear() + 1900,
						currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH) + add,
						streamRestartHour,
						streamRestartMinute);
			}
			
			int playlistCount = StreamManager.SelectedMusicKillersStreamPlaylist.size();
			
			// walk the playlist cyclically until an item ends after the finish time
			int i = 0;
			do {
			
				MusicKillersPlaylistItem item = StreamManager.SelectedMusicKillersStreamPlaylist.get(i);
				
				// Copies the running start only to the minute, so seconds added to the previous
				// item are dropped before this item's length is added.
				Calendar itemEndCalendar = new GregorianCalendar(
						startCalendar.get(Calendar.YEAR),
						startCalendar.get(Calendar.MONTH),
		                startCalendar.get(Calendar.DAY_OF_MONTH),
		                startCalendar.get(Calendar.HOUR_OF_DAY),
		                startCalendar.get(Calendar.MINUTE));
				
				// FullTitle is split at "-" into DJ [0], title [1], date in parentheses [2] and
				// length [3]. A length of "62_30" adds 62 minutes and 30 seconds.
				String[] param = item.FullTitle.split("-");
				String[] startTime = param[3].trim().split("_");
				
				int min = Integer.valueOf(startTime[0]);
				int sec = Integer.valueOf(startTime[1]);
				
				itemEndCalendar.add(Calendar.MINUTE, min);
				itemEndCalendar.add(Calendar.SECOND, sec);
				
				String splittedDate = param[2].trim();
				String[] splittedDateItems = splittedDate.split("_");
				
				// Only the "(" on the first date piece and the ")" on the last are stripped.
				for (int d = 0; d < 3; d++) {
					if(d == 0) {
						splittedDateItems[0] = splittedDateItems[0].replace("(", "");
					}
					else {
						if(d == 2) {
							splittedDateItems[2] = splittedDateItems[2].replace(")", "");
						}
					}
				}
				
				Calendar itemCal = new GregorianCalendar();
				itemCal.set(Calendar.YEAR, Integer.parseInt(splittedDateItems[0]));
				itemCal.set(Calendar.MONTH, Integer.parseInt(splittedDateItems[1]) - 1);
				itemCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splittedDateItems[2]));
				itemCal.set(Calendar.HOUR_OF_DAY,0);
				// Only the date is displayed, so the time fields set here do not show.
				itemCal.set(Calendar.MINUTE, 1);
				
				SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE");
				SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yy");
				
		        // Dashes become apostrophes, then the weekday name is added in the default locale.
		        String calendarDate = sdf2.format(itemCal.getTime()).replace("-", "'") + " " + sdf1.format(itemCal.getTime());
		        String dj = param[0];
		        
		        // Keeps the raw DJ text when no Id is contained in it. The match is case-sensitive
		        // here, and the last match wins.
		        for (Style s : StylezManager.Stylez.styles) {
					for (Dj dji : s.djs) {
						if(param[0].contains(dji.Id.value)) {
							dj = dji.name.value;
						}
					}
				}
		        
				String title = dj.toUpperCase() + " - " + param[1] + " (" + calendarDate +")";
				
				long fDate = finishCalendar.getTime().getTime();
				long nDate = itemEndCalendar.getTime().getTime();
				
				// The item that crosses the finish time is still added, but its end hour and
				// minute are set to the restart time.
				if(nDate > fDate) {
					
					loop = false;
					
					itemEndCalendar.set(Calendar.HOUR_OF_DAY, streamRestartHour);
					itemEndCalendar.set(Calendar.MINUTE, streamRestartMinute);
				}
			
				ComponentPlaylist compli = new ComponentPlaylist(
						getApplicationContext(),
						title,
						startCalendar,
						itemEndCalendar);
				
				// The next item starts at this end. A new end calendar is made each pass, so the
				// row just built keeps its own times.
				startCalendar = itemEndCalendar;
				
				llsv.addView(compli);
				
				i++;
				
				// Wraps back to the first item so the playlist repeats until the window is filled.
				if(i > playlistCount-1) {
					i = 0;
				}
			} while (loop);
			
			
			// Runs on the first layout pass after the rows are added, then removes itself, so later
			// passes leave the user's scrolling alone. It scrolls the played item to about half a
			// row height below the top.
			llsv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					
					int h =  0;
					
					// h is the first row's bottom, used as a row height; if several rows are
					// played, the last one decides the scroll.
					for (int i = 0; i < llsv.getChildCount(); i++) {
						
						if(i == 0) {
							 h = ViewHelper.getRelativeBottom(llsv.getChildAt(i));
						 }
						
						ComponentPlaylist tmp = (ComponentPlaylist)llsv.getChildAt(i);
						if(tmp.isPlayed) {
							int addH = ViewHelper.getRelativeTop(tmp);
							sv.smoothScrollTo(0, 0);
							sv.smoothScrollTo(0, addH - h/2);
						}
					 }
					llsv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});

			// Makes the next refresh compute a new window.
			startCalendar = null;
		}
	 }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(onBroadcast);
	}

	@Override
	public void onBackPressed() {
		// Hands the back action to the global broadcast instead of finishing this screen.
		getApplicationContext().sendBroadcast(new Intent(MusicKillersActivity.BROADCAST_ON_GLOBAL_BACK_ACTION));
	}
}
