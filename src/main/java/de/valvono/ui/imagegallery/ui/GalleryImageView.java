/*
 * Shows one image inside a RelativeLayout with a lazily created progress bar, and lets the user
 * pinch-zoom, pan and tap it by changing the inner ImageView's matrix. The first touch, or any
 * setImageMatrix call, records baseMatrix as the resting position. Each gesture starts from
 * savedMatrix and writes a new currentMatrix to the image. On release after a pinch, a zoom that
 * ended smaller than the base is animated back to the base and zoomed is cleared; a larger zoom
 * stays in place with zoomed still set. setRotateForAngle rotates the matrix and makes the result
 * the new base, and the accumulated angle is undone again before the snap-back compares scales.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.DSLogUtils;

import org.slf4j.Logger;

public class GalleryImageView extends RelativeLayout implements View.OnTouchListener {

    private static Logger log = DSLogUtils.getLogger();

    /**
     * NONE between gestures, DRAGGING after a first finger goes down, ZOOMING while two fingers
     * are more than 5 px apart.
     */
    private enum TouchState {NONE, ZOOMING, DRAGGING}

    private ProgressBar progressBar;
    private ImageView imageView;
    private Bitmap bitmap;

    /**
     * Length of the snap-back animation in milliseconds.
     */
    private int zoomAnimationTime = 100;

    /**
     * Resting matrix that snap-backs and setDefaultImagePosition return to. The first touch
     * captures it, and setImageMatrix replaces it.
     */
    Matrix baseMatrix = new Matrix();
    private boolean needsBaseMatrix = true;

    /**
     * Set when a pinch starts and cleared only by a snap-back or setDefaultImagePosition.
     * GalleryActivity reads it to decide whether touches go to the image.
     */
    private boolean zoomed = false;
    /**
     * Set by any move that changes the matrix, so the following release is not taken as a tap.
     */
    private boolean dragged = false;
    private long touchTime = 0;

    /**
     * Sum of the angles passed to setRotateForAngle, in degrees.
     */
    private int rotation = 0;
    private Point viewSize = null;
    private Matrix currentMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private View.OnClickListener clickListener = null;
    private boolean landscape = false;
    private Context context;

    TouchState touchState = TouchState.NONE;

    /**
     * startPoint is where the current drag began, midPoint is the fixed pinch centre, and oldDist
     * is the finger spacing when the pinch began, used as the divisor for the zoom scale.
     */
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float oldDist = 1f;

    public GalleryImageView(Context context) {
        super(context);
        this.context = context;
        setOnTouchListener(this);
        init(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnTouchListener(this);
        init(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOnTouchListener(this);
        init(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Distance between the first two pointers; fingers at (0,0) and (30,40) give 50. Needs at
     * least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of the first two pointers, written into point without allocating a new one.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns true when a snap-back was started. The view switches to the base matrix at once, and
     * an animation plays from the target's look back to it. The scale starts at target over base:
     * a target scale of 1 against a base of 2 starts at 0.5 and grows to 1.
     */
    private boolean animateTo(Matrix targetMatrix) {
        boolean didAnimate = false;
        Matrix animateFrom = new Matrix(baseMatrix);
        Matrix animateTo = new Matrix(targetMatrix);

        // A rotated matrix holds cosine-weighted values in its scale slots, so at 90 degrees
        // MSCALE_X is 0. Undoing the rotation on copies of both matrices makes their scales
        // comparable and non-zero.
        if (rotation > 0) {
            animateFrom.postRotate(-rotation, getImageView().getWidth() / 2, imageView.getHeight() / 2);
            animateTo.postRotate(-rotation, getImageView().getWidth() / 2, imageView.getHeight() / 2);
        }

        if (isAnimatable(animateTo, animateFrom)) {
            log.info("Should animate image");

            float[] matrixValues = getMatrixValues(animateTo);
            float[] baseValues = getMatrixValues(animateFrom);

            imageView.setImageMatrix(baseMatrix);
            // When a scale is zero, the animation is skipped, but the base is still shown and
            // zoomed is cleared.
            if (isValidValues(matrixValues) && isValidValues(baseValues)) {

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(zoomAnimationTime);

                ScaleAnimation scaleAnimation = new ScaleAnimation(matrixValues[getScaleXPosition()] / baseValues[getScaleXPosition()], 1.0f,
                        matrixValues[getScaleYPosition()] / baseValues[getScaleYPosition()], 1.0f);
                log.info("Should animate scale from: " + matrixValues[getScaleXPosition()] + "/" + matrixValues[getScaleYPosition()] + " to " +
                        baseValues[getScaleXPosition()] + "/" + baseValues[getScaleYPosition()]);
                animationSet.addAnimation(scaleAnimation);
                for (int i = 0; i < matrixValues.length; ++i) {
                    log.info("Value: " + matrixValues[i] + " at: " + i);
                }

                // The view already draws the base, which the scale above also moves, so the
                // translation starts at the target's offset less the scaled base offset.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, matrixValues[getTranslateXPosition()] - baseValues[getTranslateXPosition()] * matrixValues[getScaleXPosition()] / baseValues[getScaleXPosition()], Animation.ABSOLUTE,
                        1.0f, Animation.ABSOLUTE, matrixValues[getTranslateYPosition()] - baseValues[getTranslateYPosition()] * matrixValues[getScaleYPosition()] / baseValues[getScaleYPosition()], Animation.ABSOLUTE, 1.0f);
                log.info("Should animate translation from: " + matrixValues[getTranslateXPosition()] + "/" + matrixValues[getTranslateYPosition()] + " to " +
                        baseValues[getTranslateXPosition()] + "/" + baseValues[getTranslateYPosition()]);
                animationSet.addAnimation(translateAnimation);

                imageView.startAnimation(animationSet);
            }
            zoomed = false;
            didAnimate = true;
        } else {
            log.info("Did not animate image it is to big");
        }
        return didAnimate;
    }

    /**
     * True when the target's absolute X scale is below the base's, meaning the image was pinched
     * smaller than its resting size.
     */
    private boolean isAnimatable(Matrix to, Matrix from) {
        float[] matrixValues = getMatrixValues(to);
        float[] baseValues = getMatrixValues(from);
        return matrixValues.length > getScaleXPosition() && baseValues.length > getScaleXPosition()
                && (Math.abs(matrixValues[getScaleXPosition()]) < Math.abs(baseValues[getScaleXPosition()]));
    }

    /**
     * Requires a full 3x3 value array with non-zero scales, since both scales are used as
     * divisors.
     */
    private boolean isValidValues(float[] matrixValues) {
        return matrixValues != null && matrixValues.length > 8 && matrixValues[getScaleXPosition()] != 0f && matrixValues[getScaleYPosition()] != 0f;
    }

    private float[] getMatrixValues(Matrix matrix) {
        final float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        return matrixValues;
    }

    private int getScaleXPosition() {
        return Matrix.MSCALE_X;
    }

    private int getScaleYPosition() {
        return Matrix.MSCALE_Y;
    }

    private int getTranslateXPosition() {
        return Matrix.MTRANS_X;
    }

    private int getTranslateYPosition() {
        return Matrix.MTRANS_Y;
    }

    /**
     * Hides the image while the bar shows; showBitmap and setNoImage make it visible again.
     */
    public void showProgress() {
        showProgress(true);
        imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Every constructor calls this with MATCH_PARENT for both sizes. Each call creates a fresh
     * inner image view, adds it centred in this layout, and records whether the device is in
     * landscape.
     */
    public void init(int width, int height) {

        setLayoutParams(new LayoutParams(width, height));

        this.setGravity(CENTER_VERTICAL);

        imageView = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(width, height);
        imageParams.addRule(CENTER_IN_PARENT);

        imageView.setLayoutParams(imageParams);
        removeView(imageView);
        addView(imageView);

        if (getResources().getConfiguration() != null) {
            landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Sizes the inner image view, centred in this view. The outer size is left to the caller.
     */
    public void setImageSize(int width, int height) {
        LayoutParams imageParams = new LayoutParams(width, height);
        imageParams.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(imageParams);
    }

    /**
     * Keeps a reference to the bitmap and hides the progress bar.
     */
    public void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        showProgress(false);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(this.bitmap);
    }

    /**
     * The first call with true creates and adds the bar; later calls show it again. Calling with
     * false, or calling setNoImage or showBitmap, needs a bar from an earlier showProgress() or
     * showProgress(true).
     */
    public void showProgress(boolean show) {

        if (show && progressBar == null) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.getIndeterminateDrawable().setColorFilter(DSConfigurationUtils.mainColor(), PorterDuff.Mode.MULTIPLY);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            progressBar.setLayoutParams(params);
            addView(progressBar);
        }

        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isZoomed() {
        return zoomed;
    }

    /**
     * Returns the same factor for both axes: 0.5 in landscape, otherwise view width over the
     * drawable's intrinsic height, so 1080 over 2160 gives 0.5. A drawable must already be set.
     */
    public PointF getRotationScale() {
        float w = getImageView().getWidth();

        float ih = getImageView().getDrawable().getIntrinsicHeight();

        float scaleFactor = landscape ? 0.5f : w / ih;
        return new PointF(scaleFactor, scaleFactor);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait leave the flag as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        // MATRIX mode makes the matrix set at the end of this method decide how the image is
        // drawn.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        currentMatrix = new Matrix(imageView.getImageMatrix());
        if (needsBaseMatrix) {
            baseMatrix.set(currentMatrix);
            needsBaseMatrix = false;
        }

        // Masking removes the pointer index, so second-finger downs and ups reach their own cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Drag offsets are measured from this matrix and start point.
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                touchState = TouchState.DRAGGING;
                touchTime = System.currentTimeMillis();
                handled = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers closer than 5 px don't start a pinch, which keeps oldDist away from
                // zero.
                if (oldDist > 5f) {
                    zoomed = true;
                    savedMatrix.set(currentMatrix);
                    midPoint(midPoint, event);
                    touchState = TouchState.ZOOMING;
                }
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                // A tap is a release with no matrix change within 500 ms of the first down.
                if(!dragged && clickListener != null && System.currentTimeMillis() - touchTime < 500) {
                    clickListener.onClick(v);
                }

                dragged = false;

                touchState = TouchState.NONE;

                // A successful snap-back leaves handled false, so the base matrix it set is not
                // overwritten by currentMatrix.
                if (zoomed) {
                    if (!animateTo(savedMatrix)) {
                        handled = true;
                    }
                } else {
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // continue dragging with the remaining pointer
                if (touchState == TouchState.ZOOMING) {
                    savedMatrix.set(currentMatrix);
                    // The remaining pointer is the first one not lifted; later moves read it at
                    // index 0.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    startPoint.set(event.getX(remaining), event.getY(remaining));
                    touchState = TouchState.DRAGGING;
                }
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Single-finger moves only pan an image that is zoomed.
                if (touchState == TouchState.DRAGGING && zoomed) {
                    currentMatrix.set(savedMatrix);
                    // Offsets are applied to the matrix saved at the drag start, not added up per
                    // event.
                    currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    dragged = true;
                } else if (touchState == TouchState.ZOOMING) {
                    float newDist = spacing(event);
                    if (newDist > 5f) {
                        currentMatrix.set(savedMatrix);
                        // The scale is relative to the spacing at pinch start: 100 px growing to
                        // 150 px gives 1.5, applied around the fixed midpoint.
                        float scale = newDist / oldDist;
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        dragged = true;
                    }
                }

                handled = true;
                break;

            default:
                handled = true;
                break;
        }

        if (handled) {
            log.debug("Set new image matrix");
            imageView.setImageMatrix(currentMatrix);
        }

        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Returns a zoomed image to its base at once, without animation.
     */
    public void setDefaultImagePosition() {
        if (zoomed) {
            zoomed = false;
            imageView.setImageMatrix(baseMatrix);
        }
    }

    /**
     * The given matrix becomes the new base, so later snap-backs return to it.
     */
    public void setImageMatrix(Matrix matrix) {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        baseMatrix.set(matrix);
    }

    public void setMatchParent() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        imageView.invalidate();
    }

    public void setNoImage() {
        imageView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        progressBar.setVisibility(INVISIBLE);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Stored and fired from onTouch on a tap, not through View's own click handling.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rotates the current matrix about the inner view's centre and stores the result as the base.
     * The total wraps to 0 on reaching 360, so four 90-degree calls give 90, 180, 270, 0. Negative
     * totals are kept as they are, and animateTo undoes only a positive total.
     */
    public void setRotateForAngle(int angle) {
        if(viewSize == null) {
            viewSize = new Point(getWidth(), getHeight());
        }

        rotation = rotation + angle;
        if (rotation >= 360) {
            rotation = 0;
        }

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.set(imageView.getImageMatrix());
        rotateMatrix.postRotate(angle, imageView.getWidth() / 2, imageView.getHeight() / 2);

        setImageMatrix(rotateMatrix);
    }

    public void setZoomAnimationTime(int animationTimeMilliseconds) {
        this.zoomAnimationTime = animationTimeMilliseconds;
    }
}
