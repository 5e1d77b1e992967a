/*
 * Turns a finger dragged around a knob image into a volume level. Each move becomes an angle
 * around the image centre. That angle divided by 2.6 and rounded gives a 0..100 scale, which picks
 * one of the style's knob frames. The scale divided by 6 (0..16) goes to the playback service for
 * the style. The raw angle is kept in DataManager, one field for live and one shared by every
 * other style, so a newly initialised knob restores it.
 */
package hu.alrovo.component;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import hu.alrovo.R;
import hu.alrovo.data.DataManager;
import hu.alrovo.object.Enums;
import hu.alrovo.service.AudioPlaybackService;
import hu.alrovo.service.MixAudioPlaybackService;

public class VolumeKnob {

    private ImageView knobImage;
    /**
     * Raw angle in degrees, written by the touch listener and read by getVolume. Roughly 0 to 260
     * maps inside the 0..100 scale.
     */
    private double volumeAngle = 0;

    private Enums.StreamStyle style;

    private double divider = 2.6;
    /**
     * Integer division turns the 0..100 scale into a service volume of 0..16, e.g. 50 gives 8.
     */
    private int volumeDivider = 6;

    /**
     * Until the first layout pass both are 0, so getAngle measures from the top-left corner
     * instead of the centre.
     */
    private int ivVolumeHeight;
    private int ivVolumeWidth;

