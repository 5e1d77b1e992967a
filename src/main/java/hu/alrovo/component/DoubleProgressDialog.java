package hu.alrovo.component;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.alrovo.R;

import java.text.NumberFormat;

/**
 * AlertDialog with two progress bars. Setters called before onCreate keep their values in fields,
 * and onCreate applies them once the views exist.
 */
public class DoubleProgressDialog extends AlertDialog{

    private ProgressBar mProgress;
    private TextView mProgressNumber;
    private String mProgressNumberFormat,mProgressName,mSecondatyProgressName;
    private TextView mProgressPercent;
    private NumberFormat mProgressPercentFormat;
    private ProgressBar mSecondaryProgress;
    private TextView mSecondaryProgressNumber;
    private TextView mSecondaryProgressPercent;
    private TextView mtvProgressName;
    private TextView mtvSecondaryProgressName;

    private int mProgressVal;
    private int mSecondaryProgressVal;
    private int mIncrementBy;
    private int mIncrementSecondaryBy;
    private Drawable mProgressDrawable;
    private Drawable mIndeterminateDrawable;
    private boolean mIndeterminate;
    private Context mContext;

    private Handler mViewUpdateHandler;
    private CharSequence mMessage;
    private int mMax;
    private int mSecondaryMax;


    public DoubleProgressDialog(Context context) {
        super(context);
        mContext = context;
    }

    public DoubleProgressDialog(Context context, String mProgressName, String mSecondatyProgressName) {
        super(context);
        mContext = context;
        this.mProgressName = mProgressName;
        this.mSecondatyProgressName = mSecondatyProgressName;
    }

    /**
     * Creates a DoubleProgressDialog with the specified theme.
     *
     * @param context              the parent context
     * @param theme                the resource ID of the theme against which to inflate
     *                             this dialog
     */
    public DoubleProgressDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Each change posts message 0, and this handler then rewrites both labels on the thread
        // onCreate runs on. Several quick changes queue one message each.
        mViewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Update the number and percent
                int progress = mProgress.getProgress();
                int max = mProgress.getMax();
                double dProgress = progress;
                double dMax = max;

                String format = mProgressNumberFormat;
                mProgressNumber.setText(String.format(format, progress, max));

                // Example: progress 3 of max 8 gives 0.375, shown as about 38% with no fraction
                // digits. Because the division is done in doubles, a max of 0 yields NaN or
                // infinity instead of throwing.
                String s = mProgressPercentFormat.format(dProgress / dMax);
                SpannableString tmp = new SpannableString(s);
                tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mProgressPercent.setText(tmp);

                // Update the secondary number and percent
                progress = mSecondaryProgress.getSecondaryProgress();
                max = mSecondaryProgress.getMax();
                dProgress = progress;
                dMax = max;

