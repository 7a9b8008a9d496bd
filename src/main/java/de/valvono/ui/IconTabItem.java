/*
 * Tab title that pairs upper-cased text with a drawable icon drawn inline after it.
 */
package de.valvono.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import de.valvono.AppContext;

public class IconTabItem implements TabItem {

    private String title;
    private int iconResId;

    public IconTabItem(String title, int iconResId) {
        this.title = title.toUpperCase();
        this.iconResId = iconResId;
    }

    @Override
    public CharSequence getTitle() {
        // Loaded from the app context on every call, with bounds set to the icon's natural size.
        Drawable image = ContextCompat.getDrawable(AppContext.getContext(), iconResId);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        SpannableString sb = new SpannableString(title + "     ");
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        // The icon covers the next-to-last of the five trailing spaces; for STATUS, 11 characters
        // with padding, it spans index 9 to 10.
        int suffixStart = (sb.length() - 1) - 1;
        int suffixEnd = suffixStart + 1;
        sb.setSpan(imageSpan, suffixStart, suffixEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
