/*
 * Fetches each new-mix page listed by NewmixManager, scrapes mix entries out of the HTML with
 * regular expressions, and shows one ComponentMixPlayer per mix once every page has been parsed.
 * onCreate starts one asynchronous GET per page and a repeating tick broadcast; each successful
 * answer goes through parsingResponse, which appends to the shared StreamManager.MusicKillersMixes
 * list and counts the page. When the count reaches the number of pages, addPlayersToView sorts the
 * list, matches each mix to a DJ by the id at the start of its file name and adds the players.
 */
package hu.alrovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.component.ComponentMixPlayer;
import hu.alrovo.data.NewmixManager;
import hu.alrovo.data.StreamManager;
import hu.alrovo.data.StylezManager;
import hu.alrovo.object.Enums;
import hu.alrovo.object.MusicKillersMixItem;
import hu.alrovo.object.newmix.Mixpage;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.Style;
import hu.alrovo.util.FilesUtil;
import hu.alrovo.util.TimersHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicKillersMixesActivity extends AlroVoBaseActivity {

    /**
     * Pages parsed so far; only successful responses raise it, so players appear only after every
     * page has loaded.
     */
    int processedMixCount = 0;
    LinearLayout lin, llsv;

    private Handler handlerTimeCounter = new Handler();
    private final ArrayList<AsyncHttpResponseHandler> pageHandlers = new ArrayList<>();
    private Runnable handlerTimeCounterRunable = new Runnable() {
        public void run() {
            // Re-posts itself every MIX_AVAILABLE_TIMER_REFRESH_PERIOD until onDestroy removes it,
            // sending a timer tick broadcast each time.
            sendBroadcast(new Intent(ComponentMixPlayer.BROADCAST_TIMER_TICK));
            handlerTimeCounter.postDelayed(this, TimersHelper.MIX_AVAILABLE_TIMER_REFRESH_PERIOD);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no pages there is nothing to fetch: the activity shows a toast and returns before
        // setting any layout or starting the timer.
        if (NewmixManager.Newmixpages == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.noAvailableMixes), Toast.LENGTH_LONG).show();
            return;
        }

        if (NewmixManager.Newmixpages.size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.noAvailableMixes), Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(R.layout.activity_music_killers_mixes);

        StreamManager.SelectedMusicKillersPlayerId = -1;

        lin = (LinearLayout) findViewById(R.id.llMainMixPlayers);
        llsv = (LinearLayout) findViewById(R.id.llSvScrollView);

        // Recreated before any request starts, so every answer appends to this instance's fresh
        // list.
        StreamManager.MusicKillersMixes = new ArrayList<>();

        final AsyncHttpClient client = new AsyncHttpClient();

        for (int i = 0; i < NewmixManager.Newmixpages.size(); i++) {
            final Mixpage selectedMixPage = NewmixManager.Newmixpages.get(i);
            AsyncHttpResponseHandler pageHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(final String response) {
                    parsingResponse(response, selectedMixPage.url.value, Enums.GetStylezNameFromEnum(selectedMixPage.name));
                }
            };
            // The library keeps its handler only weakly: held here, it is not collected before its answer.
            pageHandlers.add(pageHandler);
            client.get(selectedMixPage.url.value, pageHandler);
        }

        handlerTimeCounter.postDelayed(handlerTimeCounterRunable, 0);
    }

    private void addPlayersToView() {

        // Newest available mixes first
        Collections.sort(StreamManager.MusicKillersMixes, new Comparator<MusicKillersMixItem>() {
            @Override
            public int compare(MusicKillersMixItem mix1, MusicKillersMixItem mix2) {
                if (mix1.AvailableTimeStamp < mix2.AvailableTimeStamp) {
                    return +1;
                }
                if (mix1.AvailableTimeStamp > mix2.AvailableTimeStamp) {
                    return -1;
                }
                return 0;
            }
        });

        int counter = 0;

        for (MusicKillersMixItem item : StreamManager.MusicKillersMixes) {
            // Mixes with a zero timestamp get no player, and counter rises only for added players,
            // so their indexes run 0, 1, 2 without gaps.
            if (item.AvailableTimeStamp == 0) {
                continue;
            }

            String mp3Title = FilesUtil.GetMp3TrackNameFromPath(item.MixURL);
            String[] splittedMp3Title = mp3Title.split("-");

            Dj myDj = null;

            // The file name starts with the DJ id; keep the first matching DJ
            for (Style s : StylezManager.Stylez.styles) {
                for (Dj dj : s.djs) {
                    // Example: a title "5 - Live set" splits to "5 ", trims to "5" and is padded
                    // to "05"; "%2012" loses the %20 and stays "12". A title with no hyphen uses
                    // the whole title.
                    String fileDjName = splittedMp3Title[0];
                    fileDjName = fileDjName.trim();
                    fileDjName = fileDjName.replace("%20", "");
                    fileDjName = fileDjName.trim();

                    if (fileDjName.length() == 1) {
                        fileDjName = "0" + fileDjName;
                    }
                    if (dj.Id.value.equals(fileDjName)) {
                        // Only the first DJ with a matching id, in style order, is kept; with no
                        // match myDj stays null.
                        if (myDj == null) {
                            myDj = dj;
                        }
                    }
                }
            }

            llsv.addView(new ComponentMixPlayer(counter++, getApplicationContext(), this, item.MixURL, item.ImageURL, item.Title, item.AlternativeTitle, item.AvailableTimeStamp, item.Style, myDj));
        }

    }

    private void parsingResponse(String response, String url, String style) {

        // Each pattern's (.*?) takes the shortest text up to its end marker, and . does not match
        // line breaks, so each field must sit on one line with its delimiters.
        Pattern title = Pattern.compile("<div class=\"title\">(.*?)<div style=\"text-align:right");
        Pattern alternativeTitle = Pattern.compile("<div class=\"subtitle\" style=\"position:relative; top:-1em;\">(.*?)<");
        Pattern imageURL = Pattern.compile("<img src=\"http://mobile.station.example/sites/default/files/styles/zenei-stilus-tartalom/public/(.*?)\"");
        Pattern mixAvailableTimer = Pattern.compile("timer.',(.*?);");
        Pattern mixURL = Pattern.compile("/div><a href=\"(.*?)\" class=\"player\"  style=\"display: block");

        Matcher mTitle = title.matcher(response);
        Matcher mAlternativeTitle = alternativeTitle.matcher(response);
        Matcher mImageURL = imageURL.matcher(response);
        Matcher mMixAvailableTimer = mixAvailableTimer.matcher(response);
        Matcher mMixURL = mixURL.matcher(response);

        // The matchers advance independently: the nth title is paired with the nth match of every
        // other pattern, and a field whose pattern has no further match is left unset.
        while (mTitle.find()) {
            MusicKillersMixItem newMix = new MusicKillersMixItem();

            newMix.Title = mTitle.group(1);

            if (mAlternativeTitle.find()) {
                newMix.AlternativeTitle = mAlternativeTitle.group(1);
            }

            if (mImageURL.find()) {
                newMix.ImageURL = "http://mobile.station.example/sites/default/files/styles/zenei-stilus-tartalom/public/" + mImageURL.group(1);
            }

            if (mMixAvailableTimer.find()) {
                String timeString = mMixAvailableTimer.group(1);
                // Drops the last character of the capture before parsing, so 3600x gives 3600; an
                // empty capture or a non-numeric rest throws.
                newMix.AvailableTimeStamp = Integer.parseInt(timeString.substring(0, timeString.length() - 1));
            }

            if (mMixURL.find()) {
                newMix.MixURL = "http://mobile.station.example" + mMixURL.group(1);
            }

            newMix.Style = style;

            StreamManager.MusicKillersMixes.add(newMix);
        }

        // Counted after the page's mixes are added, so the last page to answer triggers
        // addPlayersToView with the list complete.
        processedMixCount++;
        if (NewmixManager.Newmixpages.size() == processedMixCount) {
            addPlayersToView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerTimeCounter.removeCallbacks(handlerTimeCounterRunable);
    }

    @Override
    public void onBackPressed() {
        // Back is not passed to super, so it only sends the global back broadcast.
        getApplicationContext().sendBroadcast(new Intent(MusicKillersActivity.BROADCAST_ON_GLOBAL_BACK_ACTION));
    }
}
