/*
 * Connects GCM events to the rest of the app through broadcasts. A token fetch starts from
 * initWithSenderId or initWithContext and calls getToken inside an AsyncTask; the returned token
 * goes out as a local GCM_SERVICE_REGISTRATION_TOKEN_FETCHED broadcast. Incoming messages go
 * through handleNotification, which sends a local GCM_SERVICE_NOTIFICATION_RECEIVED broadcast and
 * then a package-bound system broadcast. Each public or protected entry point overwrites the
 * shared static context, and every send reads it, so the context of the most recent caller is the
 * one used.
 */
package de.dalnotra.smartcapture.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import de.valvono.AppContext;
import de.valvono.utils.DSLogUtils;

import java.io.IOException;

import org.slf4j.Logger;

public class PushNotificationHelper {

    private static Logger logger = DSLogUtils.getLogger();

    /**
     * Each constant's string equals its name; toString returns that string, which serves as the
     * intent action both when sending and when filtering.
     */
    public enum PushAction {

        GCM_SERVICE_REGISTRATION_TOKEN_FETCHED("GCM_SERVICE_REGISTRATION_TOKEN_FETCHED"),
        GCM_SERVICE_NOTIFICATION_RECEIVED("GCM_SERVICE_NOTIFICATION_RECEIVED");

        private final String action;

        private PushAction(String action) {
            this.action = action;
        }

        @Override
        public String toString() {
            return action;
        }
    }

    /**
     * Intent key to transport the registration token from the gcm token request.
     */
    public static final String INTENT_REGISTRATION_TOKEN_KEY = "INTENT_REGISTRATION_TOKEN_KEY";

    /**
     * Intent key to transport the notification message from the gcm notification receiving event.
     */
    public static final String INTENT_NOTIFICATION_MESSAGE_KEY = "INTENT_NOTIFICATION_MESSAGE_KEY";

    /**
     * Intent key to transport the notification title from the gcm notification receiving event.
     */
    public static final String INTENT_NOTIFICATION_TITLE_KEY = "INTENT_NOTIFICATION_TITLE_KEY";

    /**
     * Both fields are shared by all callers. The fetch reads them on its background thread, so it
     * sees whatever values they hold at that moment.
     */
    private static String senderId = null;
    private static Context context = null;

    /**
     * With a null ctx nothing is registered, but the shared context is still set to null. Local
     * sends are then dropped until another entry point sets a context.
     */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, Context ctx) {
        context = ctx;

        if(context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }

    protected static void initWithContext(Context ctx) {
        context = ctx;

        // Keeps the sender id from the last initWithSenderId call. A null one is passed on as is.
        fetchRegistrationToken();
    }

    /**
     * With no context the intent is dropped without any log entry.
     */
    private static void sendLocalBroadcast(Intent intent) {

        if(context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static void initWithSenderId(String senderId, Context ctx) {
        PushNotificationHelper.senderId = senderId;
        context = ctx;

        fetchRegistrationToken();
    }

    private static void sendNotificationReceived(String title, String message) {

        Intent intent = new Intent(PushAction.GCM_SERVICE_NOTIFICATION_RECEIVED.toString());
        intent.putExtra(INTENT_NOTIFICATION_TITLE_KEY, title);
        intent.putExtra(INTENT_NOTIFICATION_MESSAGE_KEY, message);

        sendLocalBroadcast(intent);
    }

    /**
     * The local broadcast goes out before the system one. With a null ctx the first is dropped
     * silently and the second only logs an error.
     */
    protected static void handleNotification(String title, String message, Context ctx) {

        context = ctx;

        sendNotificationReceived(title, message);
        sendNotificationBroadcast(title, message);
    }

    private static void sendTokenFetched(String token) {

        Intent intent = new Intent(PushAction.GCM_SERVICE_REGISTRATION_TOKEN_FETCHED.toString());
        intent.putExtra(INTENT_REGISTRATION_TOKEN_KEY, token);

        sendLocalBroadcast(intent);
    }

    private static void sendNotificationBroadcast(String title, String message) {
        Intent intent = new Intent();
        intent.setAction("smart.capture.push.notification.received");
        intent.putExtra(INTENT_NOTIFICATION_TITLE_KEY, title);
        intent.putExtra(INTENT_NOTIFICATION_MESSAGE_KEY, message);
        // A receiver's filter must list this category as well as the action, because Android
        // matches an intent only when the filter holds every category the intent carries.
        intent.addCategory(AppContext.getPackageName());
        // Only this app's own receivers get the message's title and text.
        intent.setPackage(AppContext.getPackageName());

        if(context != null) {
            context.sendBroadcast(intent);
        } else {
            logger.error("could not send broadcast, because context was null!");
        }
    }

    /**
     * getToken blocks on network work, so it runs in doInBackground. onPostExecute only logs the
     * outcome string on the main thread.
     */
    private static void fetchRegistrationToken() {

        AsyncTask<Void,Void, String> task = new AsyncTask<Void,Void, String>() {

            protected String fetchToken(Void... params) {

                String result = "";

                try {
                    com.google.android.gms.iid.InstanceID instanceID = com.google.android.gms.iid.InstanceID.getInstance(context);
                    String registrationToken = instanceID.getToken(senderId, "GCM",
                            null);

                    // Called even when getToken returns null; TokenReceiver in
                    // PushNotificationService ignores a null token.
                    sendTokenFetched(registrationToken);

                    result = "successful obtained registration token = " + registrationToken;
                } catch (IOException e) {
                    // On an IOException no broadcast is sent, so listeners hear nothing; the error
                    // shows up only in the log and the result string.
                    logger.error("error while getting gcm registration token: " + e.getMessage());

                    result = "error while getting gcm registration token: " + e.getMessage();
                }

                return result;
            }

            protected void logResult(String result) {
                logger.debug("onPostExecute fetchRegistrationToken, msg was = " + result);
            }

            @Override
            protected String doInBackground(
                    Void[] objects) {
                return fetchToken(objects);
            }

            @Override
            protected void onPostExecute(String s) {
                logResult(s);
            }
        };

        // The three nulls are never read, because fetchToken ignores its parameters. Each call
        // starts a new task, so every init call fetches a token of its own.
        task.execute(new Void[] { null, null, null });

    }
}
