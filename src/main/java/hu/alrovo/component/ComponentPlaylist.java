/*
 * Builds one playlist row. It inflates a layout into itself, fills a date line and a title in a
 * font loaded from the app assets, and marks the row as playing when the current time falls inside
 * its start–end range. The touch listener reads the same isPlayed flag to restore the right
 * colours after a press.
 */
package hu.alrovo.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alrovo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ComponentPlaylist extends LinearLayout {


    /**
     * The constructor sets this once from the clock; nothing in this class recomputes it as time
     * passes.
     */
    public boolean isPlayed = false;
    final LinearLayout llContent;
    TextView tvPlaylistDate;
    TextView tvPlaylistTitle;

    public ComponentPlaylist(Context context, String otitle, Calendar startCal, Calendar endCal) {

        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);

        this.setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views to this row, so the findViewById calls below
        // can find them.
        li.inflate(R.layout.comp_playlist_item, this, true);

        llContent = (LinearLayout) findViewById(R.id.llContent);
        llContent.setClickable(true);
        // The listener reads the text views assigned further down. This works because it only runs
        // on touch, after the constructor has finished.
        llContent.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

                    //state_pressed
                    llContent.setBackgroundColor(getResources().getColor(R.color.MKYellowSelectColor));
                    tvPlaylistTitle.setTextColor(getResources().getColor(R.color.black));
                    tvPlaylistDate.setTextColor(getResources().getColor(R.color.black));
                }
                else {
                    //state_default
                    llContent.setBackgroundColor(getResources().getColor(R.color.black));

                    if (isPlayed) {
                        tvPlaylistTitle.setTextColor(getResources().getColor(R.color.MKYellowSelectColor));
                        tvPlaylistDate.setTextColor(getResources().getColor(R.color.MKYellowSelectColor));
                    }
                    else {
                        tvPlaylistTitle.setTextColor(getResources().getColor(R.color.white));
                        tvPlaylistDate.setTextColor(getResources().getColor(R.color.white));
                    }
                }

                // Returning false leaves the event unconsumed, so the clickable view's own touch
                // handling still runs.
                return false;
            }
        });

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/myriadpro-regular.otf");

        tvPlaylistDate = (TextView) findViewById(R.id.tvPlaylistDate);
        tvPlaylistTitle = (TextView) findViewById(R.id.tvPlaylistTitle);

        tvPlaylistDate.setTypeface(font);
        tvPlaylistTitle.setTypeface(font);


        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");

        String s_startDate = "";
        String s_endDate = "";

        Date startDate = (startCal.getTime());

        // Produces month name, two-digit day, weekday name and start time in the default locale,
        // ending e.g. "- 14:00 - 16:00" after the end time is added. A long is accepted because
        // DateFormat.format treats a Number as milliseconds.
        s_startDate = monthFormat.format(startDate.getTime()) + " " + dateFormat.format(startDate.getTime()) + " " + dayFormat.format(startDate.getTime()) + " - " + timeFormat.format(startDate.getTime());
        s_endDate = timeFormat.format(endCal.getTime());

        tvPlaylistDate.setText(s_startDate + " - " + s_endDate);
        tvPlaylistTitle.setText(otitle);


        Date now = new Date();

        long startTime = startCal.getTime().getTime();
        long endTime = endCal.getTime().getTime();
        long curent_time = now.getTime();

        // The range is half-open, so at exactly the end millisecond the row no longer counts as
        // playing.
        if (curent_time >= startTime && curent_time < endTime) {
            isPlayed = true;
        }

        // Only the playing colour is set here. Otherwise the layout's colours stay until a touch
        // release sets white.
        if (isPlayed) {
            tvPlaylistDate.setTextColor(getResources().getColor(R.color.MKYellowSelectColor));
            tvPlaylistTitle.setTextColor(getResources().getColor(R.color.MKYellowSelectColor));
        }
    }
}
