/*
 * Collects an optional crop listener and builds a DSCropImageProviderImpl, making it the shared
 * instance for crop callbacks.
 */
package de.valvono.provider.cropImage;

public class CropImageProviderBuilder {

    private CropImageListener listener;

    public CropImageProviderBuilder() {
        listener = null;
    }

    public CropImageProvider build() {
        final CropImageProvider provider = new DSCropImageProviderImpl();
        provider.initWithBuilder(this);
        return provider;
    }

    public CropImageProviderBuilder setListener(CropImageListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Read by initWithBuilder; null inherits the previous listener.
     */
    protected CropImageListener getListener() {
        return this.listener;
    }

}