    public void initializeVolumeButton(Context context,ImageView image, Enums.StreamStyle style) {

        knobImage = image;
        this.style = style;

        // This is a placeholder frame. The listener created at the end of this method replaces it
        // with the frame for the stored angle.
        knobImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), this.style == Enums.StreamStyle.MFM_LIVE ? R.drawable.volume_5 : R.drawable.ch_button_5));

        //A nézet méreteinek lekérdezése
        ViewTreeObserver viewTreeObserver = knobImage.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener stays registered, but once both sizes are non-zero, later layout
                // passes leave them unchanged even if the view is resized.
                if (ivVolumeHeight == 0 || ivVolumeWidth == 0) {                       //csak egyszer kell lekérdezni
                    ivVolumeHeight = knobImage.getHeight();
                    ivVolumeWidth = knobImage.getWidth();
                }
            }
        });

        // knobImage and style must already be assigned, because the listener's constructor uses
        // them to set the frame and volume.
        knobImage.setOnTouchListener(new MyOnTouchListener(this.style == Enums.StreamStyle.MFM_LIVE ? DataManager.VolumeAngle_Live : DataManager.VolumeAngle_Mix));
    }

    /**
     * x is measured right of the centre and y up from it. The asin of y over the distance gives an
     * elevation from -90 to 90 degrees, which each half adds to its own offset. The right half
     * runs from 130 at the top through 220 on the horizontal to 310 at the bottom. The left half
     * runs from 150 at the top through 60 on the horizontal to -30 at the bottom.
     */
    private double getAngle(double xTouch, double yTouch) {
        double x = xTouch - (ivVolumeWidth / 2d);
        // Screen y grows downward, so it is flipped to make positive y point up.
        double y = ivVolumeHeight - yTouch - (ivVolumeHeight / 2d);

        double res = 0;
        int angleOffset = 0;
        int d = 180;

        switch (getQuadrant(x, y)) {
            case 1:
                angleOffset = 220;
                // Example: a point 45 degrees above the right horizontal gives 220 - 45 = 175,
                // which is scale 67.
                res = angleOffset - d * Math.asin(y / Math.hypot(x, y)) / Math.PI;
                break;
            case 2:
                angleOffset = 60;
                res = d * Math.asin(y / Math.hypot(x, y)) / Math.PI + angleOffset;
                break;
            case 3:
                angleOffset = 60;
                // Example: 45 degrees below the left horizontal gives 60 - 45 = 15, scale 6.
                // Steeper than 60 degrees down gives a negative angle and volume 0.
                res = d * Math.asin(y / Math.hypot(x, y)) / Math.PI + angleOffset;
                break;
            case 4:
                angleOffset = 220;
                // Straight below the centre (x of 0 counts as right) gives 310, scale 119, which
                // is treated as the maximum.
                res = angleOffset - d * Math.asin(y / Math.hypot(x, y)) / Math.PI;
                break;
            default:
                res = 0;
                break;

        }

        // A touch exactly at the centre makes hypot 0 and the result NaN. Math.round(NaN) is 0, so
        // it acts as volume 0.
        return res;
    }

    /**
     * Visszaadja a hangerőt
     * avg = 60; (60 fokból indulunk)
     * max = 220  (160+60 fokos felosztásunk van)
     */
    public int getVolume() {
        // Math.round returns a long, so the division by 6 truncates. Example: angle 130 gives 50,
        // then 8. Out-of-range angles are clamped to 0..100 first, as the knob sets them, so angle
        // 310 gives 16.
        return (int) (Math.max(0, Math.min(100, Math.round(this.volumeAngle / this.divider))) / this.volumeDivider);
    }

    /**
     * Points on an axis count as right (x == 0) or upper (y == 0).
     */
    private int getQuadrant(double x, double y) {
        if (x >= 0) return y >= 0 ? 1 : 4;
        else return y >= 0 ? 2 : 3;
    }

    /**
     * Twenty frames per mix style, chosen by scale / 5: scale 1..4 uses the first frame, and
     * 95..100 use the last.
     */
    private int[] club_images = new int[]{
            R.drawable.ch_button_0,
            R.drawable.ch_button_5,
            R.drawable.ch_button_10,
            R.drawable.ch_button_15,
            R.drawable.ch_button_20,
            R.drawable.ch_button_25,
            R.drawable.ch_button_30,
            R.drawable.ch_button_35,
            R.drawable.ch_button_40,
            R.drawable.ch_button_45,
            R.drawable.ch_button_50,
            R.drawable.ch_button_55,
            R.drawable.ch_button_60,
            R.drawable.ch_button_65,
            R.drawable.ch_button_70,
            R.drawable.ch_button_75,
            R.drawable.ch_button_80,
            R.drawable.ch_button_85,
            R.drawable.ch_button_90,
            R.drawable.ch_button_100};


    private int[] nudisco_images = new int[]{
            R.drawable.nudisco_button_0,
            R.drawable.nudisco_button_5,
            R.drawable.nudisco_button_10,
            R.drawable.nudisco_button_15,
            R.drawable.nudisco_button_20,
            R.drawable.nudisco_button_25,
            R.drawable.nudisco_button_30,
            R.drawable.nudisco_button_35,
            R.drawable.nudisco_button_40,
            R.drawable.nudisco_button_45,
            R.drawable.nudisco_button_50,
            R.drawable.nudisco_button_55,
            R.drawable.nudisco_button_60,
            R.drawable.nudisco_button_65,
            R.drawable.nudisco_button_70,
            R.drawable.nudisco_button_75,
            R.drawable.nudisco_button_80,
            R.drawable.nudisco_button_85,
            R.drawable.nudisco_button_90,
            R.drawable.nudisco_button_100};


    private int[] rmb_images = new int[]{
            R.drawable.rnb_button_0,
            R.drawable.rnb_button_5,
            R.drawable.rnb_button_10,
            R.drawable.rnb_button_15,
            R.drawable.rnb_button_20,
            R.drawable.rnb_button_25,
            R.drawable.rnb_button_30,
            R.drawable.rnb_button_35,
            R.drawable.rnb_button_40,
            R.drawable.rnb_button_45,
            R.drawable.rnb_button_50,
            R.drawable.rnb_button_55,
            R.drawable.rnb_button_60,
            R.drawable.rnb_button_65,
            R.drawable.rnb_button_70,
            R.drawable.rnb_button_75,
            R.drawable.rnb_button_80,
            R.drawable.rnb_button_85,
            R.drawable.rnb_button_90,
            R.drawable.rnb_button_100};


    private int[] techhouse_images = new int[]{
            R.drawable.th_button_0,
            R.drawable.th_button_5,
            R.drawable.th_button_10,
            R.drawable.th_button_15,
            R.drawable.th_button_20,
            R.drawable.th_button_25,
            R.drawable.th_button_30,
            R.drawable.th_button_35,
            R.drawable.th_button_40,
            R.drawable.th_button_45,
            R.drawable.th_button_50,
            R.drawable.th_button_55,
            R.drawable.th_button_60,
            R.drawable.th_button_65,
            R.drawable.th_button_70,
            R.drawable.th_button_75,
            R.drawable.th_button_80,
            R.drawable.th_button_85,
            R.drawable.th_button_90,
            R.drawable.th_button_100};


    //hangerő a 0.-ról indul
    private int[] mfm_live_images = new int[]{
            R.drawable.volume_1,
            R.drawable.volume_2,
            R.drawable.volume_3,
            R.drawable.volume_4,
            R.drawable.volume_5,
            R.drawable.volume_6,
            R.drawable.volume_7,
            R.drawable.volume_8,
            R.drawable.volume_9,
            R.drawable.volume_10,
            R.drawable.volume_11,
            R.drawable.volume_12,
            R.drawable.volume_13,
            R.drawable.volume_14,
            R.drawable.volume_15,
            R.drawable.volume_16,
            R.drawable.volume_17,
            R.drawable.volume_18,
            R.drawable.volume_19};

    private class MyOnTouchListener implements View.OnTouchListener {


        /**
         * Runs when initializeVolumeButton installs the listener, so the stored angle sets the
         * image and playback volume before any touch.
         */
        public MyOnTouchListener(double angle) {

            volumeAngle = angle;
            setVolumeAndVolumeImage(style);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only ACTION_MOVE changes the angle; a tap without movement leaves the volume
            // unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    volumeAngle = getAngle(event.getX(), event.getY());
                    setVolumeAndVolumeImage(style);
                    break;
            }

            // Returning true consumes the DOWN, which keeps the MOVE events that follow coming to
            // this view.
            return true;
        }


        /**
         * Beállítja a képet és a lejátszás hangerejét. (a képek 5-ös lépésekben követik a szögből számolt értéket)
         */
        private void setVolumeAndVolumeImage(Enums.StreamStyle style) {

            int[] imagePlaylist = null;

            switch (style) {
                case MFM_LIVE:
                    imagePlaylist = mfm_live_images;
                    break;
                case CLUB_HOUSE:
                    imagePlaylist = club_images;
                    break;
                case TECH_HOUSE:
                    imagePlaylist = techhouse_images;
                    break;
                case NU_DISCO:
                    imagePlaylist = nudisco_images;
                    break;
                case RNB:
                    imagePlaylist = rmb_images;
                    break;
            }

            // Example: angle 175 gives 67.3, rounded to 67.
            int degVolume = (int) (Math.round(volumeAngle / divider));

            if (style == Enums.StreamStyle.MFM_LIVE) {
                // The raw angle is stored even when out of range, so a later knob restores the
                // same position.
                DataManager.VolumeAngle_Live = volumeAngle;
            }
            else {
                DataManager.VolumeAngle_Mix = volumeAngle;
            }

            if (degVolume >= 0 && degVolume <= 100) {

                if (degVolume == 0) {
                    knobImage.setImageResource(imagePlaylist[0]);
                }
                else if (degVolume == 100) {
                    knobImage.setImageResource(imagePlaylist[imagePlaylist.length - 1]);
                }
                else {

                    // Frames step every 5 scale units: 67 / 5 gives index 13.
                    int index = (int) (degVolume / 5d);

                    // Only the 19-frame live array reaches this. Scale 95..99 gives index 19, one
                    // past its end, and is moved to its last frame.
                    if (index == imagePlaylist.length) {
                        index = imagePlaylist.length - 1;
                    }

                    knobImage.setImageResource(imagePlaylist[index]);
                }

                setAudioPlaybackVolume(degVolume / volumeDivider);

            }
            else {
                // Out-of-range angles give the range's ends: the maximum above it, 0 below it.
                if (degVolume > 100) {
                    knobImage.setImageResource(imagePlaylist[imagePlaylist.length - 1]);
                    // 100 / 6 gives 16, the same maximum that scale 100 yields in range.
                    setAudioPlaybackVolume(100 / volumeDivider);
                }
                else {
                    knobImage.setImageResource(imagePlaylist[0]);
                    setAudioPlaybackVolume(0);
                }
            }
        }

        /**
         * Picks the live or mix service's static interface by style; when that interface is null,
         * the volume change is dropped.
         */
        private void setAudioPlaybackVolume(int volume) {

            if (style == Enums.StreamStyle.MFM_LIVE) {

                if (AudioPlaybackService.audioPlaybackInterface != null) {
                    AudioPlaybackService.audioPlaybackInterface.changeVolume(volume);
                }
            }
            else {
                if (MixAudioPlaybackService.audioPlaybackInterface != null) {
                    MixAudioPlaybackService.audioPlaybackInterface.changeVolume(volume);
                }
            }
        }
    }


}
