/*
 * Forwards Glide's set-up calls to one app module instance made in the constructor. Options and
 * the manifest-parsing choice come from that module alone, components are registered by the
 * library module first and the app module second, and request managers come from
 * GeneratedRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;

import com.zendavel.qmediatv.AppShareData.QmediaGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide's annotation processor generates for the app's @GlideModule (QmediaGlideModule):
 * Glide loads this class by name at its first use, applies the library modules and the app module
 * and builds its request managers as the app's GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final QmediaGlideModule mAppGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // The context argument is not used; the module is built without it.
        mAppGlideModule = new QmediaGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        mAppGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Order matters: the app module registers after the library module, so its registrations
        // go into a registry that already holds the library's.
        new com.lanmetro.glidelib.GlideLibraryModule().registerComponents(context, glide, registry);
        mAppGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return mAppGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes no module.
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
