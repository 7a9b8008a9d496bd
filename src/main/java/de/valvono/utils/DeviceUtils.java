/*
 * Answers device and app questions from the shared AppContext context: SDK level, tablet flag,
 * orientation, locale language, network state, app label and package version. Screen size is
 * measured lazily from the activity held by UiRegistry and cached in two static fields, where 0
 * means not yet measured. Most lookups return a neutral value such as false, 0 or an empty string
 * when no context is available.
 */
package de.valvono.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import de.valvono.AppContext;
import com.iuk.software.capture.R;
import de.valvono.base.ActivityScreen;
import de.valvono.controller.UiRegistry;
import de.valvono.services.DSDocumentService;

import java.util.Locale;

public class DeviceUtils
{

    /**
     * Computed during class initialization, which calls getScreenWidth before the screenWidth and
     * screenHeight initializers run; those initializers then reset both to 0, so the next size
     * call measures again. If no activity is registered at that moment, this value stays 0.
     */
    public static final int screenWidth90Percent = (int) (getScreenWidth() * 0.9f);
    private static int screenWidth = 0;
    private static int screenHeight = 0;


    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isTablet()
    {
        Context context = AppContext.getContext();
        return context != null && context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isLandscape()
    {
        Context context = AppContext.getContext();
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A maximum step index of 3 yields a count of 4.
     */
    public static int getProcessStepCount()
    {
        return DSDocumentService.getMaxProcessStep() + 1;
    }

    public static int getScreenWidth()
    {
        // A measured 0, for example when no activity was available, is indistinguishable from not
        // measured, so measuring is retried on each call until it gives a nonzero width.
        if (screenWidth == 0)
        {
            initScreenSize();
        }
        return screenWidth;
    }

    public static int getScreenHeight()
    {
        if (screenHeight == 0)
        {
            initScreenSize();
        }
        return screenHeight;
    }

    public static String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName()
    {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode()
    {
        return getPackageInfo().versionCode;
    }

    public static boolean isNetworkConnected()
    {
        boolean result = false;
        Context context = AppContext.getContext();
        if (context != null)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            result = networkInfo != null && networkInfo.isConnected();
        }
        return result;
    }

    public static String getAppLabel()
    {
        String result = "";
        Context context = AppContext.getContext();
        if (context != null)
        {
            try
            {
                result = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    private static void initScreenSize()
    {
        Point size = new Point(0, 0);

        ActivityScreen activity = UiRegistry.getInstance().getActivity();
        if (activity != null && activity.getWindowManager() != null && activity.getWindowManager().getDefaultDisplay() != null)
        {
            activity.getWindowManager().getDefaultDisplay().getSize(size);
        }
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * Returns an empty PackageInfo when there is no context (versionName null, versionCode 0), but
     * null when the package lookup throws.
     */
    private static PackageInfo getPackageInfo()
    {
        PackageInfo result;
        Context context = AppContext.getContext();
        if (context != null)
        {
            result = null;
            try
            {
                PackageManager pManager = context.getPackageManager();
                result = pManager.getPackageInfo(context.getPackageName(), 0);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            result = new PackageInfo();
        }

        return result;
    }
}
