/*
 * Builds the main gallery screen: it lays out thumbnail rows, wires two bottom-menu icons to other
 * activities and attaches press-tint handlers to two icons it hides. onCreate walks the gallery
 * items in order, collecting thumbnail URLs in tempURLList, and every fourth item, or the last
 * one, hands the batch to addImagesToRowAndAddRowToView. That helper turns the batch into one
 * ComponentGalleryMain row, appends it to llContent and replaces tempURLList with a fresh list, so
 * the two methods share that field and must alternate in this order.
 */
package hu.alrovo;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.component.ComponentGalleryMain;
import hu.alrovo.data.GalleryManager;
import hu.alrovo.object.gallery.Group;
import hu.alrovo.util.BottomMenuHelper;
import hu.alrovo.util.ColorFilter;
import hu.alrovo.util.DialogHelper;
import hu.alrovo.util.IntentOpener;

import java.util.ArrayList;
import java.util.List;

public class MainGalleryActivity extends AlroVoBaseActivity {

    ScrollView svContent;
    LinearLayout llContent;
    ImageView ivBringUs, ivContact, ivFacebook, ivInformation;
    BottomMenuHelper bottomMenu;

    // Gallery
    String URL1 = null;
    String URL2 = null;
    String URL3 = null;
    String URL4 = null;
    /**
     * Thumbnail URLs of the row being built; the row helper swaps in an empty list after each row.
     */
    List<String> tempURLList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gallery);

        tempURLList = new ArrayList<>();

        svContent = (ScrollView) findViewById(R.id.svContent);
        llContent = (LinearLayout) findViewById(R.id.llContent);

        ivContact = (ImageView) findViewById(R.id.ivContact);
        ivBringUs = (ImageView) findViewById(R.id.ivBringUs);
        ivFacebook = (ImageView) findViewById(R.id.ivFacebook);
        ivInformation = (ImageView) findViewById(R.id.ivInformation);

        // Both icons start hidden, yet their touch handlers below are still attached.
        ivFacebook.setVisibility(View.GONE);
        ivInformation .setVisibility(View.GONE);


        ivFacebook.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true on ACTION_DOWN claims the gesture so the matching ACTION_UP
                // arrives here; the tint set on down is cleared on up before the action runs.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ivFacebook.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ivFacebook.getDrawable().clearColorFilter();
                    IntentOpener.OpenFacebookIntent(getApplicationContext());
                    return true;
                }
                return false;
            }
        });

        ivInformation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ivInformation.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ivInformation.getDrawable().clearColorFilter();
                    DialogHelper.ShowInformationDialog(getApplicationContext(), MainGalleryActivity.this);
                    return true;
                }
                return false;
            }
        });

        // Gallery: rows of up to four thumbnails

        int columnCount = 0;
        LinearLayout llRow = new LinearLayout(getApplicationContext());
        int itemCount = GalleryManager.MainPageGalleryItems.size();
        // With 6 items, i = 3 fills four columns and emits a full row, then i = 5 is the last item
        // with two columns and emits a two-thumbnail row; with 8 items the last row leaves by the
        // four-column branch, so no empty row follows, and with 0 items no row is added.
        for (int i = 0; i < itemCount; i++) {
            Group item = GalleryManager.MainPageGalleryItems.get(i);
            tempURLList.add(item.Thumb.value);
            columnCount++;
            if (columnCount == 4) {
                addImagesToRowAndAddRowToView(llRow, URL1, URL2, URL3, URL4, tempURLList);
                URL1 = null;
                URL2 = null;
                URL3 = null;
                URL4 = null;
                columnCount = 0;
                // Each row needs a new LinearLayout because a view can have only one parent.
                llRow = new LinearLayout(getApplicationContext());
            } else if (i + 1 == itemCount) {
                addImagesToRowAndAddRowToView(llRow, URL1, URL2, URL3, URL4, tempURLList);
            }
        }

        bottomMenu = new BottomMenuHelper();
        bottomMenu.BindIntentOpenerToImageView(ivBringUs, this, BringUsActivity.class);
        bottomMenu.BindIntentOpenerToImageView(ivContact, this, ContactActivity.class);
    }

    /**
     * Copies the first four entries of templist into the URL parameters by position; positions
     * past its size keep the values passed in, which onCreate takes from the URL fields. The
     * parameters shadow the fields, so these assignments change only the locals.
     */
    private void addImagesToRowAndAddRowToView(LinearLayout llToAdd, String URL1, String URL2, String URL3, String URL4, List<String> templist) {
        for (int i = 0; i < templist.size(); i++) {
            if (i == 0) {
                URL1 = templist.get(0);
            } else if (i == 1) {
                URL2 = templist.get(1);
            } else if (i == 2) {
                URL3 = templist.get(2);
            } else if (i == 3) {
                URL4 = templist.get(3);
            }
        }
        llToAdd.addView(new ComponentGalleryMain(getApplicationContext(), this, URL1, URL2, URL3, URL4));
        // Resets the shared batch so the next row starts empty.
        tempURLList = new ArrayList<>();
        llContent.addView(llToAdd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
