/*
 * Stand-in for the device's screen under a SurfaceView (Robolectric has none): a surface view gets
 * its surface once laid out, and tells its callbacks.
 */
package device;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class PreviewSurface extends ShadowSurfaceView {

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            // A new Surface is made on each call, where a real SurfaceView's holder returns the
            // same Surface for as long as it exists.
            return new Surface();
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        realView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                realView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(0, realView.getWidth(), realView.getHeight());
            }
        });
    }
}
