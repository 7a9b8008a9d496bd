/*
 * Styles the app toolbar and its title view from the values in DSConfigurationUtils, through one
 * shared instance from getInstance. setToolbar and setTitleView store the view and style it at
 * once, so the last view passed in is the one later calls act on; setTitle does nothing before a
 * title view is set. Menu item helpers color icons with a tint and titles with a foreground span.
 */
package de.valvono.utils;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;

import de.valvono.DSConfigurationUtils;
import com.iuk.software.capture.R;
import de.valvono.ui.objects.Font;

public class ToolbarStyler
{
    private TextView titleView;
    /**
     * Created lazily on the first getInstance call and then kept, so it holds references to the
     * last toolbar and title view set.
     */
    private static ToolbarStyler instance;
    private Toolbar toolbar;


    public static ToolbarStyler getInstance()
    {
        if (instance == null)
        {
            instance = new ToolbarStyler();
        }

        return instance;
    }


    private void applyNavigationBarStyle()
    {
        if (toolbar != null)
        {
            int color = DSConfigurationUtils.navigationBarBackgroundColor();
            // A configured color of 0 means none is set, so the navbar_background drawable is used
            // instead.
            if (color != 0)
            {
                toolbar.setBackgroundColor(color);
            }
            else
            {
                Drawable drawable = ResourceUtils.getDrawable(R.drawable.navbar_background);
                ResourceUtils.setViewBackground(toolbar, drawable);
            }
        }
    }

    private void applyTitleStyle()
    {
        if (titleView != null)
        {
            Font font = DSConfigurationUtils.appFontMainWithNormalSize();
            // The size is applied as dip, so it scales with screen density but not with the system
            // font-size setting.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
            Typeface appFont = ResourceUtils.loadTypeface(font.getName());
            titleView.setTypeface(appFont);
            titleView.setTextColor(DSConfigurationUtils.navigationBarTitleTintColor());
        }
    }

    public void setToolbar(Toolbar toolbar)
    {
        this.toolbar = toolbar;
        applyNavigationBarStyle();
    }

    public void tintMenuIcon(MenuItem menuItem)
    {
        ResourceUtils.setMenuIconTint(menuItem, DSConfigurationUtils.navigationBarIconTintColor());
    }

    public void setMenuItemColor(MenuItem aMenuItem, int color)
    {
        CharSequence menuTitle = aMenuItem.getTitle();
        SpannableString coloredTitle = new SpannableString(menuTitle);
        // The span covers the whole title, from 0 to its length, and the item's title is replaced
        // by this colored copy.
        coloredTitle.setSpan(new ForegroundColorSpan(color), 0, menuTitle.length(), 0);
        aMenuItem.setTitle(coloredTitle);
    }

    public void setTitleView(TextView titleView)
    {
        this.titleView = titleView;
        applyTitleStyle();
    }

    public void setTitle(String text)
    {
        if (this.titleView != null)
        {
            this.titleView.setText(text);
        }
    }

    public void setMenuItemMainColor(MenuItem aMenuItem)
    {
        CharSequence menuTitle = aMenuItem.getTitle();
        SpannableString coloredTitle = new SpannableString(menuTitle);
        int mainColor = DSConfigurationUtils.mainColor();
        coloredTitle.setSpan(new ForegroundColorSpan(mainColor), 0, menuTitle.length(), 0);
        aMenuItem.setTitle(coloredTitle);
    }
}
