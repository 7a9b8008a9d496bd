/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind DSPage: the native
 * object is a handle on one stored page; its image is read from the page's PNG file.
 */
package nativecore;

import de.valvono.domain.DSPage;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = DSPage.class, isInAndroidSdk = false)
public class ShadowDSPage {

    @RealObject
    private DSPage real;

    private CoreStore.PageRef ref() {
        return (CoreStore.PageRef) CoreStore.unwrap(real.nativeObj);
    }

    @Implementation
    protected int getId() {
        return ref().pageId;
    }

    /** The page image (BGRA); an empty Mat once the page was deleted. */
    @Implementation
    protected Mat getImage() {
        CoreStore.PageRef ref = ref();
        return CoreImages.readPng(CoreStore.pageFile(ref.user, ref.docId, ref.pageId));
    }

    @Implementation
    protected Mat getThumbnail() {
        CoreStore.PageRef ref = ref();
        return CoreStore.thumbnail(ref.user, ref.docId, ref.pageId);
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreStore.free(real.nativeObj);
    }
}
