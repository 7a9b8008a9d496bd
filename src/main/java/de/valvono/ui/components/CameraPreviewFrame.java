/*
 * Dims everything outside a capture window over the camera preview, outlines that window, and
 * draws corner and mid-edge marks on it. Each draw reads the static LiveScanFragment.cameraPreview
 * for the scaled preview size and offsets. The window sits 50 pixels inside the preview on every
 * side. The canvas passed to onDraw is kept in a field so drawGrid can use it, so drawGrid is only
 * valid during onDraw. startBlinking briefly switches the dimmed area to white to give a flash.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.listeners.Callback;
import de.valvono.ui.LiveScanFragment;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ThreadUtils;

public class CameraPreviewFrame
extends View {
    /**
     * Holds the canvas of the current onDraw call; drawGrid draws through it.
     */
    Canvas canvas;
    Paint borderPaint = new Paint();
    Paint gridPaint = new Paint();
    Rect innerRect = new Rect();
    Rect fullRect = new Rect();
    Point topLeft = new Point();
    Point bottomRight = new Point();
    int whiteColor = ResourceUtils.getColor(R.color.white);
    int overlayColor = ResourceUtils.getColor(R.color.overlay_background_color);
    /**
     * Starts as the overlay color; toggleBackground swaps it with white, and reset forces it back
     * to the overlay color.
     */
    int backgroundColor = this.overlayColor;

    public CameraPreviewFrame(Context context) {
        super(context);
    }

    public CameraPreviewFrame(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void drawGrid() {
        int width = this.bottomRight.x - this.topLeft.x;
        int height = this.bottomRight.y - this.topLeft.y;
        // Mark length is 5% of the window's width plus height; for example, a 980x1340 window
        // gives (980+1340)*0.05 = 116 pixels.
        double markLength = (width + height) * 0.05;
        this.gridPaint.setColor(DSConfigurationUtils.liveScanDocumentGrid());
        this.gridPaint.setStrokeWidth(16.0f);
        // Corner strokes reach 8 pixels past the corner, half the 16-pixel stroke width, so the
        // horizontal and vertical strokes of each corner mark meet squarely.
        this.canvas.drawLine((float)(this.topLeft.x - 8), (float)this.topLeft.y, (float)(this.topLeft.x + (int)markLength), (float)this.topLeft.y, this.gridPaint);
        this.canvas.drawLine((float)this.topLeft.x, (float)(this.topLeft.y - 8), (float)this.topLeft.x, (float)(this.topLeft.y + (int)markLength), this.gridPaint);
        // Centered marks sit at the middle of each edge, spanning markLength centered on that
        // midpoint.
        this.canvas.drawLine((float)(int)(this.topLeft.x + this.innerRect.width() / 2 - markLength / 2.0), (float)this.topLeft.y, (float)(int)(this.topLeft.x + this.innerRect.width() / 2 + markLength / 2.0), (float)this.topLeft.y, this.gridPaint);
        this.canvas.drawLine((float)(this.bottomRight.x + 8), (float)this.topLeft.y, (float)(this.bottomRight.x - (int)markLength), (float)this.topLeft.y, this.gridPaint);
        this.canvas.drawLine((float)this.bottomRight.x, (float)(this.topLeft.y - 8), (float)this.bottomRight.x, (float)(this.topLeft.y + (int)markLength), this.gridPaint);
        this.canvas.drawLine((float)this.topLeft.x, (float)(int)(this.topLeft.y + height / 2 - markLength / 2.0), (float)this.topLeft.x, (float)(int)(this.topLeft.y + height / 2 + markLength / 2.0), this.gridPaint);
        this.canvas.drawLine((float)this.bottomRight.x, (float)(int)(this.topLeft.y + height / 2 - markLength / 2.0), (float)this.bottomRight.x, (float)(int)(this.topLeft.y + height / 2 + markLength / 2.0), this.gridPaint);
        this.canvas.drawLine((float)(this.topLeft.x - 8), (float)this.bottomRight.y, (float)(this.topLeft.x + (int)markLength), (float)this.bottomRight.y, this.gridPaint);
        this.canvas.drawLine((float)this.topLeft.x, (float)(this.bottomRight.y + 8), (float)this.topLeft.x, (float)(this.bottomRight.y - (int)markLength), this.gridPaint);
        this.canvas.drawLine((float)(int)(this.topLeft.x + this.innerRect.width() / 2 - markLength / 2.0), (float)this.bottomRight.y, (float)(int)(this.topLeft.x + this.innerRect.width() / 2 + markLength / 2.0), (float)this.bottomRight.y, this.gridPaint);
        this.canvas.drawLine((float)(this.bottomRight.x + 8), (float)this.bottomRight.y, (float)(this.bottomRight.x - (int)markLength), (float)this.bottomRight.y, this.gridPaint);
        this.canvas.drawLine((float)this.bottomRight.x, (float)(this.bottomRight.y + 8), (float)this.bottomRight.x, (float)(this.bottomRight.y - (int)markLength), this.gridPaint);
    }

    private void toggleBackground() {
        if (this.backgroundColor == this.overlayColor) {
            this.backgroundColor = this.whiteColor;
        } else {
            this.backgroundColor = this.overlayColor;
        }
        // Requests a redraw so onDraw paints the dimmed area in the new color.
        this.invalidate();
    }

    /**
     * Puts the dimmed area back to the overlay color, ending a blink, and requests a redraw.
     */
    public void reset() {
        this.backgroundColor = this.overlayColor;
        this.invalidate();
    }

    public void startBlinking() {
        // Toggles now and again after 20 ms, which is two toggles, so a blink from the overlay
        // color ends on the overlay color.
        this.toggleBackground();
        ThreadUtils.runDelayed(new Callback(){

            @Override
            public void execute() {
                CameraPreviewFrame.this.toggleBackground();
            }
        }, 20L);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (LiveScanFragment.cameraPreview != null) {
            int scaledWidth = LiveScanFragment.cameraPreview.getPreviewScaledWidth();
            int scaledHeight = LiveScanFragment.cameraPreview.getPreviewScaledHeight();
            this.canvas = canvas;
            // The window is inset 50 pixels from the scaled preview bounds, which are shifted by
            // the preview's centering offsets.
            this.topLeft.set(LiveScanFragment.cameraPreview.getPreviewOffsetX() + 50, LiveScanFragment.cameraPreview.getPreviewOffsetY() + 50);
            this.bottomRight.set(scaledWidth + LiveScanFragment.cameraPreview.getPreviewOffsetX() - 50, scaledHeight + LiveScanFragment.cameraPreview.getPreviewOffsetY() - 50);
            this.innerRect.set(this.topLeft.x, this.topLeft.y, this.bottomRight.x, this.bottomRight.y);
            this.fullRect.set(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            // DIFFERENCE limits drawColor to the area outside the window, so the preview shows
            // through inside it.
            this.canvas.clipRect(this.innerRect, Region.Op.DIFFERENCE);
            this.canvas.drawColor(this.backgroundColor);
            // REPLACE restores the full canvas as the clip, so the border and marks can also be
            // drawn over the window edges.
            this.canvas.clipRect(this.fullRect, Region.Op.REPLACE);
            this.borderPaint.setColor(DSConfigurationUtils.liveScanDocumentGrid());
            this.borderPaint.setStrokeWidth(8.0f);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.canvas.drawRect(this.innerRect, this.borderPaint);
            this.drawGrid();
            return;
        }
        // No preview yet, so the view asks for another draw and checks again on the next frame.
        this.invalidate();
    }

}
