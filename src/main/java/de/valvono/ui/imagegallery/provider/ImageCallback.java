/*
 * Declares a single no-argument change notification, onChange, for callers to implement.
 */
package de.valvono.ui.imagegallery.provider;

public interface ImageCallback {
    void onChange();
}
