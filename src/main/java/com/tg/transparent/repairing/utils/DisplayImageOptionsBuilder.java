/*
 * Provides the image loader's option sets; each getter starts from a fresh builder, so no set
 * shares or leaks settings into another.
 */
package com.tg.transparent.repairing.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tg.transparent.repairing.R;

/** The image loader's display options used across the app. */
public class DisplayImageOptionsBuilder {

    /**
     * Turns on memory and disk caching, EXIF orientation and RGB_565, which uses 2 bytes per pixel
     * instead of 4.
     */
    private static DisplayImageOptions.Builder cached() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
    }

    /** no_image while loading, for an empty address and on failure. */
    public static DisplayImageOptions getDefaultOptions() {
        return cached().showImageOnLoading(R.drawable.no_image).showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image).build();
    }

    /** Full-size pictures for zooming: no placeholder, not scaled down to the view. */
    public static DisplayImageOptions getEventBigPicOptions() {
        // This later bitmapConfig call replaces the RGB_565 set in cached(), keeping full color
        // and alpha for the big picture.
        return cached().imageScaleType(ImageScaleType.NONE_SAFE).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /** Local files: no placeholder and no cache, so a rewritten file shows anew. */
    public static DisplayImageOptions getNoImageOptions() {
        return new DisplayImageOptions.Builder().considerExifParams(true).build();
    }

    /**
     * Uses the same caching as the default set, with default_head shown while loading, for an
     * empty address and on failure.
     */
    public static DisplayImageOptions getUserHeadOptions() {
        return cached().showImageOnLoading(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
                .showImageOnFail(R.drawable.default_head).build();
    }
}
