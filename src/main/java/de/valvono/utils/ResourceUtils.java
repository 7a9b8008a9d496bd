/*
 * Resolves app resources, assets and asset-based paths through the shared AppContext context.
 * Name-based lookups map a resource name to an id with getIdentifier, and most getters return a
 * fallback (0, null or the given name) when the context or resource is missing. It also copies a
 * bundled asset folder to disk through StreamUtils and loads fonts from the assets for helpers
 * such as DialogUtils and ToolbarStyler.
 */
package de.valvono.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.valvono.AppContext;
import de.valvono.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtils
{

    private static org.slf4j.Logger log = DSLogUtils.getLogger();


    public static String getStringByName(String resourceName)
    {
        // Falls back to the name itself, so a missing key such as "welcome_text" is returned as
        // "welcome_text".
        String result = resourceName;
        String packageName = AppContext.getPackageName();

        // The lookup uses AppContext.getPackageName(), while getDrawableIdByName uses the
        // context's own package name.
        int resId = AppContext.getContext().getResources().getIdentifier(resourceName, "string", packageName);
        if (resId != 0)
        {
            result = getStringById(resId);
        }

        return result;
    }

    public static String getStringById(int stringId)
    {

        Context context = AppContext.getContext();
        return context != null ? context.getResources().getString(stringId) : null;
    }

    public static int getDrawableIdByName(String resourceName)
    {

        int id = 0;

        Context context = AppContext.getContext();
        if (context != null)
        {
            // Unlike getStringByName, this uses the context's own package name and returns 0 when
            // there is no context or no such drawable.
            id = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        }
        return id;

    }

    public static Animation loadAnimation(int resId)
    {
        return AnimationUtils.loadAnimation(AppContext.getContext(), resId);
    }

    public static int getDimensionPixelSize(int resId)
    {
        int dimen = 0;

        Context context = AppContext.getContext();
        if (context != null)
        {
            // Truncates the float dimension, so 10.7 px becomes 10; getDimension and
            // getDimensionWithPx return exactly this value.
            dimen = (int) context.getResources().getDimension(resId);
        }
        return dimen;
    }

    public static int getDimension(int resId)
    {
        return getDimensionPixelSize(resId);
    }

    public static int getDimensionWithPx(int resId)
    {
        return getDimensionPixelSize(resId);
    }

    public static int getColor(int resId)
    {
        return getColor2(resId);
    }

    public static int getColor2(int resId)
    {
        int color = 0;

        Context context = AppContext.getContext();
        if (context != null)
        {
            // Returns 0 without a context, which as a color is fully transparent.
            color = context.getResources().getColor(resId);
        }
        return color;
    }

    public static Drawable getScaledDrawable(int drawableResource, int width, int height)
    {

        Drawable result = null;
        Context context = AppContext.getContext();
        if (context != null)
        {
            // Decodes the resource at full size and stretches it to exactly width by height
            // without filtering, so the aspect ratio is not kept.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResource);
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, width, height, false);
            result = new BitmapDrawable(context.getResources(), bitmapResized);
        }

        return result;

    }

    /**
     * Copies only the direct entries of assets/valvono/<sourceDirectory>, without recursing into
     * subfolders. Files that already exist in the target are overwritten.
     */
    public static void copyAssetDirectory(String sourceDirectory, String targetDirectory)
    {
        String sourcePath = "valvono/" + sourceDirectory;
        log.info("copying directory=" + sourcePath + " to folder=" + targetDirectory);


        AssetManager am = AppContext.getContext().getAssets();

        // Creates the target and any missing parent folders before copying.
        new File(targetDirectory).mkdirs();

        String[] files = null;
        try
        {
            files = am.list(sourcePath);
        }
        catch (IOException e)
        {
            log.error("Failed to get asset file list=" + e.getMessage());
        }


        for (String filename : files)
        {

            // Each file has its own streams and try block, so one failed copy is logged and the
            // loop continues with the next file.
            InputStream in = null;
            OutputStream out = null;
            try
            {
                in = am.open(sourcePath + "/" + filename);
                File outFile = new File(targetDirectory, filename);
                out = new FileOutputStream(outFile);
                StreamUtils.copyStream(in, out);
            }
            catch (IOException e)
            {
                log.error("Failed to copy asset file: " + filename + ", error=" + e.getMessage());
            }
            finally
            {
                // The two streams are closed in separate try blocks, so a failing close of the
                // input still lets the output be flushed and closed.
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        log.error("catched exception while closing input stream");
                    }
                }
                if (out != null)
                {
                    try
                    {
                        out.flush();
                        out.close();
                    }
                    catch (IOException e)
                    {
                        log.error("catched exception while closing output stream");
                    }
                }
            }

        }
    }

    public static Drawable getDrawable(int id)
    {
        Drawable result = null;
        Context context = AppContext.getContext();
        // An id of 0, as getDrawableIdByName returns for an unknown name, yields null without a
        // lookup.
        if (context != null && id != 0)
        {
            result = ContextCompat.getDrawable(context, id);
        }

        return result;
    }

    public static void setDrawableTint(Drawable drawable, int color)
    {
        if (drawable != null)
        {
            // SRC_IN keeps the drawable's alpha shape and replaces its colors with the given one.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setViewBackground(View view, Drawable drawable)
    {
        // setBackground exists only from API 16 (Jelly Bean); older devices use
        // setBackgroundDrawable.
        if (DeviceUtils.getSdkVersion() < android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
            view.setBackgroundDrawable(drawable);
        }
        else
        {
            view.setBackground(drawable);
        }
    }

    public static void setMenuIconTint(MenuItem menuItem, int color)
    {
        setDrawableTint(menuItem.getIcon(), color);
    }

    public static String getAssetsPath()
    {
        // All three paths sit under <basePath>/assets from the settings; the html and video paths
        // end with a slash so a file name can be appended directly.
        return Services.getSettings().getBasePath() + "/" + "assets";
    }

    public static String getHtmlPath()
    {
        return getAssetsPath() + "/" + "html" + "/";
    }

    public static String getVideosPath()
    {
        return getAssetsPath() + "/" + "videos" + "/";
    }

    public static Typeface loadTypeface(String fontName)
    {
        Typeface typeface = null;
        Context context = AppContext.getContext();
        // Returns null for a null or empty font name or a missing context. Fonts are read from
        // assets/valvono/fonts/<name>.ttf.
        if (context != null && fontName != null && !fontName.isEmpty())
        {
            typeface = Typeface.createFromAsset(context.getAssets(), "valvono/fonts/" + fontName + ".ttf");
        }

        return typeface;
    }
}
