/*
 * Stand-in for com.youth.banner.loader.ImageLoader of the banner library's 1.4 API, which no
 * registry serves. The app extends it to load each banner image into the view the Banner gives.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
