/*
 * Entry screen that applies the start theme and toolbar and clears DocumentActions' skipConfirm on
 * both create and resume. When push notifications are configured, it requests a GCM token. It then
 * either shows the lock screen or hands control to AppFlow.routeAfterStart.
 */
package de.dalnotra.smartcapture.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.iuk.software.capture.R;

import de.valvono.DSConfigurationUtils;
import de.valvono.base.ActivityScreen;
import de.valvono.controller.DocumentActions;
import de.dalnotra.smartcapture.navigation.AppFlow;
import de.dalnotra.smartcapture.navigation.ScreenManager;
import de.dalnotra.smartcapture.push.notification.PushNotificationService;

public class StartActivity extends ActivityScreen {

    public StartActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        containerId = R.id.content_frame;

        super.onCreate(savedInstanceState);

        // Set after super.onCreate but before setContentView, so the layout is inflated with this
        // theme.
        this.setTheme(R.style.InsidersNoActionBarAppTheme);

        DocumentActions.getInstance().skipConfirm = false;

        setContentView(R.layout.activity_start);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.toolbar_title);

        setupToolbar();

        if(DSConfigurationUtils.pushNotificationsEnabled()) {
            // The first getInstance call registers the token receiver before the fetch starts, so
            // the returned token can be stored.
            PushNotificationService.getInstance().requestGcmToken();
        }

        // A missing extra reads as false, which leads to the normal start route.
        boolean showLockScreenOnBoot = getIntent().getBooleanExtra("INTENT_GO_TO_LOCK_SCREEN_KEY",
                false);

        // The lock screen shows only when the extra asks for it and the lock screen allows
        // it. Every other case takes the normal start route.
        if(showLockScreenOnBoot && ScreenManager.getInstance().getLockScreen().canShowLockScreen()) {

            logger.info("showing lock screen fragment");

            AppFlow.getInstance().showLockScreen();

        } else {

            AppFlow.getInstance().routeAfterStart();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared again on every return to this screen, not only at creation.
        DocumentActions.getInstance().skipConfirm = false;

        setupToolbar();
    }
}
