/*
 * Shows a rate-the-app dialog that only its three buttons can close. "Rate now" dismisses the
 * dialog, opens the store page for this app's package and then turns off the rating reminder
 * through DSUserService. "Rate later" only dismisses, so the reminder stays active. "Never"
 * dismisses and turns off the reminder. The static helpers take the context from AppContext
 * instead of the fragment, so they still work after dismiss() has run.
 */
package de.dalnotra.smartcapture.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.iuk.software.capture.R;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.Label;
import de.valvono.ui.objects.Font;
import de.valvono.utils.DeviceUtils;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ResourceUtils;

import org.slf4j.Logger;

public class AppRatingDialog extends DialogFragment
{

    private static Logger log = DSLogUtils.getLogger();
    private static String marketUrl = "market://details?id=";
    private TextView titleView;
    private Label positiveButton;
    private Label neutralButton;
    private Label negativeButton;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change.
     */
    public AppRatingDialog()
    {
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-activity
     * context. The queryIntentActivities check keeps startActivity from throwing when no installed
     * app handles the market URI; in that case only an error is logged.
     */
    private static void openMarketToRate()
    {
        Context context = AppContext.getContext();
        Uri uri = Uri.parse(marketUrl + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0)
        {
            context.startActivity(goToMarket);
        } else
        {
            log.error("market could not be launched");
        }
        // This runs in both branches, so the user is not asked again even when the store could not
        // be opened.
        disableAppRatingReminder();
    }

    private static void disableAppRatingReminder()
    {
        log.info("app rating dialog will be disabled from now");
        DSUserService.disableReminderForAppRating();
    }

    /**
     * With cancelable false and no outside-touch cancel, the back key and taps beside the dialog
     * do nothing. requestFeature has to happen here, before the fragment's view is set as the
     * dialog content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_dialog_app_rating, container, false);

        titleView = (TextView) view.findViewById(R.id.alert_dialog_title);
        positiveButton = (Label) view.findViewById(R.id.alert_dialog_positive_button);
        neutralButton = (Label) view.findViewById(R.id.alert_dialog_neutral_button);
        negativeButton = (Label) view.findViewById(R.id.alert_dialog_negative_button);
        // Keeps the dialog at least as wide as the width value held by
        // DeviceUtils.screenWidth90Percent.
        view.setMinimumWidth(DeviceUtils.screenWidth90Percent);

        // The title size is given in dip, taken from the configured main font's size.
        final Font fontMain = DSConfigurationUtils.appFontMainWithNormalSize();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontMain.getSize());
        Typeface fontMainTypeface;
        fontMainTypeface = ResourceUtils.loadTypeface(fontMain.getName());
        titleView.setTypeface(fontMainTypeface);

        final Font fontSecondary = DSConfigurationUtils.appFontSecondaryWithNormalSize();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontMain.getSize());
        Typeface fontSecondaryTypeface;
        fontSecondaryTypeface = ResourceUtils.loadTypeface(fontSecondary.getName());
        titleView.setTypeface(fontSecondaryTypeface);

        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                log.info("rate now pressed");
                // The dialog is dismissed first, and then the store is opened from the application
                // context.
                dismiss();
                openMarketToRate();
            }
        });
        neutralButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                log.info("rate later pressed");
                dismiss();
            }
        });
        // This keeps the button's current typeface family and only adds bold.
        negativeButton.setTypeface(negativeButton.getTypeface(), Typeface.BOLD);
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                log.info("rate never pressed");
                dismiss();
                disableAppRatingReminder();
            }
        });

        return view;
    }

}
