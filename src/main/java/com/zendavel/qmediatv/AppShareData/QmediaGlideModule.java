/*
 * Registers the app's Glide module and turns off Glide's lookup of manifest-declared modules.
 */
package com.zendavel.qmediatv.AppShareData;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class QmediaGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
