/*
 * Draws a closed outline over the live camera preview from a list of detected points, moving them
 * from the analysis frame's coordinates into on-screen preview coordinates. Callers set the points
 * with setPointList and the color with setRectangleColor; neither triggers a redraw, so both take
 * effect on the next onDraw. Each draw reads the static LiveScanFragment.cameraPreview for the
 * scaled preview size and its centering offsets, so nothing is drawn until that preview exists.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.LiveScanFragment;
import de.valvono.ui.objects.Point;
import de.valvono.utils.ImageUtils;

import java.util.List;

public class AnimatedRectangle extends View {
    private Path path = new Path();
    private Paint paint = new Paint();
    /**
     * Applied to the paint on every draw by setupPaint, so a changed color shows at the next
     * redraw.
     */
    private int rectangleColor;
    private List pointList;

    public AnimatedRectangle(Context context) {
        super(context);
        this.rectangleColor = DSConfigurationUtils.liveEdgeDetectionLineColor();
    }

    public AnimatedRectangle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.rectangleColor = DSConfigurationUtils.liveEdgeDetectionLineColor();
    }

    private void setupPaint() {
        // Reset first so every draw starts from the same paint settings before stroke width and
        // color are applied.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DSConfigurationUtils.liveEdgeLineWidth());
        paint.setColor(this.rectangleColor);
    }

    private void updatePath() {
        // The source center comes from LiveScanFragment.currentWidth/currentHeight and the target
        // center from the scaled preview size; both go to ImageUtils.mapPoints with the display
        // orientation.
        Point previewCenter = ImageUtils.center(LiveScanFragment.currentWidth, LiveScanFragment.currentHeight);
        Point displayCenter = ImageUtils.center(LiveScanFragment.cameraPreview.getPreviewScaledWidth(), LiveScanFragment.cameraPreview.getPreviewScaledHeight());
        List mappedPointList = ImageUtils.mapPoints(pointList, previewCenter, displayCenter, ImageUtils.getDisplayOrientation());
        // Shifts the mapped points by half the space left around the scaled preview, so they line
        // up with the preview inside its parent.
        ImageUtils.offsetPoints(mappedPointList, LiveScanFragment.cameraPreview.getPreviewOffsetX(), LiveScanFragment.cameraPreview.getPreviewOffsetY());
        Point firstPoint = null;
        for (int i = 0; i < mappedPointList.size(); i++) {
            Point currentPoint = (Point) mappedPointList.get(i);
            if (i == 0) {
                this.path.moveTo(currentPoint.getX(), currentPoint.getY());
                firstPoint = currentPoint;
            } else {
                this.path.lineTo(currentPoint.getX(), currentPoint.getY());
            }
        }
        // close the outline back to the first point
        if (firstPoint != null) {
            this.path.lineTo(firstPoint.getX(), firstPoint.getY());
        }
    }

    public List getPointList() {
        return this.pointList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only a list of exactly four points is drawn; any other count, or no preview yet, leaves
        // this frame blank.
        if (LiveScanFragment.cameraPreview != null && this.pointList != null && this.pointList.size() == 4) {
            // updatePath only appends to the path, so without this reset each frame's outline
            // would pile onto the earlier ones.
            this.path.reset();
            setupPaint();
            updatePath();
            canvas.drawPath(this.path, this.paint);
        }
    }

    public void setPointList(List pointList) {
        this.pointList = pointList;
    }

    public void setRectangleColor(int rectangleColor) {
        this.rectangleColor = rectangleColor;
    }
}
