/*
 * View lifecycle notifications, implemented natively by every provider shown here.
 */
package de.valvono.provider;

public interface ViewLifecycle {

    void viewLoaded();
    void viewAppeared();
    void viewDisappeared();

}
