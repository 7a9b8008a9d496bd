/*
 * Builds and shows AlertDialogs on the current AppContext activity with up to three buttons, then
 * restyles them with the configured main color and secondary app font. buildDialog only assembles
 * the dialog; createMessageDialog, createNeutralDialog and buildButtonDialog are thin front ends
 * that all end in showStyledDialog, which shows first and styles afterwards. Every dialog is
 * non-cancelable, so it closes through a button handler or a dismiss on the returned object.
 */
package de.valvono.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.valvono.DSConfigurationUtils;
import de.valvono.AppContext;

public class DialogUtils
{



    /**
     * Adds a button only when both its title and its handler are non-null; a title with a null
     * handler leaves that button out. A null title leaves the dialog untitled, while the body is
     * set as given.
     */
    public static android.app.AlertDialog buildDialog(String title,
                                                      CharSequence body,
                                                      String neutralButtonTitle,
                                                      DialogInterface.OnClickListener neutralButtonHandler,
                                                      String negativeButtonTitle,
                                                      DialogInterface.OnClickListener negativeButtonHandler,
                                                      String positiveButtonTitle,
                                                      DialogInterface.OnClickListener positiveButtonHandler)
    {
        AlertDialog.Builder builder = createBuilder();
        builder.setMessage(body);
        if (title != null)
        {
            builder.setTitle(title);
        }
        if (neutralButtonTitle != null && neutralButtonHandler != null)
        {
            builder.setNeutralButton(neutralButtonTitle, neutralButtonHandler);
        }
        if (negativeButtonTitle != null && negativeButtonHandler != null)
        {
            builder.setNegativeButton(negativeButtonTitle, negativeButtonHandler);
        }
        if (positiveButtonTitle != null && positiveButtonHandler != null)
        {
            builder.setPositiveButton(positiveButtonTitle, positiveButtonHandler);
        }

        return builder.create();
    }

    /**
     * With every button argument null the result has no buttons, and since the builder is
     * non-cancelable it must be closed by calling dismiss on the returned dialog.
     */
    public static android.app.AlertDialog createMessageDialog(String title, String message)
    {
        return showStyledDialog(
                title,
                message,
                null,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Shows a dialog with no title and only the neutral button.
     */
    public static android.app.AlertDialog createNeutralDialog(String message,
                                                              String neutralButtonTitle,
                                                              DialogInterface.OnClickListener neutralButtonHandler)
    {
        return buildButtonDialog(
                message,
                neutralButtonTitle,
                neutralButtonHandler,
                null,
                null,
                null,
                null
        );
    }

    public static android.app.AlertDialog buildButtonDialog(String message,
                                                            String neutralButtonTitle,
                                                            DialogInterface.OnClickListener neutralButtonHandler,
                                                            String negativeButtonTitle,
                                                            DialogInterface.OnClickListener negativeButtonHandler,
                                                            String positiveButtonTitle,
                                                            DialogInterface.OnClickListener positiveButtonHandler)
    {
        return showStyledDialog(
                null,
                message,
                neutralButtonTitle,
                neutralButtonHandler,
                negativeButtonTitle,
                negativeButtonHandler,
                positiveButtonTitle,
                positiveButtonHandler
        );
    }

    public static android.app.AlertDialog showStyledDialog(String title,
                                                           String body,
                                                           String neutralButtonTitle,
                                                           DialogInterface.OnClickListener neutralButtonHandler,
                                                           String negativeButtonTitle,
                                                           DialogInterface.OnClickListener negativeButtonHandler,
                                                           String positiveButtonTitle,
                                                           DialogInterface.OnClickListener positiveButtonHandler)
    {
        // Shows before styling because the dialog's buttons and title view are created with its
        // content when it is shown; before that, getButton and findViewById would return null and
        // nothing would be styled.
        AlertDialog alertDialog =
                buildDialog(title, body, neutralButtonTitle, neutralButtonHandler, negativeButtonTitle, negativeButtonHandler, positiveButtonTitle, positiveButtonHandler);
        alertDialog.show();
        applyButtonColors(alertDialog);
        applyTitleFont(alertDialog);

        return alertDialog;
    }

    /**
     * Buttons that were not added come back as null and are skipped, so dialogs with one or two
     * buttons are handled too.
     */
    public static void applyButtonColors(android.app.AlertDialog alertDialog)
    {
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null)
        {
            negativeButton.setTextColor(DSConfigurationUtils.mainColor());
        }
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null)
        {
            positiveButton.setTextColor(DSConfigurationUtils.mainColor());
        }
        Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutralButton != null)
        {
            neutralButton.setTextColor(DSConfigurationUtils.mainColor());
        }
    }

    public static void applyTitleFont(android.app.AlertDialog alertDialog)
    {
        // The title view has no public id constant, so it is looked up by name in the android
        // package; a result of 0 or a missing view fails the instanceof check below.
        int idAlertTitle = alertDialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
        View alertTitle = alertDialog.findViewById(idAlertTitle);
        TextView alertMessage = (TextView) alertDialog.findViewById(android.R.id.message);
        // The font is applied only when both the message and title views exist; otherwise neither
        // is changed.
        if (alertMessage != null && alertTitle instanceof TextView)
        {
            Typeface appFont = ResourceUtils.loadTypeface(DSConfigurationUtils.appFontSecondaryWithNormalSize().getName());
            alertMessage.setTypeface(appFont);
            ((TextView) alertTitle).setTypeface(appFont, Typeface.BOLD);
        }
    }

    /**
     * Uses the light Material alert theme from API 21 (Lollipop) on, and the activity's default
     * dialog theme below it. The builder is tied to AppContext.getActivity(), so an activity must
     * be current when a dialog is built.
     */
    private static AlertDialog.Builder createBuilder()
    {
        Activity activity = AppContext.getActivity();
        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        else
        {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setCancelable(false);

        return builder;
    }
}
