package de.dalnotra.smartcapture.settings;

/**
 * No state is read, so every caller gets the disabled branch.
 */
public class FeatureFlags {

    /**
     * Returns whether the feature is enabled.
     *
     * @return always false
     */
    public static boolean isFeatureEnabled() {
        return false;
    }
}
