/*
 * The app's main screen. It sets its fragment container and layout, then either closes the current
 * document (when rebuilt from saved state) or loads the document list (on a fresh start).
 */
package de.valvono.ui;

import android.os.Bundle;

import com.iuk.software.capture.R;
import de.valvono.base.ActivityScreen;
import de.valvono.controller.DocumentActions;

public class DSMainActivity extends ActivityScreen {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when ActivityScreen's
        // onCreate runs.
        this.containerId = R.id.content_frame;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ds_activity_main);

        // Saved state means the activity is being rebuilt, so the open document is closed instead
        // of the documents being refreshed.
        if (savedInstanceState != null) {
            DocumentActions.getInstance().closeCurrent();
        } else {
            DocumentActions.getInstance().refreshDocuments(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
