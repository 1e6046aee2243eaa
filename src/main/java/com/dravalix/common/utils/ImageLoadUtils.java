/*
 * Wraps Glide calls that load a string source or a resource ID into an ImageView, optionally
 * reshaping the bitmap first; Glide.with(context) ties each request to that context's lifecycle.
 */
package com.dravalix.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Glide loads addresses and local paths; a video path shows its first frame.
 */
public class ImageLoadUtils {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadRoundImage(Context context, ImageView imageView, String url, int radius) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the already cropped
        // image; radius is in pixels.
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }

    public static void loadRoundImageNoCenterCrop(Context context, ImageView imageView, String url, int radius) {
        // Without the crop, corners are rounded on the image at its own proportions.
        Glide.with(context).load(url).transform(new RoundedCorners(radius)).into(imageView);
    }

    public static void loadCircleImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).transform(new CircleCrop()).into(imageView);
    }

    public static void loadCircleImage(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).transform(new CircleCrop()).into(imageView);
    }
}
