/*
 * Wraps Glide in a shared instance, so screens load a URL into an ImageView with a single fallback
 * image and can cancel a load before they reuse the view.
 */
package com.melretec.gamecenter.network;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The default image shows while loading and stays when the url is empty or fails.
     */
    public void loadImage(Context context, String url, ImageView view, int defaultRes) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(view);
    }

    public void clearView(ImageView view) {
        // Cancels any pending load and clears the view, e.g. before a reused list row shows
        // another item.
        Glide.clear(view);
    }
}
