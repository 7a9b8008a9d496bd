/*
 * Exercises the push path under Robolectric. The device token from InstanceID must land in
 * CoreState, and a message must refresh the documents list while the app is in front. Once the app
 * has been left, a message must instead become a system notification. The receive helper imitates
 * delivery: it broadcasts the receive intent, then builds GcmNotificationListenerService with the
 * intent the receiver started and runs its command, calling AppDriver.idle() after each step.
 */
package de.dalnotra.smartcapture.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.dalnotra.smartcapture.ui.MainActivity;
import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSDocument;
import de.valvono.ui.DocumentsFragmentTest;
import nativecore.CoreState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the device token, and a message while the app is in front or away. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    @Test
    public void theTokenIsStoredAndAMessageRefreshesTheStatusListOrIsNotified() throws Exception {
        // Runs AsyncTask work on the calling thread, so background work the app starts has
        // finished before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppDriver app = new AppDriver().config("flags", "pushNotificationsEnabled", true).register();
        // Requests the token for the configured sender id and the GCM scope, and CoreState must
        // hold the same value under pushDeviceToken.
        String token = com.google.android.gms.iid.InstanceID.getInstance(app.activity).getToken(DSConfigurationUtils.gcmSenderId(), "GCM", null);
        assertEquals(token, CoreState.get("pushDeviceToken", null));

        // A draft is sent from the documents screen so the list has a row whose status the message
        // can change.
        DSDocument sent = app.draft(1);
        DocumentsFragmentTest.send(app.sideMenu("My documents"), sent);
        receive(app, "Your document is being processed");
        assertEquals("In progress", DocumentsFragmentTest.text(app.view(R.id.documents_recycler_view), 0, R.id.document_status_label));
        NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the app is in front, the message shows only in the list and no system notification
        // may exist.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The app must have broadcast its received-message action, and findFirst().get() fails the
        // test if none was sent.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "smart.capture.push.notification.received".equals(i.getAction())).findFirst().get();
        assertEquals("the message stays in the app", app.activity.getPackageName(), told.getPackage());

        // leave() puts the app in the background, so this second message must yield exactly one
        // notification whose tap opens MainActivity.
        receive(app.leave(), "Your document is done");
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your document is done", shadowOf(shown.get(0)).getContentText().toString());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** A message arrives: the intent its receiver is registered for, then the service it starts. */
    private static void receive(AppDriver app, String message) {
        Context context = RuntimeEnvironment.getApplication();
        // Builds a receive intent addressed by category to this package, carrying a sender and the
        // message text.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("from", "sender").putExtra("message", message));
        AppDriver.idle();
        // Robolectric records a started service instead of running it, so its intent is taken here
        // and handed to a service built by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(GcmNotificationListenerService.class, started).create().startCommand(0, 1);
        AppDriver.idle();
    }
}
