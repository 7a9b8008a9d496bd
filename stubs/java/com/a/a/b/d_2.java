/*
 * Stand-in for com.a.a.b.d_2, Universal Image Loader's ImageLoader under its shrunk name: hands on
 * to the served com.nostra13.universalimageloader.core.ImageLoader (1.9.5). a() is getInstance;
 * a(uri, imageView) is displayImage. Nothing in the app initialises the loader, so the first
 * display initialises it with UIL's default configuration.
 */
package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    private final ImageLoader loader = ImageLoader.getInstance();

    public static d_2 a() {
        return INSTANCE;
    }

    public void a(String uri, ImageView imageView) {
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        loader.displayImage(uri, imageView);
    }
}
