/*
 * Stores the GCM registration token in the app settings and turns push broadcasts into either a
 * document refresh or a system notification. A lazily created singleton builds a document server
 * provider and, in its constructor, registers TokenReceiver through PushNotificationHelper. This
 * means the receiver is listening before requestGcmToken starts a fetch. The token broadcast that
 * follows is saved through Services.getSettings(). PushNotificationBroadcastReceiver is a separate
 * static receiver; it touches the singleton only while a session is active, to refresh the
 * document status list.
 */
package de.dalnotra.smartcapture.push.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.NotificationCompat;

import com.iuk.software.capture.R;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.valvono.Services;
import de.valvono.provider.document.server.DSDocumentServerProviderBuilder;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.services.DSUserService;
import de.valvono.utils.DSLogUtils;
import de.dalnotra.smartcapture.ui.MainActivity;
import de.dalnotra.smartcapture.ui.StartActivity;

public class PushNotificationService {

    private static org.slf4j.Logger logger = DSLogUtils.getLogger();

    private TokenReceiver tokenReceiver;

    private DocumentServerProvider documentServer;

    private static PushNotificationService instance;

    /**
     * The first call builds the instance, which also registers the token receiver and replaces the
     * helper's shared context with AppContext.getContext(). Later calls return that same object.
     */
    public static PushNotificationService getInstance() {

        if(instance == null) {
            instance = new PushNotificationService();
        }

        return instance;
    }

    private PushNotificationService() {
        tokenReceiver = new TokenReceiver();
        documentServer = new DSDocumentServerProviderBuilder().build();

        registerTokenReceiver();
    }

    /**
     * Registers the local broadcast receiver for receiving the registration token, after fetching it from gcm.
     */
    private void registerTokenReceiver() {
        IntentFilter tokenFilter = new IntentFilter();
        tokenFilter.addAction(PushNotificationHelper.PushAction.GCM_SERVICE_REGISTRATION_TOKEN_FETCHED.toString());
        // If AppContext.getContext() is null at construction, nothing is registered. The singleton
        // is built only once, so no token would then reach this receiver.
        PushNotificationHelper.registerReceiver(tokenReceiver, tokenFilter, AppContext.getContext());
    }


    /**
     * Requests a registration token from google cloud messaging.
     */
    public void requestGcmToken() {
        // The fetch finishes asynchronously; its result arrives later in TokenReceiver, not as a
        // return value here.
        PushNotificationHelper.initWithSenderId(DSConfigurationUtils.gcmSenderId(), AppContext.getContext());
    }


    /**
     * A local broadcast receiver for the gcm registration token.
     */
    private class TokenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, Intent intent) {

            logger.debug("received broadcast with intent action = " + intent.getAction());

            // The action is checked again even though the filter holds only this one; any other
            // action is only logged.
            if(PushNotificationHelper.PushAction.GCM_SERVICE_REGISTRATION_TOKEN_FETCHED.toString().equals
                    (intent.getAction())) {
                String registrationToken = intent.getStringExtra(PushNotificationHelper
                        .INTENT_REGISTRATION_TOKEN_KEY);
                logger.debug("registrationToken was = " + registrationToken);

                // A null token leaves the stored token unchanged.
                if(registrationToken != null) {
                    Services.getSettings().setRegistrationToken(registrationToken);
                }
            }
        }
    }



    /**
     * Broadcast Receiver for push notifications.
     *
     */
    public static class PushNotificationBroadcastReceiver extends android.content.BroadcastReceiver {

        private void showNotification(Context ctx, Intent intent) {

            // With a session the message itself is not shown; only the status list is fetched.
            // getInstance may build the service here if nothing has done so yet.
            if(AppContext.hasActiveSession()) {
                // there is an active session, so the document status list is refreshed
                getInstance().documentServer.doFetchDocumentsStatusList();

            } else {
                // there is no active session, so a system notification is shown

                String message = intent.getStringExtra(PushNotificationHelper.INTENT_NOTIFICATION_MESSAGE_KEY);
                // The title carried in the intent is not used; the notification always shows the
                // app name.
                String title = ctx.getResources().getString(R.string.app_name);

                // the notification opens the main screen if the user is logged in, else the start screen
                Intent targetIntent;

                if(DSUserService.isUserLoggedIn()) {
                    targetIntent = new Intent(ctx, MainActivity.class);
                } else {
                    targetIntent = new Intent(ctx, StartActivity.class);
                }

                // SINGLE_TOP reuses the target activity when it is already at the top of its task,
                // instead of stacking a new copy.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent
                // and updates its extras, rather than creating a second one.
                PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, targetIntent, PendingIntent
                        .FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(ctx);

                mBuilder.setSmallIcon(R.drawable.statusbar_notification);
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(message);
                mBuilder.setAutoCancel(true);
                mBuilder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message));
                mBuilder.setContentIntent(pIntent);
                // A fixed id of 1 makes each new notification replace the previous one, so only
                // the latest message stays in the shade.
                int mNotificationId = 1;

                NotificationManager mNotifyMgr =
                        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                mNotifyMgr.notify(mNotificationId, mBuilder.build());
            }

        }

        @Override
        public void onReceive(Context ctx, Intent intent) {

            showNotification(ctx, intent);
        }
    }

}
