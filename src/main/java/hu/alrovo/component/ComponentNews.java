/*
 * Builds one news list row from an image URL, title, date and optional Facebook link, and opens
 * the item when it is tapped. Pressing or dragging over the row or its image highlights the row
 * yellow with black text, and lifting the finger restores it, then plays a VIDEO item or starts
 * the text viewer for a TEXT item at getIndexInList(). The Facebook icon has its own press tint
 * and opens the link through IntentOpener on release. The content type is stored through a setter
 * before the switch and touch handler read it.
 */
package hu.alrovo.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.MusicKillersNewsTextViewerActivity;
import hu.alrovo.R;
import hu.alrovo.object.Enums;
import hu.alrovo.object.news.News;
import hu.alrovo.util.ColorFilter;
import hu.alrovo.util.IntentOpener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComponentNews extends LinearLayout {
    /**
     * Public so code outside the row can read the item's date directly.
     */
    public Date Date;
    final SmartImageView ivNewsImage;
    final TextView tvNewsDate;
    final TextView tvNewsTitle;
    final LinearLayout llContent;
    String videoURL;
    ImageView ivContentIcon;
    Context activityContext = null;
    ImageView ivContentFacebook;
    Context applicationContext = null;

    /**
     * Sent as the "selectedIndex" extra to the text viewer; it stays 0 until setIndexInList is
     * called.
     */
    private int indexInList = 0;

    public ComponentNews(Context applicationContext, final Context ActivityContext, final String imageURL,
            final String strTitle, Date date, final String FacebookURL, final String FacebookURLForAndroid,
            String videoURL, Enums.NewsContentType contentType, News news) {
        super(applicationContext);
        this.setContentType(contentType);
        this.videoURL = videoURL;

        this.activityContext = ActivityContext;
        this.applicationContext = applicationContext;
        Date = date;
        this.setNews(news);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.comp_news_item, this, true);

        ivNewsImage = (SmartImageView) findViewById(R.id.ivNewsImage);
        tvNewsDate = (TextView) findViewById(R.id.tvNewsDate);
        tvNewsTitle = (TextView) findViewById(R.id.tvNewsTitle);
        ivContentFacebook = (ImageView) findViewById(R.id.ivContentFacebook);
        ivContentIcon = (ImageView) findViewById(R.id.ivContentIcon);
        llContent = (LinearLayout) findViewById(R.id.llContent);

        Typeface typeFace = Typeface.createFromAsset(applicationContext.getAssets(),
                "fonts/myriadpro-regular.otf");
        tvNewsDate.setTypeface(typeFace);
        tvNewsTitle.setTypeface(typeFace);

        ivNewsImage.setImageUrl(imageURL);

        // Only an exactly empty Facebook URL hides the icon; any other value keeps it shown and
        // tappable.
        if (FacebookURL.equals("")) {
            ivContentFacebook.setVisibility(View.GONE);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        tvNewsDate.setText(simpleDateFormat.format(date));
        tvNewsTitle.setText(strTitle.toUpperCase());

        // The switch has no default, so any other content type keeps the icon from the layout.
        switch (contentType) {
        case VIDEO:
            ivContentIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.mk_news_video));
            break;
        case TEXT:
            ivContentIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.mk_news_text));
            break;

        }

        final OnTouchListener onTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // The non-short-circuit | evaluates both sides, with the same result as ||: a
                // press or a drag keeps the row highlighted.
                if ((event.getAction() == MotionEvent.ACTION_DOWN | event.getAction() == MotionEvent.ACTION_MOVE)) {

                    // If the image view has no drawable yet, the NullPointerException is swallowed
                    // and the rest of the highlight still applies.
                    try {
                        ivNewsImage.getDrawable().setColorFilter(ColorFilter.MKItemModeColor, ColorFilter.mode);
                    } catch (Exception e) {
                    }

                    llContent.setBackgroundColor(getResources().getColor(R.color.MKYellowSelectColor));
                    tvNewsTitle.setTextColor(getResources().getColor(R.color.black));
                    tvNewsDate.setTextColor(getResources().getColor(R.color.black));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearSelection();
                    switch (getContentType()) {
                    case VIDEO:
                        IntentOpener.OpenVideoIntent(applicationContext, videoURL);
                        break;
                    case TEXT:
                        Intent intent = new Intent(activityContext, MusicKillersNewsTextViewerActivity.class);
                        // The activity is started from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK; NO_HISTORY keeps the viewer off the back stack
                        // once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("selectedIndex", getIndexInList());
                        applicationContext.startActivity(intent);
                        break;
                    }
                } else {
                    // Any other action, such as a cancel, only clears the highlight and opens
                    // nothing.
                    clearSelection();
                }
                // Returning true consumes every event, so no click or long-click listener on these
                // views is reached.
                return true;
            }
        };

        // One listener serves both the text area and the image, so a touch on either highlights
        // and opens the same item.
        llContent.setOnTouchListener(onTouchListener);
        ivNewsImage.setOnTouchListener(onTouchListener);

        ivContentFacebook.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_DOWN | event.getAction() == MotionEvent.ACTION_MOVE)) {

                    // Tints the Facebook icon while it is pressed; the tint is cleared only on
                    // ACTION_UP, just before the link opens.
                    ivContentFacebook.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ivContentFacebook.getDrawable().clearColorFilter();
                    IntentOpener.OpenFacebookIntent(applicationContext, FacebookURL, FacebookURLForAndroid);
                }
                return true;
            }
        });

    }

    /**
     * Undoes the highlight with the row's idle black background and white text.
     */
    private void clearSelection() {

        llContent.setBackgroundColor(getResources().getColor(R.color.black));
        tvNewsTitle.setTextColor(getResources().getColor(R.color.white));
        tvNewsDate.setTextColor(getResources().getColor(R.color.white));
        try {

            ivNewsImage.getDrawable().clearColorFilter();
        } catch (Exception e) {
        }
    }

    public int getIndexInList() {
        return indexInList;
    }

    public void setIndexInList(int indexInList) {
        this.indexInList = indexInList;
    }

    public Enums.NewsContentType getContentType() {
        return contentType;
    }

    /**
     * Package-private, so only code in this package can change the type after construction.
     */
    void setContentType(Enums.NewsContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * Declared after the constructor yet safe: it has no initializer, so the value set during
     * construction stays.
     */
    private Enums.NewsContentType contentType;

    private News News;

    public News getNews() {
        return News;
    }

    private void setNews(News news) {
        News = news;
    }
}
