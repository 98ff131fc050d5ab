package indian.plusone.phone.launcher.themeui;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

import java.io.InputStream;

/**
 * Lets Glide load ThemeImage models: a drawable or an asset of an installed theme package. No
 * annotation processor runs in this build, so Glide finds this module through its meta-data entry
 * in the manifest.
 */
public class ThemeGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(ThemeImage.ThemeUri.class, InputStream.class, new ThemeImage.ThemeUriModelLoaderFactory(context));
    }
}
