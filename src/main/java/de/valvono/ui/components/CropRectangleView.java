/*
 * Draws a crop quadrilateral: a dashed outline through four corner points, filled circles with
 * outlines at the corners, and smaller circles at the middle of each edge. Callers supply the
 * corners with setPoints and read them back with getPoints; midpoints are computed again on every
 * draw. Touches go to a CropImageProvider: DOWN asks whether a handle was hit, MOVE passes on
 * positions while that touch is active, and UP ends the touch. The view sizes itself inside a
 * FrameLayout parent through setFrame.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.provider.cropImage.CropImageProvider;
import de.valvono.provider.cropImage.CropImageProviderBuilder;
import de.valvono.ui.objects.Point;
import de.valvono.utils.DSLogUtils;

public class CropRectangleView
extends View {
    protected org.slf4j.Logger log = DSLogUtils.getLogger();
    private Paint cornerOutlinePaint;
    private Paint cornerPaint;
    private Path path;
    private Paint linePaint;
    /**
     * The four corners in drawing order; midpoints pair them as 0-1, 1-2, 3-2 and 3-0, so the
     * outline runs 0-1-2-3 and back to 0.
     */
    private Point[] points;
    private Point[] middlePoints;
    /**
     * Set by the provider's answer on DOWN; MOVE events are passed on only while it is true.
     */
    private boolean touchActive = false;
    private CropImageProvider touchHandler = new CropImageProviderBuilder().build();

    public CropRectangleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.path = new Path();
        this.linePaint = new Paint();
        this.cornerPaint = new Paint();
        this.cornerOutlinePaint = new Paint();
        this.initPoints();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.initLinePaint();
        this.initCornerPaint();
        this.initCornerOutlinePaint();
        this.setDrawingCacheEnabled(true);
    }

    private Point midpoint(Point point, Point point2) {
        // Halfway between the two points; for example, (100,200) and (300,260) give (200,230).
        point = new Point(point.getX() + (point2.getX() - point.getX()) / 2.0f, point.getY() + (point2.getY() - point.getY()) / 2.0f);
        this.log.debug("middle point x=" + point.getX() + ", y=" + point.getY());
        return point;
    }

    private void drawCornerPoints(Canvas canvas) {
        this.log.info("drawing CornerPoints");
        Point[] cornerPoints = this.points;
        int count = cornerPoints.length;
        for (int i = 0; i < count; ++i) {
            Point point = cornerPoints[i];
            // A filled circle of radius 25 with an outline of radius 26, so the outline circles
            // the fill.
            canvas.drawCircle(point.getX(), point.getY(), 25.0f, this.cornerPaint);
            canvas.drawCircle(point.getX(), point.getY(), 26.0f, this.cornerOutlinePaint);
        }
    }

    private void drawLines(Canvas canvas) {
        this.log.info("drawing Lines");
        Point firstPoint = null;
        this.path.reset();
        for (int i = 0; i < this.points.length; ++i) {
            Point currentPoint = this.points[i];
            if (i == 0) {
                this.path.moveTo(currentPoint.getX(), currentPoint.getY());
                firstPoint = currentPoint;
                continue;
            }
            this.path.lineTo(currentPoint.getX(), currentPoint.getY());
        }
        // close the outline back to the first point
        if (firstPoint != null) {
            this.path.lineTo(firstPoint.getX(), firstPoint.getY());
        }
        canvas.drawPath(this.path, this.linePaint);
    }

    private void drawMiddlePoints(Canvas canvas) {
        this.log.info("drawing Middlepoints");
        // Written on each draw from the current corners, so this requires at least four non-null
        // entries in points.
        this.middlePoints[0] = this.midpoint(this.points[0], this.points[1]);
        this.middlePoints[1] = this.midpoint(this.points[1], this.points[2]);
        this.middlePoints[2] = this.midpoint(this.points[3], this.points[2]);
        this.middlePoints[3] = this.midpoint(this.points[3], this.points[0]);
        Point[] edgePoints = this.middlePoints;
        int count = edgePoints.length;
        for (int i = 0; i < count; ++i) {
            Point point = edgePoints[i];
            canvas.drawCircle(point.getX(), point.getY(), 20.0f, this.cornerPaint);
        }
    }

    private void initCornerOutlinePaint() {
        this.cornerOutlinePaint.reset();
        this.cornerOutlinePaint.setAntiAlias(true);
        this.cornerOutlinePaint.setStyle(Paint.Style.STROKE);
        this.cornerOutlinePaint.setStrokeWidth(5.0f);
        this.cornerOutlinePaint.setColor(DSConfigurationUtils.cropOverlayLineColor());
    }

    private void initCornerPaint() {
        this.cornerPaint.reset();
        this.cornerPaint.setAntiAlias(true);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        // The stroke width has no effect on these FILL-style circles; only the fill color shows.
        this.cornerPaint.setStrokeWidth(DSConfigurationUtils.liveEdgeLineWidth());
        this.cornerPaint.setColor(DSConfigurationUtils.cropOverlayFillColor());
    }

    private void initLinePaint() {
        this.linePaint.reset();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(5.0f);
        this.linePaint.setColor(DSConfigurationUtils.cropOverlayLineColor());
        // Dashes are 10 pixels on and 20 pixels off, starting at phase 0.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10.0f, 20.0f}, 0.0f);
        this.linePaint.setPathEffect(dashPathEffect);
    }

    private void initPoints() {
        // New arrays hold nulls, and drawing reads every entry, so setPoints must supply four
        // corners before the next draw.
        this.points = new Point[4];
        this.middlePoints = new Point[4];
    }

    public Point[] getPoints() {
        this.log.info("returning current points, length is=" + this.points.length);
        // Returns the array that is drawn, not a copy, so changes made by the caller appear at the
        // next redraw.
        return this.points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in order outline, corners, midpoints, so the circles sit on top of the dashed
        // line.
        this.drawLines(canvas);
        this.drawCornerPoints(canvas);
        this.drawMiddlePoints(canvas);
    }

    /**
     * DOWN asks the provider whether a point was hit. MOVE events are forwarded only while that
     * touch is active, and only then is true returned, so further events keep arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Coordinates are cut to whole pixels before they go to the provider.
        int x = (int)motionEvent.getX();
        int y = (int)motionEvent.getY();
        switch (motionEvent.getAction()) {
            default: {
                return false;
            }
            case MotionEvent.ACTION_DOWN: {
                this.log.info("began touching points");
                // DOWN goes on to the MOVE case, so a hit handle also gets the first position as a
                // move.
                this.touchActive = this.touchHandler.doHandleTouchesBegan(x, y);
            }
            // falls through to the move handling
            case MotionEvent.ACTION_MOVE: {
                System.out.println("ACTION_MOVE");
                if (!this.touchActive) return false;
                this.log.info("moving cornerpoint");
                this.touchHandler.doHandleTouchesMoved(x, y);
                return true;
            }
            // UP leaves the switch and ends the touch below; other actions, such as CANCEL, hit
            // the default case and leave touchActive as it was.
            case MotionEvent.ACTION_UP: 
        }
        this.touchActive = false;
        this.log.info("ended touching points");
        this.touchHandler.doHandleTouchesEnded();
        return false;
    }

    public void resetView() {
        if (this.path != null) {
            this.path.reset();
        }
        // Replaces the corner and midpoint arrays with empty ones and discards the cached drawing,
        // so setPoints must run before the next draw.
        this.initPoints();
        this.invalidate();
        this.destroyDrawingCache();
    }

    /**
     * Sizes the view to width x height, centered in a FrameLayout parent.
     */
    public void setFrame(int width, int height) {
        // These FrameLayout-specific params require a FrameLayout parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        this.setLayoutParams(layoutParams);
        this.invalidate();
    }

    public void setPoints(Point[] newPoints) {
        this.log.info("new points will be set, length is=" + newPoints.length);
        // Keeps the caller's array as it is, without copying it; invalidate schedules a redraw
        // with the new corners.
        this.points = newPoints;
        this.invalidate();
    }
}
