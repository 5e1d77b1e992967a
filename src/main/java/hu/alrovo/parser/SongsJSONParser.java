/*
 * Fetches song data over HTTP without blocking and reports through broadcasts. ParseJSON_musorNew
 * stores the reply's count, updated and new fields in Musornew and broadcasts when count has
 * changed. ParseJSON_songs asks for a number of items, each an HTML fragment, and rebuilds
 * GlobalLastSongs' two lists in place. It pulls time, artist, title and image links out of each
 * fragment with regexes, then broadcasts if any song was built. Both methods return at once; all
 * work happens in the success callback.
 */
package hu.alrovo.parser;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import hu.alrovo.global.GlobalLastSongs;
import hu.alrovo.object.Musornew;
import hu.alrovo.object.Song;
import hu.alrovo.object.SongsReturn;
import hu.alrovo.service.URLs;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SongsJSONParser {
		
	/**
	 * On success, the reply must be a JSON object with count, updated and new; a missing key
	 * throws after earlier fields were already written, and the error is printed.
	 */
	public static void ParseJSON_musorNew( final Context ApplicationContext)
	 {	
		   			   
		 AsyncHttpClient client = new AsyncHttpClient();  
		 client.get("http://mobile.radio.example/musornew.html",  new AsyncHttpResponseHandler() {				
					@Override
					public void onSuccess(String response)
					{
						try 
						{										
							JSONObject jsonObjectResponse = (JSONObject) new JSONTokener(response).nextValue();        			
	                		if (jsonObjectResponse != null) 
	                		{          				   
	  
	                			boolean isNewSongs = true;
	  
	                			// On the first call count is null, so it always broadcasts.
	                			// Example: stored 12 and reply 13 give true; stored 12 and reply
	                			// 12 give false.
	                			if (Musornew.count!=null) isNewSongs = !Musornew.count.equalsIgnoreCase(jsonObjectResponse.getString("count"));
	                				                				                				                			
	                			// Written before the broadcast, so any receiver already sees the
	                			// new values.
	                			Musornew.count = jsonObjectResponse.getString("count");
	                			Musornew.updated = jsonObjectResponse.getString("updated");
	                			Musornew.new_ = jsonObjectResponse.getString("new");	        			
	        			
	                			if ( isNewSongs )
	                			{        				
	                				// Receivers must register this exact action text to get it.
	                				Intent i = new Intent("new songs available");
	                				ApplicationContext.sendBroadcast(i);        				
	                			}      
	                		}
		                					                						 
						} catch (Exception e) 
						{
							e.printStackTrace();
						} 										                         		
				}
			});	  						   			   
		
	 }
	
	 /**
	  * count must be a decimal integer string, or Integer.parseInt throws here in the caller
	  * before any request; it sets how many items are asked for, starting at zero.
	  */
	 public static void ParseJSON_songs(final Context ApplicationContext,String source, final String count)
	 {	
		   			   
		 AsyncHttpClient client = new AsyncHttpClient();  
		 client.get(URLs.GetUrlForSongAPI(0,Integer.parseInt(count)),  new AsyncHttpResponseHandler() {			
					@Override
					public void onSuccess(String response)
					{
						try 
						{														
							JSONObject jsonObjectResponse = (JSONObject) new JSONTokener(response).nextValue();        			
	                		if (jsonObjectResponse!=null) 
	                		{          				   
	                			
	                			// A missing items key throws and is caught below, so both lists
	                			// stay as they were.
	                			JSONArray jsonArrayItems = jsonObjectResponse.getJSONArray("items");        				                							

	                			if (jsonArrayItems!=null)
	                			{ 
	                				// An empty array keeps the previous lists and sends no
	                				// broadcast.
	                				if (jsonArrayItems.length()>0)
	                				{
	                			   
	                					// Both lists are made on first use, then cleared and
	                					// refilled in place; a failure midway leaves them partly
	                					// filled.
	                					if (GlobalLastSongs.songsHTMLTempList==null) GlobalLastSongs.songsHTMLTempList = new ArrayList<SongsReturn>();
	                					GlobalLastSongs.songsHTMLTempList.clear();
	                			    	
	                					for (int i = 0, l = jsonArrayItems.length(); i < l; i++) {
	                			    		
	                						SongsReturn sr = new SongsReturn();
	        			            		// Each item must be a string; any other type throws
	        			            		// ClassCastException and ends the whole update.
	        			            		sr.HTML = (String) jsonArrayItems.get(i); 
	        			            		
	        			            		// Empty fragments are dropped, so they never become
	        			            		// songs.
	        			            		if ( sr.HTML!=null && !sr.HTML.equals("") ) GlobalLastSongs.songsHTMLTempList.add( sr );
	                					}
	                					
	                					if ( GlobalLastSongs.lastSongsList==null ) GlobalLastSongs.lastSongsList = new ArrayList<Song>();	        					
	        					    	GlobalLastSongs.lastSongsList.clear();
	        				    		
	        					    	for (SongsReturn songReturn : GlobalLastSongs.songsHTMLTempList)
									    {	
	        					    		String HTMLString = songReturn.HTML;
	        					    		
	        							    if ( HTMLString.length()>0 )
	        							    {
													Song song = new Song(); 
													
													// Each (.*?) stops at the first closing div or
													// quote, and since . skips line breaks, a value
													// split across lines is not matched.
													Pattern timePattern = Pattern.compile("<div class=\"time\">(.*?)</div>");
													Pattern artistPattern = Pattern.compile("<div class=\"artist\">(.*?)</div>");
													Pattern songPattern = Pattern.compile("<div class=\"song\">(.*?)</div>");
													Pattern srcPattern = Pattern.compile("src=\"(.*?)\"");

													// Each while loop below keeps the last match, so
													// with two time divs the second one's text is
													// stored; a field with no match is left unset.
													Matcher timeMatcher = timePattern.matcher( HTMLString );
													Matcher artistMatcher = artistPattern.matcher( HTMLString );
													Matcher songMatcher = songPattern.matcher( HTMLString );
													Matcher srcMatcher = srcPattern.matcher( HTMLString );
												
													while ( timeMatcher.find() ) song.Time = timeMatcher.group(1);
													while ( artistMatcher.find() ) song.Artist = artistMatcher.group(1);
													while ( songMatcher.find() ) song.Title = songMatcher.group(1);
													// Every src is visited and overwrites both image
													// fields, so the last one decides. For example,
													// .../now-playing-small/x.jpg also gives
													// .../now-playing-big/x.jpg, and the reverse. With
													// no src at all, the image fields stay unset.
													while ( srcMatcher.find() )
													{
														String imageUrl = srcMatcher.group(1);
														
														if ( imageUrl.contains("now-playing-small") )
														{
															song.Image_small = imageUrl;
															song.Image_big = srcMatcher.group(1).replace("now-playing-small", "now-playing-big");
															continue;
														}
														
														if ( imageUrl.contains("now-playing-big") )
														{
															song.Image_small = srcMatcher.group(1).replace("now-playing-big", "now-playing-small");
															song.Image_big = imageUrl;
															continue;
														}																											
														
														//nem tartalmaz egyik textet se, ezért a default képet kell legenerálni
														song.Image_small = "http://mobile.radio.example/sites/all/themes/fm/images/korong-kicsi.jpg";
														song.Image_big = "http://mobile.radio.example/sites/all/themes/fm/images/korong-nagy.jpg";
								
													}																																																				
								
													// Added even when nothing matched, giving a Song
													// whose fields are all unset.
													GlobalLastSongs.lastSongsList.add(song);									
								
									    		}     														    
									    }        				    	  
        						    	
	        				    // Sent only when at least one song was built; both lists are
	        				    // already refilled by then.
	        				    if ( GlobalLastSongs.lastSongsList.size()>0 )
	        					{
	        						// Receivers must register this exact action text, spelled as
	        						// it is, to get it.
	        						Intent i = new Intent("load songs completted");
	        						ApplicationContext.sendBroadcast(i);
	        					}
	                				}
	        			}
	                		}
								                         		
						} catch (Exception e) 
						{
							// Errors are only printed; the lists keep whatever was written before
							// the failure.
							e.printStackTrace();
						} 										                         		
				}
			});  			   			           
		
	 }
}
