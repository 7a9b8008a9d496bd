/*
 * Provides menu entries and the menu logo from native methods. getMenuLogo turns the native logo
 * file name into a drawable, or else uses the drawable named "logo".
 */
package de.valvono.menu;

import android.graphics.drawable.Drawable;

import de.valvono.utils.ResourceUtils;

public class DSMenuConfiguration {


    public static native DSMenuItem[] getMenuItems();

    public static Drawable getMenuLogo() {
        String menuLogoImageName = logoFileName();

        //fallback use SDK logo file
        Drawable drawable = ResourceUtils.getDrawable(ResourceUtils.getDrawableIdByName("logo"));

        //try to get logo from client code image name
        if (menuLogoImageName != null && !menuLogoImageName.isEmpty()) {
            // The text after the last dot is dropped, so "brand.png" looks up "brand". An id of 0
            // keeps the fallback.
            int drawableId = ResourceUtils.getDrawableIdByName(menuLogoImageName
                    .substring(0, menuLogoImageName.lastIndexOf('.')));
            if (drawableId != 0) {
                drawable = ResourceUtils.getDrawable(drawableId);
            }
        }

        return drawable;
    }

    public static native String logoFileName();

}
