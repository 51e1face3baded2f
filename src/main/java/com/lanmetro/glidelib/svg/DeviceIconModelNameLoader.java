/*
 * A Glide model loader that turns a NAS model name into a tinted bitmap without any network
 * access. buildLoadData finds the icon with QnapDeviceIcon.getPath, chooses the colour and keys
 * the load by icon path and colour, so one model drawn in two colours is cached twice. The Fetcher
 * finds the drawable resource named by the icon's cacheName, draws it at its intrinsic size with
 * an SRC_IN colour filter and hands the bitmap to Glide.
 */
package com.lanmetro.glidelib.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;

/**
 * Draws the device icon drawable of a model into a bitmap of the drawable's size, in the
 * wrapper's colour.
 */
public class DeviceIconModelNameLoader implements ModelLoader<DeviceIconModelNameWrapper, Bitmap> {
    private final Context mContext;

    DeviceIconModelNameLoader(Context context) {
        mContext = context;
    }

    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull DeviceIconModelNameWrapper model, int width, int height, @NonNull Options options) {
        IconPath iconPath = QnapDeviceIcon.getPath(model.getModelName());
        // Returning null tells Glide that this loader has no data for the model.
        if (iconPath == null) {
            return null;
        }
        // A null colour is replaced by the current style colour at request time, and that resolved
        // colour goes into the key, so changing the style creates a new cache entry.
        String color = model.getColorString() != null ? model.getColorString() : QnapDeviceIcon.getCurrentStyleColorString();
        return new LoadData<>(new ObjectKey(iconPath.path + "#" + color), new Fetcher(mContext, iconPath.cacheName, color));
    }

    @Override
    public boolean handles(@NonNull DeviceIconModelNameWrapper model) {
        // Every wrapper is accepted here; a model without an icon is turned away later, in
        // buildLoadData.
        return true;
    }

    private static class Fetcher implements DataFetcher<Bitmap> {
        private final Context mContext;
        private final String mIconName;
        private final String mColor;

        Fetcher(Context context, String iconName, String color) {
            mContext = context;
            mIconName = iconName;
            mColor = color;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            try {
                // getIdentifier returns 0 when no drawable has this name, and getDrawable(0) then
                // throws Resources.NotFoundException, which the catch below reports as a failed
                // load.
                int id = mContext.getResources().getIdentifier(mIconName, "drawable", mContext.getPackageName());
                // mutate gives this drawable its own state, so the colour filter does not tint the
                // same icon shown elsewhere.
                Drawable drawable = mContext.getDrawable(id).mutate();
                // A drawable with no intrinsic size reports -1; the minimum of 1 keeps
                // createBitmap from throwing on a size of zero or less.
                int width = Math.max(1, drawable.getIntrinsicWidth());
                int height = Math.max(1, drawable.getIntrinsicHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, width, height);
                // SRC_IN keeps the icon's alpha and replaces its colour. Color.parseColor throws
                // IllegalArgumentException for a string such as "#12345", and that is caught below
                // as a RuntimeException.
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mColor), PorterDuff.Mode.SRC_IN));
                drawable.draw(new Canvas(bitmap));
                callback.onDataReady(bitmap);
            } catch (RuntimeException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL, because the bitmap is drawn from the app's own resources.
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<DeviceIconModelNameWrapper, Bitmap> {
        private final Context mContext;

        public Factory(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ModelLoader<DeviceIconModelNameWrapper, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new DeviceIconModelNameLoader(mContext);
        }

        @Override
        public void teardown() {
        }
    }
}
