package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.valnevio.lockscreen.lite.glide.GlideRequestManager;
import com.valnevio.lockscreen.lite.glide.LockScreenLiteGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of what Glide's annotation processor generates for the app's
 * {@link LockScreenLiteGlideModule}: Glide loads this class by name, applies the module and builds
 * its request managers as {@link GlideRequestManager}, which GlideAccess.with relies on.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final LockScreenLiteGlideModule appGlideModule = new LockScreenLiteGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequestManager::new;
    }
}
