package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

/**
 * A bar made of two plain views: a full-width track and a fill laid over it. The fill's pixel
 * width follows the progress.
 */
public class UploadProgressbar extends FrameLayout {

    private View progressFill;
    private View progressTrack;
    private int fillWidth;
    private int trackWidth;
    private double progress;

    /**
     * Instantiates a new upload progressbar.
     *
     * @param context the Context of the application/activity
     */
    public UploadProgressbar(Context context) {
        super(context);
        initViews();
    }

    /**
     * Instantiates a new upload progressbar.
     *
     * @param context     the Context of the application/activity
     * @param attrs       the defined UI attributes
     * @param defStyleRes the default style attribute
     */
    public UploadProgressbar(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        initViews();
    }

    /**
     * Instantiates a new upload progressbar.
     *
     * @param context the Context of the application/activity
     * @param attrs   the defined UI attributes
     */
    public UploadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Initialize views and properties of current upload progress bar.
     */
    private void initViews() {
        progressTrack = new View(getContext());
        FrameLayout.LayoutParams trackParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.my_documents_progress_bar_step_height));
        progressTrack.setLayoutParams(trackParams);
        int backgroundColor = DSConfigurationUtils.progressBarBackgroundColor();
        progressTrack.setBackgroundColor(backgroundColor);
        addView(progressTrack);

        // Added after the track so it draws on top. It starts with zero width.
        progressFill = new View(getContext());
        FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(0, ResourceUtils.getDimensionPixelSize(R.dimen.my_documents_progress_bar_step_height));
        progressFill.setLayoutParams(fillParams);
        backgroundColor = DSConfigurationUtils.progressBarColor();
        progressFill.setBackgroundColor(backgroundColor);
        addView(progressFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The track width is only known after measuring. A call made earlier computes 0 pixels and
        // is not applied, but its percent is kept and reapplied here.
        trackWidth = progressTrack.getMeasuredWidth();

        if (progress > 0) {
            setProgressForProgressbar(progress);
        }
    }

    /**
     * Sets the progress of the progressbar.
     *
     * @param percent The percent of current progress.
     */
    public void setProgressForProgressbar(double percent) {
        // percent is on a 0 to 100 scale: 25 on a 400 px track gives 100 px. Fractions are cut off
        // by the cast, so 33.3 gives 133.
        double progressPx = (percent / 100.00) * trackWidth;

        progress = percent;
        FrameLayout.LayoutParams fillParams = (FrameLayout.LayoutParams) progressFill.getLayoutParams();
        if (trackWidth != 0) {
            fillParams.width = (int) progressPx;
            progressFill.setLayoutParams(fillParams);
            fillWidth = (int) progressPx;
        }
    }
}
