/*
 * Shows a non-cancelable dialog with a fingerprint icon and a status line. The caller updates them
 * through showHint, showError and showSuccess, and each of these swaps the icon and sets the text
 * in a matching colour. The cancel button runs the Runnable passed to setCancelAction; if none was
 * set, the button does nothing. The show methods use views bound in onCreateView, so they are to
 * be called only once the view exists.
 */
package de.dalnotra.smartcapture.ui;

import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iuk.software.capture.R;

import de.valvono.utils.ResourceUtils;

public class FingerprintDialogFragment extends DialogFragment {

    private Runnable cancelAction;
    private ImageView fingerprintIcon;
    private TextView statusText;

    /**
     * The action is read when the button is clicked, so it may be set before or after the dialog
     * is shown.
     */
    public void setCancelAction(final Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    public void showError(final String text) {
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
        statusText.setText(text);
        statusText.setTextColor(ResourceUtils.getColor2(R.color.warning_color));
    }

    public void showSuccess(final String text) {
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);
        statusText.setTextColor(ResourceUtils.getColor2(R.color.success_color));
        statusText.setText(text);
    }

    public void showHint(final String hint) {
        statusText.setTextColor(ResourceUtils.getColor2(R.color.hint_color));
        fingerprintIcon.setImageResource(R.drawable.ic_fp_40px);
        statusText.setText(hint);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep this fragment (and especially the occurred events) alive during screen rotation
        setRetainInstance(true);
        // The Material light dialog theme is applied only on API 21 and above; older devices keep
        // the default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        }
        // Back presses and outside taps do not close the dialog, so leaving it goes through the
        // cancel button and cancelAction.
        setCancelable(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The title bar must be removed before the inflated layout becomes the dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View rootView = inflater.inflate(R.layout.fragment_dialog_fingerprint_authentication, container, false);

        fingerprintIcon = (ImageView) rootView.findViewById(R.id.fingerprint_icon);
        statusText = (TextView) rootView.findViewById(R.id.fingerprint_status);

        final Button cancelButton = (Button) rootView.findViewById(R.id.cancel_fingerprint_authentication);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without an action set, the click is ignored and the dialog stays open.
                if (cancelAction != null) {
                    cancelAction.run();
                }
            }
        });
        return rootView;
    }
}
