/*
 * Shows a DJ gallery in two views switched by a ViewFlipper: per-style horizontal strips and a
 * full four-column table with a name search. onCreate only sets a placeholder layout and registers
 * a receiver; the gallery itself is built by loadGallery, which swaps in the gallery layout, looks
 * up every view and builds all items, and runs at most once per instance when the load broadcast
 * arrives. After that, the search icons toggle the search box, typing in the autocomplete box
 * calls onTextChanged, and focusOnView scrolls the table to the cell whose DJ name equals the
 * text. The receiver registered in onCreate is unregistered in onDestroy.
 */
package hu.alrovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ViewFlipper;

import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.component.ComponentGalleryItem;
import hu.alrovo.data.StylezManager;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.Style;
import hu.alrovo.util.AnimationHelper;
import hu.alrovo.util.ColorFilter;
import hu.alrovo.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicKillersGalleryActivity extends AlroVoBaseActivity implements TextWatcher {

    /**
     * Action strings the receiver in onCreate listens for; the first flips the gallery view, the
     * second triggers the one-time load.
     */
    public static final String BROADCAST_CHANGE_GALLERY_VIEW = "hu.alrovo change gallery view";
    public static final String BROADCAST_LOAD_GALLERY = "hu.alrovo load gallery";
    BroadcastReceiver onBroadcast;

    ImageView searchButton, searchBoxSearchIcon;
    ViewFlipper galleryFlipper;
    TableLayout djsTable;
    LinearLayout searchBox, llClubHouse, llTechHouse, llRNB, llNuDisco;
    AutoCompleteTextView djNameTextBox;
    List<String> djNames;

    ScrollView svTable;
    HorizontalScrollView hsTable;
    /**
     * isGalleryLoaded stays false until loadGallery finishes; isSearchBoxVisible tracks which of
     * the search box and the search button is showing.
     */
    boolean isSearchBoxVisible = false, isGalleryLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_killers_playlist);

        onBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // galleryFlipper is assigned only in loadGallery, so flipping relies on the load
                // broadcast having been handled first.
                if (intent.getAction().equals(BROADCAST_CHANGE_GALLERY_VIEW)) {
                    galleryFlipper.setInAnimation(AnimationHelper.fadeInFastAnimation());
                    galleryFlipper.setOutAnimation(AnimationHelper.fadeOutFastAnimation());
                    galleryFlipper.showNext();
                } else if (intent.getAction().equals(BROADCAST_LOAD_GALLERY)) {
                    // The isGalleryLoaded guard makes repeated load broadcasts do nothing, so the
                    // table and strips are not built twice.
                    if (!isGalleryLoaded) {
                        loadGallery();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_CHANGE_GALLERY_VIEW);
        intentFilter.addAction(BROADCAST_LOAD_GALLERY);
        registerReceiver(onBroadcast, intentFilter);
    }

    /**
     * Toggles between the search box and the search button, animating each move, and shows or
     * hides the soft keyboard with it. It uses views found in loadGallery and is reached only
     * through listeners set there or, from back, only once the box is visible.
     */
    private void showHideSearchBox() {
        InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (isSearchBoxVisible) {
            searchBox.startAnimation(AnimationHelper.outToTopAnimation());
            searchBox.setVisibility(View.GONE);
            searchButton.startAnimation(AnimationHelper.inFromLeftAnimation());
            searchButton.setVisibility(View.VISIBLE);
            isSearchBoxVisible = false;
            im.hideSoftInputFromWindow(djNameTextBox.getWindowToken(), 0);
        } else {
            searchBox.startAnimation(AnimationHelper.inFromTopAnimation());
            searchBox.setVisibility(View.VISIBLE);
            searchButton.startAnimation(AnimationHelper.outToLeftAnimation());
            searchButton.setVisibility(View.GONE);
            // Focus is requested before showSoftInput because the input method opens only for the
            // view that has focus.
            djNameTextBox.requestFocus();
            im.showSoftInput(djNameTextBox, 0);
            isSearchBoxVisible = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onBroadcast);
    }

    @Override
    public void onBackPressed() {
        if (isSearchBoxVisible) {
            showHideSearchBox();
        }
        // The back key is not passed to super, so the activity is not finished here; it closes an
        // open search box, then always sends the global back broadcast.
        getApplicationContext().sendBroadcast(new Intent(MusicKillersActivity.BROADCAST_ON_GLOBAL_BACK_ACTION));
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Receives the whole current text, so a cell is found only once the box holds a full DJ
        // name exactly, such as after picking an autocomplete suggestion.
        focusOnView(charSequence.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void loadGallery() {
        // Replaces the placeholder layout, so every findViewById below must follow this call.
        setContentView(R.layout.activity_music_killers_gallery);

        llTechHouse = (LinearLayout) findViewById(R.id.llTechHouse);
        llClubHouse = (LinearLayout) findViewById(R.id.llClubHouse);
        llNuDisco = (LinearLayout) findViewById(R.id.llNuDisco);
        llRNB = (LinearLayout) findViewById(R.id.llRNB);

        galleryFlipper = (ViewFlipper) findViewById(R.id.galleryFlipper);
        djsTable = (TableLayout) findViewById(R.id.djsTable);

        searchButton = (ImageView) findViewById(R.id.searchButton);

        searchBox = (LinearLayout) findViewById(R.id.searchBox);
        searchBoxSearchIcon = (ImageView) findViewById(R.id.searchBoxSearchIcon);

        // The search box starts hidden, matching isSearchBoxVisible being false.
        searchBox.setVisibility(View.GONE);

        djNameTextBox = (AutoCompleteTextView) findViewById(R.id.djNameTextBox);
        svTable = (ScrollView) findViewById(R.id.svTable);
        hsTable = (HorizontalScrollView) findViewById(R.id.hsTable);

        searchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    searchButton.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    searchButton.getDrawable().clearColorFilter();
                    showHideSearchBox();
                    return true;
                }
                return false;
            }
        });

        searchBoxSearchIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    searchBoxSearchIcon.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    searchBoxSearchIcon.getDrawable().clearColorFilter();
                    showHideSearchBox();
                    return true;
                }
                return false;
            }
        });

        List<Dj> techHouse = new ArrayList<>();
        List<Dj> clubHouse = new ArrayList<>();
        List<Dj> nudisco = new ArrayList<>();
        List<Dj> rnb = new ArrayList<>();
        djNames = new ArrayList<>();
        TableRow tableRow = new TableRow(getApplicationContext());
        int columnCount = 0;

        int stylesCount = StylezManager.Stylez.styles.size();
        for (int i = 0; i < stylesCount; i++) {
            Style tempStyle = StylezManager.Stylez.styles.get(i);
            // Styles whose name matches none of the four cases get no strip, but their DJs still
            // go into the table and the name list below.
            switch (tempStyle.name) {
                case CLUB_HOUSE:
                    for (Dj dj : tempStyle.djs) {
                        clubHouse.add(dj);
                    }
                    break;
                case TECH_HOUSE:
                    for (Dj dj : tempStyle.djs) {
                        techHouse.add(dj);
                    }
                    break;
                case RNB:
                    for (Dj dj : tempStyle.djs) {
                        rnb.add(dj);
                    }
                    break;
                case NU_DISCO:
                    for (Dj dj : tempStyle.djs) {
                        nudisco.add(dj);
                    }
                    break;
            }

            // Full table of all DJs, four per row
            int djCount = tempStyle.djs.size();
            for (int j = 0; j < djCount; j++) {
                djNames.add(tempStyle.djs.get(j).name.value);
                // Table cells are built with false and strip items with true; cells fill a
                // TableRow left to right, and the row is added to djsTable after its fourth cell.
                // Example: styles with 3 and 2 DJs give a row of four when the fourth DJ is added;
                // the fifth DJ is then the last DJ of the last style, so the else branch adds its
                // row of one.
                tableRow.addView(new ComponentGalleryItem(getApplicationContext(), this, tempStyle.djs.get(j), false));
                columnCount++;
                if (columnCount == 4) {
                    djsTable.addView(tableRow);
                    tableRow = new TableRow(getApplicationContext());
                    columnCount = 0;
                } else if (i + 1 == stylesCount && j + 1 == djCount) {
                    djsTable.addView(tableRow);
                }
            }
        }
        // When the last style has no DJs, the branch above never adds the partial last row.
        if (columnCount > 0 && tableRow.getParent() == null) {
            djsTable.addView(tableRow);
        }

        for (Dj dj : clubHouse) {
            llClubHouse.addView(new ComponentGalleryItem(getApplicationContext(), this, dj, true));
        }

        for (Dj dj : techHouse) {
            llTechHouse.addView(new ComponentGalleryItem(getApplicationContext(), this, dj, true));
        }

        for (Dj dj : rnb) {
            llRNB.addView(new ComponentGalleryItem(getApplicationContext(), this, dj, true));
        }

        for (Dj dj : nudisco) {
            llNuDisco.addView(new ComponentGalleryItem(getApplicationContext(), this, dj, true));
        }

        // Suggestions list every DJ name in table order, and the watcher is added only now, after
        // djNames and djsTable are filled.
        ArrayAdapter<String> djAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, djNames);
        djNameTextBox.setAdapter(djAdapter);
        djNameTextBox.addTextChangedListener(this);

        // Set last, so a load that throws partway leaves the flag false.
        isGalleryLoaded = true;
    }

    private void focusOnView(final String selectedDjName) {
        // The Handler binds to the calling thread's looper, here the UI thread; posting defers the
        // scan until after the current text change, so the setText below does not run inside the
        // watcher callback that started it.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every row is scanned and each child is cast; any cast or lookup failure is
                    // caught below and only printed.
                    for (int i = 0; i < djsTable.getChildCount(); i++) {
                        TableRow tempRow = (TableRow) djsTable.getChildAt(i);
                        for (int j = 0; j < tempRow.getChildCount(); j++) {
                            View temp = tempRow.getChildAt(j);
                            ComponentGalleryItem tempComponent = (ComponentGalleryItem) temp;
                            // Exact, case-sensitive match; the loop goes on after a hit, so with
                            // two cells of the same name the scroll ends at the later one.
                            if (selectedDjName.equals(tempComponent.DJName)) {
                                int x = ViewHelper.getRelativeLeft(temp);
                                int y = ViewHelper.getRelativeTop(temp);
                                // A ScrollView moves only vertically and a HorizontalScrollView
                                // only horizontally, so together the pair bring the cell at (x, y)
                                // into view; both restart from the origin first.
                                svTable.scrollTo(0, 0);
                                hsTable.scrollTo(0, 0);
                                svTable.smoothScrollTo(x, y);
                                hsTable.smoothScrollTo(x, y);

                                // Clearing the box fires onTextChanged again with an empty string.
                                djNameTextBox.setText("");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

}
