package de.dalnotra.smartcapture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import com.iuk.software.capture.R;

import java.time.Duration;

import de.dalnotra.smartcapture.ui.StartActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: starts the launcher activity, follows the activities it opens,
 * types into and clicks the views of the screen that shows.
 */
public class AppDriver {

    public static final String USER = "12-3456789-0";
    public static final String PASSWORD = "secret123";

    public Activity activity;

    /** Starts the launcher activity, as a device does after a tap on the app's icon. */
    public AppDriver start() {
        // Frames run only as the clock moves on, as on a device: a layout listener that sets
        // layout params on every pass would otherwise keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        // The user has allowed what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        return follow();
    }

    /** Lets the main looper run, then moves on to each activity that the shown one started. */
    public AppDriver follow() {
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return this;
    }

    /** Runs what is due on the main looper and the frames of the next 100 ms. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The fragment in the activity's content frame. */
    public Fragment screen() {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public <T extends View> T view(int id) {
        T view = (T) activity.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + activity.getResources().getResourceName(id)
                    + " on " + screen());
        }
        return view;
    }

    public AppDriver type(int id, String text) {
        ((TextView) view(id)).setText(text);
        return this;
    }

    public AppDriver click(int id) {
        view(id).performClick();
        return follow();
    }

    /** First start: accepts the terms of use, opens the registration and registers a new user. */
    public AppDriver register() {
        start().click(R.id.acceptButton).click(R.id.register_button);
        return type(R.id.healthInsuranceNumber, USER).type(R.id.password_edit_text, PASSWORD)
                .type(R.id.password_repeat_edit_text, PASSWORD).click(R.id.register_button);
    }
}
