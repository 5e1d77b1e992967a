/*
 * Builds the news list screen from NewsManager.NewsItems, using at most the first 30 items. For
 * each item it looks up DJ Facebook links across all styles, parses the date and wraps the item in
 * a ComponentNews. The rows are sorted newest first and added to the scroll layout. While adding
 * them it rebuilds NewsManager.TextNewsItems with only the TEXT items in display order, giving
 * each TEXT row its position in that list for the text viewer screen.
 */
package hu.alrovo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.component.ComponentNews;
import hu.alrovo.data.NewsManager;
import hu.alrovo.data.StylezManager;
import hu.alrovo.object.Enums;
import hu.alrovo.object.news.News;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.Style;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MusicKillersNewsActivity extends AlroVoBaseActivity {

	LinearLayout llsv;
	LinearLayout lin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_killers_news);
		llsv = (LinearLayout)findViewById(R.id.llSvScrollView);
		lin = (LinearLayout)findViewById(R.id.llMainMixPlayers);
		
		// Reset on every create, so the list holds only the TEXT items of this build, in the order
		// the viewer screen indexes them.
		NewsManager.TextNewsItems = new ArrayList<News>();
		List<ComponentNews> newsList = new ArrayList<ComponentNews>();
		
		if(NewsManager.NewsItems != null) {
			
			int listCount = NewsManager.NewsItems.size();
			
			if(listCount > 0) {
				for (int i = 0; i < listCount; i++) {
				
					// only the first 30 news are shown
					if(i == 30) break;
				
					News news = NewsManager.NewsItems.get(i);
					
					String djFbUrl = "";
					String djFbAndroidUrl = "";
					
					// Every DJ is checked, ignoring case. When several DJ Ids occur in the news DJ
					// value, the last matching DJ in style order with a non-empty link sets each
					// URL.
					for (Style s : StylezManager.Stylez.styles) {
						for (Dj dj : s.djs) {
							if(news.dj.value.toLowerCase().contains(dj.Id.value.toLowerCase())) {
								
								if(dj.facebookurl != null) {
									if(dj.facebookurl.value.length() > 0) {
										djFbUrl = dj.facebookurl.value;
									}
								}
								if(dj.facebookurlforandroid != null) {
									if(dj.facebookurlforandroid.value.length() > 0) {
										djFbAndroidUrl = dj.facebookurlforandroid.value;
									}
								}
							}
						}
					}
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
					// If the text is not in dotted year.month.day form, parsing fails and d keeps
					// the current time, so that item sorts as if it were posted now.
					Date d = new Date();
					try {
						d = sdf.parse(news.date.value);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					String videoLink = "";
					
					if(news.video != null) {
						videoLink = news.video.value;
					}
					
					ComponentNews newsComponent = new ComponentNews(
							this.getApplicationContext(), 
							this, 
							news.listimage.value, 
							news.title.value, 
							d, 
							djFbUrl,
							djFbAndroidUrl,
							videoLink,
							news.type,
							news);
					newsList.add(newsComponent);
				}
			}
		}
		
		if(newsList.size() > 0)
		{
			// Sorts ascending by date; the reverse below turns this into newest first.
			Collections.sort(newsList, new Comparator<ComponentNews>() {
				  @Override
				  public int compare(ComponentNews o1, ComponentNews o2) {
				      return o1.Date.compareTo(o2.Date);
				  }
			});
			
			Collections.reverse(newsList);
			
			// Counts only TEXT items, so each one's index points into TextNewsItems, not into
			// newsList.
			int textIndex = 0;
			for (ComponentNews newsComponent : newsList) {
				
				if(newsComponent.getNews().type.equals(Enums.NewsContentType.TEXT)) {
				 		newsComponent.setIndexInList(textIndex);
				 		NewsManager.TextNewsItems.add(newsComponent.getNews());
				 		textIndex++;
				}
				
				// Every row is added in sorted order, TEXT or not; only TEXT rows get an index.
				llsv.addView(newsComponent);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Sends the global back broadcast instead of calling super, so this screen is not finished
		// here.
		getApplicationContext().sendBroadcast(new Intent(MusicKillersActivity.BROADCAST_ON_GLOBAL_BACK_ACTION));
	}
}
