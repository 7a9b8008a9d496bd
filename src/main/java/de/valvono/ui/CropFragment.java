/*
 * Shows a captured image under a crop quadrilateral and hands the cropping work to a provider that
 * reports back through the listener callbacks. onCreate builds the provider before any other
 * lifecycle method uses it. On resume, the provider's selection is undone, its image is drawn into
 * the image view, and a one-shot layout listener is registered. Once layout has run, that listener
 * reads the view's measured size, passes it to both the overlay and the provider, and copies the
 * provider's current points onto the overlay. The save item shows a progress dialog and starts the
 * crop, and completion is forwarded to DocumentActions.
 */
package de.valvono.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.iuk.software.capture.R;
import de.valvono.base.BaseFragment;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.provider.cropImage.CropImageListener;
import de.valvono.provider.cropImage.CropImageProvider;
import de.valvono.provider.cropImage.CropImageProviderBuilder;
import de.valvono.ui.components.CropRectangleView;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.valvono.ui.objects.Point;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import org.opencv.core.Mat;

public class CropFragment extends BaseFragment implements CropImageListener{

    /**
     * Created in onCreate by setupCropProvider; every later lifecycle method dereferences it, so
     * nothing may touch it before onCreate has run.
     */
    public CropImageProvider cropProvider;

    public ImageView capturedImageView;
    public CropRectangleView cropRectangleView;
    /**
     * Measured pixel size of capturedImageView; stays 0 until the first layout pass after onResume
     * or a configuration change fills it in.
     */
    public int cropWidth = 0;
    public int cropHeight = 0;
    /**
     * A single instance made in the constructor, so the same object that onResume or
     * onConfigurationChanged adds can be removed again from inside onGlobalLayout.
     */
    public CropLayoutListener layoutListener;
    public Mat capturedImage;

    public CropFragment() {
        super();
        layoutListener = new CropLayoutListener();
    }

    /**
     * The provider gets the latest measured view size right before cropping, so the crop uses the
     * dimensions the overlay was drawn in.
     */
    private void saveCroppedImage() {
        logger.info("will save cropped image");
        CircularProgressDialog.show(
                ResourceUtils.getStringById(R.string.title_loading_spinner),
                ResourceUtils.getStringById(R.string.document_crop_in_progress));
        logger.info("starting cropping on background thread");
        cropProvider.setCropSize(cropWidth, cropHeight);
        cropProvider.doCropCapturedImage();
    }

    private void setupCropProvider() {
        CropImageProviderBuilder builder = new CropImageProviderBuilder();
        // Registering this fragment routes the provider's onCropCompleted and onShowCropPoints
        // callbacks back here.
        builder.setListener(this);

        cropProvider = builder.build();
    }

    private void onCropCompleted() {
        DocumentActions.getInstance().onCropped();
        logger.info("did complete cropping");
    }

    private void handleCropPointsChanged() {
        logger.info("crop points changed");
        Point[] points = cropProvider.currentPoints();
        // The overlay takes exactly four corner points; any other count, for example an empty
        // array, clears it instead of drawing a partial shape.
        if (4 == points.length) {
            cropRectangleView.setPoints(points);
        } else {
            cropRectangleView.resetView();
        }
    }

    /**
     * Handles one layout pass per registration: after reading the size it unregisters itself, so
     * later layout passes do not copy the provider's points onto the overlay again.
     */
    private class CropLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            cropWidth = capturedImageView.getWidth();
            cropHeight = capturedImageView.getHeight();

            System.out.println("crop image view height is = " + cropHeight + ", width is = " + cropWidth);

            cropRectangleView.setFrame(cropWidth, cropHeight);

            updateCropFrame();

            ViewTreeObserver obs = capturedImageView.getViewTreeObserver();
            // Before API 16 only the deprecated removeGlobalOnLayoutListener exists;
            // removeOnGlobalLayoutListener was added in Jelly Bean.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                obs.removeGlobalOnLayoutListener(this);
            } else {
                obs.removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * The provider receives the new size before its points are read, so after a rotation from
     * 1080x1500 to 1920x900 the points are requested after setCropSize(1920, 900); unlike
     * handleCropPointsChanged, no point-count check happens here.
     */
    private void updateCropFrame() {
        cropRectangleView.setFrame(cropWidth, cropHeight);
        cropProvider.setCropSize(cropWidth, cropHeight);

        Point[] points = cropProvider.currentPoints();
        cropRectangleView.setPoints(points);
    }

    /* OVERRIDDEN METHODS */
    @Override
    public void onCropCompleted(Mat mat) {
        // The cropped Mat is not used; only the no-argument overload runs, notifying
        // DocumentActions.
        onCropCompleted();
    }

    public boolean isEditable() {
        return true;
    }

    @Override
    public void onShowCropPoints() {
        handleCropPointsChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the image view's size, so the one-shot layout listener is added again
        // to re-read it and resync the overlay and the provider.
        capturedImageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupCropProvider();
        setHasOptionsMenu(true);
        // Requires the provider built two lines above.
        cropProvider.viewLoaded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.ds_crop_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ds_fragment_crop, container, false);
        capturedImageView = (ImageView) view.findViewById(R.id.captured_image_view);
        cropRectangleView = (CropRectangleView)view.findViewById(R.id.crop_rectangle_view);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Undo is skipped until onCreateView has bound the overlay, and it calls viewLoaded before
        // undoCropSelection; true is returned for every item.
        if (itemId == R.id.navbar_save_image) {
            saveCroppedImage();
        } else if (itemId == R.id.navbar_undo_action && cropRectangleView != null) {
            cropProvider.viewLoaded();
            cropProvider.undoCropSelection();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the image shown in the view on pause; onResume shows the provider's Mat again,
        // so the two calls stay paired.
        ImageUtils.recycleImage(capturedImageView);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem saveMenuItem = menu.findItem(R.id.navbar_save_image);
        ToolbarStyler.getInstance().tintMenuIcon(saveMenuItem);

        MenuItem undoMenuItem = menu.findItem(R.id.navbar_undo_action);
        ToolbarStyler.getInstance().tintMenuIcon(undoMenuItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        cropProvider.viewAppeared();

        ToolbarStyler.getInstance().setTitle(ResourceUtils.getStringById(R.string.title_crop));
        UiRegistry.getInstance().getActivity().onCropScreenShown();

        // Each resume first undoes the provider's crop selection, then fetches and displays its
        // captured image.
        cropProvider.undoCropSelection();
        capturedImage = cropProvider.capturedImage();
        ImageUtils.showMat(capturedImage, capturedImageView);

        // With adjustViewBounds the view resizes to keep the image's aspect ratio, so the size the
        // layout listener reads follows the displayed image.
        capturedImageView.setAdjustViewBounds(true);
        capturedImageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
