package de.dalnotra.smartcapture;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: plays the device's part and no more. It starts the manifest's launcher activity
 * under Robolectric (the manifest's application class is created first, as on a device), follows
 * the activities it opens, and prints which screen shows and its visible texts.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppDriver app = new AppDriver().start();
        System.out.println("Activity: " + app.activity.getClass().getSimpleName());
        Fragment screen = app.screen();
        System.out.println("Screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        printTexts(app.activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
