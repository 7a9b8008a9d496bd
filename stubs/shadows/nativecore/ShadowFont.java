/*
 * Stand-in for the native core's (libSmartCapture.so, which can't be had) font objects behind
 * de.valvono.ui.objects.Font: a handle names a font name and size that the core keeps until the
 * Font is finalized.
 */
package nativecore;

import de.valvono.ui.objects.Font;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = Font.class, isInAndroidSdk = false)
public class ShadowFont {

    private static final Map<Long, Object[]> FONTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    @RealObject
    private Font realFont;

    static Font create(String name, int size) {
        long handle = NEXT_HANDLE.getAndIncrement();
        FONTS.put(handle, new Object[]{name, size});
        return new Font(handle);
    }

    @Implementation
    protected int getSize() {
        return (Integer) FONTS.get(realFont.nativeObj)[1];
    }

    @Implementation
    protected String getName() {
        return (String) FONTS.get(realFont.nativeObj)[0];
    }

    @Implementation
    protected void deleteNativeObj() {
        FONTS.remove(realFont.nativeObj);
    }
}
