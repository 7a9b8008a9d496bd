package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Image view that sets its own width from its height so it keeps DIN A4 portrait proportions.
 */
public class DinA4ImageView extends ImageView {

    public DinA4ImageView(Context context) {
        super(context);
        init();
    }

    public DinA4ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DinA4ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    private void setScale(float scale) {
        // Scales about the view's centre so the image grows evenly on all sides. A fresh matrix
        // keeps repeated layout passes from scaling the image again.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, getWidth() / 2.0f, getHeight()/2);
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setScale(1.1f);
        // Height divided by this gives the A4 width, e.g. 1414 px high gives 1000 px wide.
        float dinA4Ratio = 1.414285714285714f;
        int height = getHeight();
        // These FrameLayout params replace whatever the XML set, including its width. They are
        // set only when the size changed, since setting them asks for another layout pass.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(height/dinA4Ratio), height);
        if (changed) {
            setLayoutParams(params);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
