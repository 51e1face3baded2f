/*
 * Registers this library's two model loaders with Glide, which finds the class through its
 * @GlideModule annotation and calls registerComponents while it builds its registry.
 * ServerUrlWrapper is fetched as an InputStream that Glide then decodes.
 * DeviceIconModelNameWrapper is drawn straight into a Bitmap. append puts both loaders after any
 * already registered for the same types.
 */
package com.lanmetro.glidelib;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.LibraryGlideModule;
import com.lanmetro.glidelib.ssl.ServerUrlLoader;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;
import com.lanmetro.glidelib.svg.DeviceIconModelNameLoader;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.io.InputStream;

/**
 * The models of this library: a NAS image (ServerUrlWrapper) and the icon of a NAS model
 * (DeviceIconModelNameWrapper).
 */
@GlideModule
public class GlideLibraryModule extends LibraryGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Each factory keeps the context given here and passes it to every loader it builds.
        registry.append(ServerUrlWrapper.class, InputStream.class, new ServerUrlLoader.Factory(context));
        registry.append(DeviceIconModelNameWrapper.class, Bitmap.class, new DeviceIconModelNameLoader.Factory(context));
    }
}
