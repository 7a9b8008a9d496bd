/*
 * Collects settings for a live scan provider. build() creates a DSLiveScanProviderImpl and hands
 * this builder to initWithBuilder, which reads the listener, focal length and flash flag back
 * through the protected getters.
 */
package de.valvono.provider.liveScan;

public class DSLiveScanProviderBuilder {

    private LiveScanListener listener;
    private double focalLength;
    /**
     * Defaults to false. initWithBuilder always passes this value to setCaptureDeviceHasFlash, so
     * a builder without setHasFlash sends false.
     */
    private boolean hasFlash = false;

    public LiveScanProvider build(){
        LiveScanProvider provider = new DSLiveScanProviderImpl();
        provider.initWithBuilder(this);
        return provider;
    }

    public DSLiveScanProviderBuilder setListener(LiveScanListener listener) {
        this.listener = listener;
        return this;
    }

    public DSLiveScanProviderBuilder setHasFlash(boolean hasFlash) {
        this.hasFlash = hasFlash;
        return this;
    }

    protected LiveScanListener getListener() {
        return listener;
    }

    protected double getFocalLength() {
        return focalLength;
    }

    protected boolean getHasFlash(){
        return hasFlash;
    }
}
