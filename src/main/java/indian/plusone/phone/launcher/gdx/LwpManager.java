/*
 * Installs and detects a live-wallpaper pack, which is another installed package that carries its
 * files as assets under "data". applyLwp copies those assets into filesDir/lwp/data and sets the
 * pack's wallpaper.jpg as the system wallpaper. It then records the pack's optional "lwp_type"
 * string and its package name and id in AppPref. hasLwpApplied later reads that package name back
 * and confirms the package is still installed.
 */
package indian.plusone.phone.launcher.gdx;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;
import indian.plusone.phone.launcher.wallutils.WallpaperChangedReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LwpManager {
    public static boolean hasLwpApplied(Context context) {

        String lwp = AppPref.get().getLWPPack();
        // A null or empty stored name means no pack was recorded.
        if (lwp == null || lwp.isEmpty()) {
            return false;
        }

        Log.e("hasLwpApplied", lwp);
        try {
            // getPackageInfo throws when the package is absent, and the catch below turns that
            // into false.
            context.getPackageManager().getPackageInfo(
                    lwp, 0);
            return true;
        } catch (Exception e) {
            // package no longer installed
        }
        return false;
    }

    public static void applyLwp(Activity context, String lwPackage, int id) {
        try {
            if (!Utilities.isPackageInstalled(context, lwPackage)) {
                return;
            }
            Resources resources = (context.getPackageManager()
                    .getResourcesForApplication(lwPackage));
            // An existing lwp folder is deleted whole, itself included, so files left by the
            // previous pack are removed; mkdirs below recreates it together with data.
            File folder = new File(context.getFilesDir(), "lwp");
            if (!folder.exists()) {
                folder.mkdirs();
            } else {
                deleteDir(folder);
            }

            String[] files = resources.getAssets().list("data");
            File dataFolder = new File(folder, "data");
            if (!dataFolder.exists()) {
                dataFolder.mkdirs();
            }
            // Each asset is copied on its own, so one failed file is skipped and the rest are
            // still copied.
            for (String file : files) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = resources.getAssets().open("data/" + file);
                    fos = new FileOutputStream(new File(dataFolder, file));
                    copyFile(is, fos);
                } catch (Exception e) {
                    // skip assets that cannot be copied
                } finally {
                    Utilities.closeSilently(is);
                    Utilities.closeSilently(fos);
                }
            }

            InputStream is = null;
            try {
                // The flag is raised before the wallpaper is set.
                WallpaperChangedReceiver.mIsMyLWPWallpaper = true;
                is = resources.getAssets().open("data/" + "wallpaper.jpg");

                Bitmap bm = BitmapFactory.decodeStream(is);
                // decodeStream gives null for data it cannot decode, so bm.copy then throws and
                // the catch returns early.
                Bitmap bmOverlay = bm.copy(Bitmap.Config.ARGB_8888, true);
                ThemeManager.setWallpaperBitmap(context, bmOverlay);
                bm.recycle();

            } catch (Exception e) {
                // Returning here skips the preference writes, so a pack whose wallpaper fails is
                // never recorded as applied.
                return;
            } finally {
                Utilities.closeSilently(is);
            }

            {
                int lwpTypeId = ThemeImage.getIdentifier(resources, "lwp_type", "string", lwPackage);
                // getIdentifier yields 0 when the pack has no lwp_type string, and the stored type
                // is then left unchanged.
                if(lwpTypeId != 0){
                    String lwpType = resources.getString(lwpTypeId);
                    AppPref.get().setLWPPackType(lwpType);
                }
            }

            // The pack is recorded last, only after the copy and the wallpaper both finished.
            AppPref.get().setLWPPack(lwPackage, id);
        } catch (Exception e) {
        }

    }

    private static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1; neither stream is closed here, because
        // the caller closes both.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean deleteDir(File dir) {
        // Deletes depth-first so each directory is empty by its own delete() call, and stops at
        // the first child that fails, returning false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }
}
