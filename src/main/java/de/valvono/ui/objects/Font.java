package de.valvono.ui.objects;

/**
 * Wrapper for a native font object.
 */

public class Font {

    /**
     * Native handle. finalize frees it, so each handle must belong to exactly one Font.
     */
    public final long nativeObj;

    private native long createNativeObj();

    private native void deleteNativeObj();

    public Font(){
        this.nativeObj = createNativeObj();
    }

    public Font(long nativeObj) {
        // A zero handle is rejected, since there is no native object to use or free.
        if (nativeObj == 0) {
            throw new UnsupportedOperationException("Native object " + this.getClass().getName() + " address is NULL");
        }
        this.nativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        deleteNativeObj();
        super.finalize();
    }

    /**
     * Get the size of the font.
     * @return font size
     */
    public native int getSize();

    /**
     * Get the name of the font.
     * @return font name
     */
    public native String getName();
}