                mSecondaryProgressNumber.setText(String.format(format, progress, max));
                s = mProgressPercentFormat.format(dProgress / dMax);
                tmp = new SpannableString(s);
                tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSecondaryProgressPercent.setText(tmp);

            }
        };

        View view = inflater.inflate(R.layout.double_progressbar_dialog_layout, null);

        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mSecondaryProgress = (ProgressBar) view.findViewById(R.id.secondaryProgress);
        mProgressNumber = (TextView) view.findViewById(R.id.progress_number);
        mProgressNumberFormat = "%d/%d";
        mProgressPercent = (TextView) view.findViewById(R.id.progress_percent);
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);

        mSecondaryProgressNumber = (TextView) view.findViewById(R.id.secondary_progress_number);
        mSecondaryProgressPercent = (TextView) view.findViewById(R.id.secondary_progress_percent);

        mtvProgressName = (TextView) view.findViewById(R.id.progress_name);
        mtvSecondaryProgressName = (TextView) view.findViewById(R.id.secondary_progress_name);

        // If a name is null or empty, the label keeps the text from the layout.
        if (mProgressName != null && !mProgressName.equals("")) {
            mtvProgressName.setText(mProgressName);
        }

        if (mSecondatyProgressName != null && !mSecondatyProgressName.equals("")) {
            mtvSecondaryProgressName.setText(mSecondatyProgressName);
        }

        // The view must be set before super.onCreate, because AlertDialog installs its content
        // there.
        setView(view);

        // Stored values are replayed only when positive, so a stored 0 or negative value is
        // dropped. Max is applied before progress so that ProgressBar does not clamp the progress
        // against an older max.
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mSecondaryMax > 0) {
            setSecondaryMax(mSecondaryMax);
        }
        if (mProgressVal > 0) {
            setProgress(mProgressVal);
        }
        if (mSecondaryProgressVal > 0) {
            setSecondaryProgress(mSecondaryProgressVal);
        }
        // Increments gathered before onCreate are applied on top of the stored progress. A net
        // negative sum is not applied.
        if (mIncrementBy > 0) {
            incrementProgressBy(mIncrementBy);
        }
        if (mIncrementSecondaryBy > 0) {
            incrementSecondaryProgressBy(mIncrementSecondaryBy);
        }
        if (mProgressDrawable != null) {
            setProgressDrawable(mProgressDrawable);
        }
        if (mIndeterminateDrawable != null) {
            setIndeterminateDrawable(mIndeterminateDrawable);
        }
        if (mMessage != null) {
            setMessage(mMessage);
        }
        // Applied unconditionally, since false is also a meaningful value.
        setIndeterminate(mIndeterminate);
        // The handler already exists at this point, so this refreshes the labels once with the
        // replayed values.
        onProgressChanged();
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the current progress.
     *
     * @param value the new progress value
     */
    public void setProgress(int value) {
        // Like the other setters: before onCreate the value is kept in mProgressVal, and onCreate
        // applies it once the bar exists.
        if (mProgress != null) {
            mProgress.setProgress(value);
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    /**
     * Sets the secondary progress of the second bar, not its primary progress.
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (mSecondaryProgress != null) {
            mSecondaryProgress.setSecondaryProgress(secondaryProgress);
            onProgressChanged();
        } else {
            mSecondaryProgressVal = secondaryProgress;
        }
    }

    /**
     * Gets the current progress.
     *
     * @return the current progress
     */
    public int getProgress() {
        if (mProgress != null) {
            return mProgress.getProgress();
        }
        return mProgressVal;
    }

    /**
     * Gets the current secondary progress.
     *
     * @return the current secondary progress
     */
    public int getSecondaryProgress() {
        if (mSecondaryProgress != null) {
            return mSecondaryProgress.getSecondaryProgress();
        }
        return mSecondaryProgressVal;
    }



    /**
     * Gets the maximum allowed progress value.
     *
     * @return the maximum allowed progress value
     */
    public int getMax() {
        if (mProgress != null) {
            return mProgress.getMax();
        }
        return mMax;
    }

    /**
     * Sets the maximum allowed progress value.
     *
     * @param max the maximum value allowed for the
     *              progress
     */
    public void setMax(int max) {
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            mMax = max;
        }
    }

    /**
     * Gets the maximum allowed secondary progress value.
     *
     * @return the maximum allowed secondary progress value
     */
    public int getSecondaryMax() {
        if (mSecondaryProgress != null) {
            return mSecondaryProgress.getMax();
        }
        return mSecondaryMax;
    }

    /**
     * Sets the maximum allowed secondary progress value.
     *
     * @param secondaryMax the maximum value allowed for the
     *              secondary progress
     */
    public void setSecondaryMax(int secondaryMax) {
        if (mSecondaryProgress != null) {
            mSecondaryProgress.setMax(secondaryMax);
            onProgressChanged();
        } else {
            mSecondaryMax = secondaryMax;
        }
    }

    /**
     * Increments the current progress value.
     *
     * @param diff the amount by which the current progress will be incremented,
     *             can be negative
     */
    public void incrementProgressBy(int diff) {
        if (mProgress != null) {
            mProgress.incrementProgressBy(diff);
            onProgressChanged();
        } else {
            // Increments accumulate before onCreate, for example +5 then -2 is stored as 3.
            mIncrementBy += diff;
        }
    }

    /**
     * Increments the current secondary progress value.
     *
     * @param diff the amount by which the current secondary progress will be incremented,
     *             can be negative
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (mSecondaryProgress != null) {
            mSecondaryProgress.incrementSecondaryProgressBy(diff);
            onProgressChanged();
        } else {
            mIncrementSecondaryBy += diff;
        }
    }

    /**
     * Sets the progress drawable of the primary progress bar.
     *
     * @param Value the progress drawable
     */

    public void setProgressDrawable(Drawable Value) {
        if (mProgress != null) {
            mProgress.setProgressDrawable(Value);
        } else {
            mProgressDrawable = Value;
        }
    }

    /**
     * Sets the indeterminate drawable of the primary progress bar.
     *
     * @param Value the indeterminate drawable to set the progress to
     */

    public void setIndeterminateDrawable(Drawable Value) {
        if (mProgress != null) {
            mProgress.setIndeterminateDrawable(Value);
        } else {
            mIndeterminateDrawable = Value;
        }
    }

    /**
     * Sets the indeterminate status for this dialog's progress bar.
     *
     * @param Value the new status
     */

    public void setIndeterminate(boolean Value) {
        if (mProgress != null) {
            mProgress.setIndeterminate(Value);
        } else {
            mIndeterminate = Value;
        }
    }

    /**
     * Retrieve whether this dialog is in indeterminate mode.
     *
     * @return whether this dialog is in indeterminate mode.
     */
     public boolean isIndeterminate() {
        if (mProgress != null) {
            return mProgress.isIndeterminate();
        }
        return mIndeterminate;
    }

    /**
     * Change the message of the alert dialog.
     *
     * @param message The message to use
     */
     @Override
     public void setMessage(CharSequence message) {
        // Before onCreate the message is held and then applied from onCreate.
        if (mProgress != null) {
            super.setMessage(message);
        } else {
            mMessage = message;
        }
    }

    /**
     * Change the format of the small text showing current and maximum units
     * of progress.  The default is "%d/%d".
     *
     * @param format A string passed to String.format()
     */
     public void setProgressNumberFormat(String format) {
        // The format receives two ints, current then max, for both bars. onCreate resets this
        // field to "%d/%d", so only a call made after onCreate takes effect, and only from the
        // next progress change.
        mProgressNumberFormat = format;
    }

    /**
     * Every caller reaches this only after onCreate has created the handler and the views.
     */
    private void onProgressChanged() {
        mViewUpdateHandler.sendEmptyMessage(0);
    }

}
