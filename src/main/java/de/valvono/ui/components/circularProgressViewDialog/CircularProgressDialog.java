package de.valvono.ui.components.circularProgressViewDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.valvono.AppContext;

/**
 * One app-wide modal spinner over the current activity: a circular progress bar with a message
 * beside it, under a title. A new show replaces the spinner already showing; dismiss and hide both
 * close it. Back and outside taps do not close it.
 */
public class CircularProgressDialog {

    private static AlertDialog dialog;

    public static void show(String title, String message) {
        dismiss();
        Activity activity = AppContext.getActivity();
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void hide() {
        dismiss();
    }
}
