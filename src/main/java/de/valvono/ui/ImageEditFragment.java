/*
 * Shows the captured image of the current document and lets the user rotate it in 90-degree steps,
 * open cropping, save it as a page or cancel document creation. loadImage runs an ImageLoadTask
 * that takes the scanned-image provider's current image and puts the bitmap into the gallery view.
 * Rotate plays an animation, then asks the provider to rotate and reloads. Continue shows a
 * spinner and creates the page on a background thread. The result comes back through the
 * DocumentListener callbacks, or from CaptureStatus in restoreCaptureState when the fragment
 * resumes.
 */
package de.valvono.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.valvono.AppContext;
import de.valvono.base.BaseFragment;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.image.ImageLoadListener;
import de.valvono.image.ImageLoadTask;
import de.valvono.image.TaskDrawable;
import de.valvono.listeners.Callback;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.provider.document.DocumentListener;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.scannedImage.ScannedImageProvider;
import de.valvono.provider.scannedImage.ScannedImageProviderBuilder;
import com.iuk.software.capture.R;
import de.valvono.services.CaptureStatus;
import de.valvono.services.CaptureStatus.PageAddResult;
import de.valvono.services.ScanState;
import de.valvono.ui.components.Footer;
import de.valvono.ui.components.FooterButton;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.valvono.ui.imagegallery.ui.GalleryImageView;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ThreadUtils;
import de.valvono.utils.ToolbarStyler;

import java.lang.ref.WeakReference;

import org.opencv.core.Mat;

/**
 * The Fragment which shows a captured picture. From here the user can rotate it and continue to
 * save the image.
 */
public class ImageEditFragment extends BaseFragment implements DocumentListener {

    public DocumentProvider documentPresenter;
    public ScannedImageProvider scannedImagePresenter;
    /**
     * Read from the document provider in onResume; loadImage and the cancel dialog use it.
     */
    public DSDocument currentDocument;
    /**
     * Holds the image last taken from the scanned-image provider in decodeBitmap.
     */
    public Mat editedImage;
    public GalleryImageView imageView;
    public FooterButton cropButton;
    /**
     * Set when a rotation starts and cleared only when a reloaded bitmap is set, so taps during a
     * rotation are ignored.
     */
    public boolean isRotating = false;
    /**
     * Steps through 0, 90, 180 and 270 and is reset to 0 on each resume.
     */
    public float rotationAngle = 0.0f;
    public ImageButton continueButton;
    public FooterButton rotateButton;
    public Footer footer;


    /**
     * Starts a load only when ImageLoadTask.cancelPotentialWork returns true for this document id
     * and view. The view first gets a black TaskDrawable tied to the task. decodeBitmap stores the
     * provider's current image and converts it; onBitmapReady sets it only if the view is still
     * reachable.
     */
    private void loadImage() {
        if (ImageLoadTask.cancelPotentialWork(currentDocument.getId(), imageView.getImageView())) {
            final WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView.getImageView());
            ImageLoadTask loadTask = new ImageLoadTask(new ImageLoadListener() {

                @Override
                public Bitmap decodeBitmap(Integer... ids) {
                    ImageEditFragment.this.editedImage = scannedImagePresenter.currentImage();
                    return ImageUtils.matToBitmap(ImageEditFragment.this.editedImage);
                }

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // If the bitmap is null, isRotating is not cleared here and stays true.
                    if (bitmap != null) {
                        if (imageViewRef != null) {
                            if (imageViewRef.get() != null) {
                                imageViewRef.get().setImageBitmap(bitmap);
                                isRotating = false;
                            }
                        }
                    }

                }
            }, imageViewRef);

