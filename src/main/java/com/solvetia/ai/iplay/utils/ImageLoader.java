/*
 * Single shared wrapper that builds display options on each call, with memory and disk caching and
 * corners rounded by the given radius. It then hands the url and view to the library's own
 * singleton, which needs its init configuration before displayImage works.
 */
package com.solvetia.ai.iplay.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Loads images into views through Universal-Image-Loader, with rounded corners.
 */
public class ImageLoader {

    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(ImageView view, String url, int radius) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
        // Fully qualified because this class has the same simple name ImageLoader.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, options);
    }
}
