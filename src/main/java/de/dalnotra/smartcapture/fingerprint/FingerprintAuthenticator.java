/*
 * Process-wide singleton wrapping the platform fingerprint API on API 23 and later. Callers check
 * isHardwareDetected and hasEnrolledFingerprints, then call authenticate with an AuthCallback. The
 * single platform callback built in the constructor forwards success, failure, help and error
 * events to whichever AuthCallback was passed last. cancel stops the running attempt and marks it
 * so the resulting error is not forwarded. On older platforms every check returns false and
 * authenticate reports onFailed.
 */
package de.dalnotra.smartcapture.fingerprint;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.iuk.software.capture.R;

import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ResourceUtils;

import org.slf4j.Logger;

public class FingerprintAuthenticator {

    private static FingerprintAuthenticator instance = null;

    private FingerprintManager fingerprintManager;

    private KeyguardManager keyguardManager;

    private CancellationSignal cancellationSignal;

    private FingerprintManager.AuthenticationCallback authenticationCallback;

    private AuthCallback callback;

    /**
     * Set by cancel just before the signal fires and reset by authenticate for each new attempt,
     * so only errors caused by cancel are suppressed.
     */
    private boolean cancelled;

    private Logger logger = DSLogUtils.getLogger();

    public static FingerprintAuthenticator getInstance() {
        if (instance == null) {
            instance = new FingerprintAuthenticator();
        }
        return instance;
    }

    /**
     * The platform callback is only built on API 23 and later, where FingerprintManager exists;
     * authenticate treats a null callback as unsupported and reports onFailed.
     */
    private FingerprintAuthenticator() {
        if (isSupported()) {
            authenticationCallback = new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Errors caused by our own cancel() are not reported
                    if (!cancelled && callback != null) {
                        callback.onError(errMsgId, errString.toString());
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    if (callback != null) {
                        callback.onHelp(helpMsgId, helpString.toString());
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (callback != null) {
                        callback.onSucceeded();
                    }
                }
            };
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initManagers(Context context) {
        keyguardManager = getKeyguardManager(context);
        fingerprintManager = getFingerprintManager(context);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private FingerprintManager getFingerprintManager(Context context) {
        if (fingerprintManager == null) {
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return fingerprintManager;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private KeyguardManager getKeyguardManager(Context context) {
        if (keyguardManager == null) {
            keyguardManager = context.getSystemService(KeyguardManager.class);
        }
        return keyguardManager;
    }

    @SuppressLint("NewApi")
    public void authenticate(Context context, AuthCallback callback) {
        // Stored before the checks, so a second authenticate call also redirects events of any
        // attempt still running to the new callback.
        this.callback = callback;
        if (!isHardwareDetected(context) || !hasEnrolledFingerprints(context)) {
            this.callback.onFailed();
            return;
        }

        if (authenticationCallback != null && isSupported()) {
            // A new signal for each attempt, because a CancellationSignal stays cancelled once
            // cancel has been called.
            cancellationSignal = new CancellationSignal();
            cancelled = false;

            try {
                // No crypto object, flags 0 and a null handler; an exception thrown here is only
                // logged.
                fingerprintManager.authenticate(null, cancellationSignal, 0, authenticationCallback, null);
            } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
                logger.error(e.getMessage());
            }
        } else {
            this.callback.onFailed();
        }
    }

    public boolean hasEnrolledFingerprints(Context context) {
        boolean enrolled = false;

        if (isSupported()) {
            initManagers(context);
            try {
                // Requires a secure keyguard as well as enrolled fingerprints, so either one
                // missing gives false; a SecurityException also leaves the result false.
                enrolled = keyguardManager.isKeyguardSecure() && fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
            } catch (SecurityException e) {
                logger.error(e.getMessage());
            }
        }

        return enrolled;
    }

    public boolean isSupported() {
        // VERSION_CODES.M is API 23, the first level with FingerprintManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isHardwareDetected(Context context) {
        boolean detected = false;

        if (isSupported()) {
            initManagers(context);

            try {
                detected = fingerprintManager != null && fingerprintManager.isHardwareDetected();
            } catch (SecurityException e) {
                logger.error(e.getMessage());
            }
        }
        return detected;
    }

    /**
     * Does nothing when no attempt is running; clearing the signal makes a repeated call a no-op.
     */
    public void cancel() {
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Whether the app holds the permission to use the fingerprint reader.
     */
    public boolean hasFingerprintPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    public void showNotConfiguredMessage(Context context) {
        Toast.makeText(context, ResourceUtils.getStringById(R.string.fingerprint_not_configured), Toast.LENGTH_LONG).show();
    }

    public interface AuthCallback {
        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onHelp(int helpId, String helpString);
    }
}
