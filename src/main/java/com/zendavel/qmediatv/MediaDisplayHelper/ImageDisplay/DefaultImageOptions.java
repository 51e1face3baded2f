/*
 * Holds a fixed set of image-loader display configurations, each built once as a static constant
 * when the class loads. Every variant combines placeholder drawables, memory and disk caching
 * flags, in-sample scaling and a bitmap colour format. The photo variants use ARGB_8888, while the
 * default, video and music ones use RGB_565.
 */
package com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.qmediatv.R;

public class DefaultImageOptions {
    /**
     * Sets no stub or empty-URI drawable, only caching in memory and on disk, in-sample scaling
     * and the RGB_565 format.
     */
    public static final DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Shows photo_no_file only when the URI is empty; no stub drawable is set for the loading
     * phase.
     */
    public static final DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.photo_no_file)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    public static final DisplayImageOptions optionsVideo = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ic_video_default)
            .showImageForEmptyUri(R.drawable.ic_video_default)
            .cacheInMemory(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Same as optionsPhoto except that the disk cache is off, so images are cached only in memory.
     */
    public static final DisplayImageOptions optionsPhotoNoDiskCache = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.photo_no_file)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    public static final DisplayImageOptions optionsVideoNoDiskCache = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ic_video_default)
            .showImageForEmptyUri(R.drawable.ic_video_default)
            .cacheInMemory(true).cacheOnDisc(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Only the memory cache is off here and the disk cache stays on, unlike optionsVideoNoCache,
     * which turns both off.
     */
    public static final DisplayImageOptions optionsPhotoNoCache = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.photo_no_file)
            .cacheInMemory(false).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * Both caches are off, so each display loads the image again from its source.
     */
    public static final DisplayImageOptions optionsVideoNoCache = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ic_video_default)
            .showImageForEmptyUri(R.drawable.ic_video_default)
            .cacheInMemory(false).cacheOnDisc(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * The song placeholder is used both while loading and for an empty URI.
     */
    public static final DisplayImageOptions optionsMusic = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ic_music_songs_default)
            .showImageForEmptyUri(R.drawable.ic_music_songs_default)
            .cacheInMemory(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
}