            TaskDrawable taskDrawable = new TaskDrawable(Color.BLACK, loadTask);
            imageView.getImageView().setImageDrawable(taskDrawable);
            loadTask.execute(currentDocument.getId());
        }
    }

    /**
     * NOT_INITIALIZED means there is no stored result to replay. Success completes the capture, an
     * error only hides the spinner, and any other value is logged; every non-NOT_INITIALIZED
     * status is reset afterwards.
     */
    private void restoreCaptureState() {
        PageAddResult status = CaptureStatus.getStatus();
        if (status != PageAddResult.NOT_INITIALIZED) {
            switch (status) {
                case PAGE_ADDED_SUCCESSFULLY:
                    logger.info("restoring capture process state, capturing was completed");
                    onCaptureCompleted();
                    break;
                case PAGE_ADDED_WITH_ERROR:
                    logger.info("restoring capture process state, capturing was canceled");
                    onCaptureCanceled();
                    break;
                default:
                    logger.info("tried to restore previous capture process state, but has no valid state");
                    break;
            }
            CaptureStatus.resetStatus();
        }
    }

    /**
     * The document provider uses the document id from the session and reports page results to this
     * fragment.
     */
    private void createPresenters() {
        scannedImagePresenter = new ScannedImageProviderBuilder().build();
        DocumentProviderBuilder documentProviderBuilder = new DocumentProviderBuilder();
        documentProviderBuilder.setListener(this);
        documentProviderBuilder.setUseDocumentIdFromSession(true);
        documentPresenter = documentProviderBuilder.build();
    }

    /**
     * Hides the spinner, moves on via onImageSaved, then clears scan state and the stored capture
     * status.
     */
    private void onCaptureCompleted() {
        hideSpinner();
        DocumentActions.getInstance().onImageSaved();
        ScanState.reset();
        CaptureStatus.resetStatus();
    }

    private void onCaptureCanceled() {
        hideSpinner();
    }

    private void showSpinner() {
        CircularProgressDialog.show(ResourceUtils.getStringById(R.string.title_loading_spinner), ResourceUtils.getStringById(R.string.image_edit_on_save_page_text));
    }

    private void hideSpinner() {
        CircularProgressDialog.hide();
    }

    /**
     * Page creation started by the continue button ends here on success.
     */
    @Override
    public void onPageAdded(DSPage page) {
        onCaptureCompleted();
    }

    @Override
    public void onPageAddFailed(DSPage page) {
        onCaptureCanceled();
    }

    /**
     * Has no override annotation; it only resets the scan state.
     */
    public void onDocumentFinished() {
        ScanState.reset();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Resetting CaptureStatus here means a newly created fragment starts with no result to replay.
     * Providers are built before viewLoaded is called on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenters();
        setHasOptionsMenu(true);
        CaptureStatus.resetStatus();
        documentPresenter.viewLoaded();
        scannedImagePresenter.viewLoaded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.ds_image_edit_menu, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ds_fragment_image_edit, container, false);

        footer = (Footer) view.findViewById(R.id.footer_layout);

        imageView = (GalleryImageView) view.findViewById(R.id.captured_gallery_image_view);

        // create cropButton
        cropButton = new FooterButton(AppContext.getContext(), R.drawable.ic_crop_white_36dp);

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cropping is started through DocumentActions; this fragment does nothing more.
                DocumentActions.getInstance().onImagePrepared();
            }
        });

        footer.addButton(cropButton);

        rotateButton = new FooterButton(AppContext.getContext(), R.drawable.ic_settings_rotate_right_white_36dp);

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap during a running rotation returns at once.
                if (isRotating) {
                    return;
                }
                isRotating = true;
                // Next angle wraps at 360, for example 270 + 90 gives 0.
                final float targetAngle = (rotationAngle + 90) % 360;
                logger.info("Should rotate image");
                imageView.setDefaultImagePosition();

                // animate the rotation
                AnimationSet animationSet = new AnimationSet(true);
                // Turns the view 0 to 90 degrees around its center over 500 ms. A scale to
                // getRotationScale runs in the same set over the same 500 ms; the set shares one
                // interpolator.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatCount(0);
                // getWidth() / 2 is integer division before the float conversion, so a width of
                // 1081 gives 540.
                float cx = imageView.getWidth() / 2;
                float cy = imageView.getHeight() / 2;
                PointF rotationScale = imageView.getRotationScale();
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, rotationScale.x, 1.0f, rotationScale.y, cx, cy);

                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The animation only moves the view. When it ends, the stored angle is
                        // updated, the provider's image is rotated by 90 and loadImage shows the
                        // result, which clears isRotating.
                        logger.info("Did rotate to target angle: " + targetAngle);
                        rotationAngle = targetAngle;
                        scannedImagePresenter.doRotateCurrentImageAboutAngle(90);
                        loadImage();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                scaleAnimation.setDuration(500);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(rotateAnimation);
                imageView.getImageView().startAnimation(animationSet);
            }
        });

        footer.addButton(rotateButton);

        // create FloatingActionButton
        continueButton = (ImageButton) view.findViewById(R.id.continue_button);
        Animation growAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.floating_button_grow);
        continueButton.setAnimation(growAnimation);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner stays up until onPageAdded or onPageAddFailed, or until
                // restoreCaptureState replays a stored result.
                showSpinner();
                ThreadUtils.runInBackground(new Callback() {
                    @Override
                    public void execute() {
                        documentPresenter.createPage();
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the cancel item opens a dialog, yet every item is reported as handled.
        if (id == R.id.navbar_document_creation_cancel) {
            showCancelDialog();
        }

        return true;
    }

    /**
     * The message depends on whether the document already has pages. No does nothing; Yes shows
     * the document's content and resets scan state.
     */
    private void showCancelDialog() {
        String message = ResourceUtils.getStringById(R.string.document_creation_cancel_alert_message);
        if (currentDocument.getPagesCount() > 0) {
            message = ResourceUtils.getStringById(R.string.document_creation_cancel_alert_message_multiple_pages);
        }

        DialogUtils.buildDialog(
                ResourceUtils.getStringById(R.string.document_creation_cancel_alert_title),
                message,
                null, null,
                ResourceUtils.getStringById(R.string.action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                ResourceUtils.getStringById(R.string.action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DocumentActions.getInstance().showDocumentContent(currentDocument);
                        ScanState.reset();
                    }
                }
        ).show();
    }

    /**
     * Providers are told first, then the image shown in the view is recycled; onResume loads it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.documentPresenter.viewDisappeared();
        this.scannedImagePresenter.viewDisappeared();
        ImageUtils.recycleImage(imageView.getImageView());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.navbar_document_creation_cancel);

        ToolbarStyler.getInstance().tintMenuIcon(item);
    }

    /**
     * currentDocument must be read before loadImage, which uses its id. The rotation counter
     * restarts at 0, and the keep-screen-on flag is cleared. restoreCaptureState runs last, so a
     * replayed result acts on a fully set-up screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentDocument = this.documentPresenter.currentDocument();
        this.documentPresenter.viewAppeared();
        this.scannedImagePresenter.viewAppeared();
        ToolbarStyler.getInstance().setTitle(ResourceUtils.getStringById(R.string.title_image_edit));
        UiRegistry.getInstance().getActivity().updateToolbar();

        loadImage();
        rotationAngle = 0.0f;
        UiRegistry.getInstance().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        restoreCaptureState();
    }


}
