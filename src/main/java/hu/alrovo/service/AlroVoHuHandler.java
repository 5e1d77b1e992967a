/*
 * Polls for new program entries and starts song loading through SongsJSONParser. Creating the
 * handler schedules ParseJSON_musorNew on a background Timer thread. The first run comes after 1
 * second and later runs every 30 seconds. StartLoadSongs asks the parser for songs counted back
 * from Musornew.count, and Stop ends the polling.
 */
package hu.alrovo.service;

import android.content.Context;
import android.util.Log;

import hu.alrovo.object.Musornew;
import hu.alrovo.parser.SongsJSONParser;

import java.util.Timer;
import java.util.TimerTask;

public class AlroVoHuHandler
{	
	public static final String LOAD_SONGS_COMPLETTED = "load songs completted";
	
	public static final String NEW_SONG_AVAILABLE = "new songs available";
	
	Timer timerMusorNew = new Timer();
	
	TimerTask timerTaskMusorNew;
	
	public AlroVoHuHandler(final Context ApplicationContext)
	{		
		timerTaskMusorNew = new TimerTask() {
    	    @Override
    	    public void run() {
    	    	SongsJSONParser.ParseJSON_musorNew(ApplicationContext);
    	    }
    	};

        timerMusorNew.schedule(timerTaskMusorNew, 1000, 30000); 
	}
	
	public void StartLoadSongs(final Context ApplicationContext)
	{		
		int recordCount = Integer.valueOf(Musornew.count);
		
		switch(recordCount)
		{
		case 0:
			// Do nothing.
			break;
		case 1:
			// Do nothing.
			break;
		case 2:
			// Do nothing.
			break;
		case 3:
			// Do nothing.
			break;
		// Counts of 0 to 3 are passed on unchanged. From 4 upward the start index is four less;
		// for example, a count of 10 gives "6".
		default:
			// Start loading four records before the end.
			recordCount = recordCount - 4;
			break;
		}
		
		SongsJSONParser.ParseJSON_songs(ApplicationContext, String.valueOf(recordCount) , Musornew.count);
	}
	
	public void Stop()
	{
		if(timerTaskMusorNew != null)
		{
			Log.v("WebapplicationHandler timerTaskMusorNew", "timerTaskMusorNew canceled");
			timerTaskMusorNew.cancel();
			
			// A cancelled Timer cannot schedule again, and the task is only scheduled in the
			// constructor, so polling resumes only with a new handler.
			timerMusorNew.cancel();			
		}
	}
}
