package de.valvono.ui;

import android.graphics.drawable.BitmapDrawable;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageEditFragmentTest {

    @Before
    public void device() {
        CameraDevice.install();
    }

    /** The sheet (480x450, its title top left) turned a quarter clockwise: the title is top right. */
    private static void assertTurned(Mat image) {
        assertEquals(450, image.cols());
        assertEquals(480, image.rows());
        assertTrue(CameraDevice.grey(image, 390, 100) < 60);
        assertTrue(CameraDevice.grey(image, 60, 100) > 200);
    }

    /**
     * The photo turned a quarter clockwise, shown shrunk to the screen (here of its shape), becomes
     * the document's first page.
     */
    @Test
    @Config(qualifiers = "w300dp-h320dp")
    public void addsTheTurnedPhotoAsAPage() throws Exception {
        AppDriver app = new AppDriver().register();
        ImageEditFragment edit = CameraDevice.scan(app);
        assertTrue(edit.imageView.getHeight() > 0);
        edit.rotateButton.performClick();
        for (int i = 0; i < 6; i++) { // the turn is animated for 0.5 s
            app.follow();
        }
        assertTurned(edit.editedImage);
        assertEquals(300, ((BitmapDrawable) edit.imageView.getImageView().getDrawable()).getBitmap().getWidth());

        edit.continueButton.performClick();
        AppDriver.awaitBackground();
        app.follow();

        assertTrue(app.screen() instanceof DocumentFragment);
        DocumentProvider documents = new DocumentProviderBuilder().build();
        DSDocument document = documents.currentDocument();
        DSPage[] pages = documents.pageListForDocumentWithId(document.getId());
        assertEquals(1, pages.length);
        assertTurned(pages[0].getImage());
    }
}
