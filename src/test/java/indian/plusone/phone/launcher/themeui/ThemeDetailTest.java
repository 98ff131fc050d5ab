/*
 * Robolectric tests for a theme's detail page, a theme's wallpaper preview and a wallpaper picked
 * from the gallery. Each test starts from Packs.reset and a running ReplacementServer, which
 * supplies the store's lists. The detail test reopens the page from one saved intent after each
 * change to the installed version, so the action button is checked in every install state in turn.
 * The tall screen qualifier leaves room for rows, since findViewHolderForAdapterPosition only
 * finds rows that are laid out.
 */
package indian.plusone.phone.launcher.themeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.ThemeStoreActivity;
import indian.plusone.phone.launcher.activities.WallpaperCropActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.server.ReplacementServer;
import indian.plusone.phone.launcher.themehelper.Packs;
import indian.plusone.phone.launcher.themeui.adapter.FeaturedAdapter;
import indian.plusone.phone.launcher.themeui.adapter.PreviewThemeAdapter;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A theme's detail page, a theme's wallpaper preview, and a wallpaper from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class ThemeDetailTest {
    /**
     * Installed below at version 1, then at version 2, so the page shows Update and then Apply.
     */
    private static final String FOREST = "plusone.theme.forest";   // version 2 in the server's list
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Packs.reset(context);
        ReplacementServer.start();
    }

    private static Button action(Activity detail) {
        return detail.findViewById(R.id.btn_action);
    }

    /**
     * The ACTION_VIEW intent that Packs.started finds among those the activity started.
     */
    private static Intent market(Activity activity) {
        return Packs.started(activity, i -> Intent.ACTION_VIEW.equals(i.getAction()));
    }

    @Test
    public void detailShowsScreenshotsRelatedThemesAndTheActionForTheInstallState() throws Exception {
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        // Row 0 is the header, so row 2 is the second theme. Clicking it starts the detail page,
        // whose intent carries the theme in the _theme extra.
        Packs.list(store, FeaturedAdapter.class, 9).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = Packs.started(store, i -> i.hasExtra("_theme"));     // Forest

        // The controller is kept so this first page can be closed later.
        ActivityController<ThemeProfileActivity> first = Robolectric.buildActivity(ThemeProfileActivity.class, open).setup();
        Activity detail = first.get();
        RecyclerView list = Packs.list(detail, PreviewThemeAdapter.class, 4);  // header + Ocean, Sunset, Mint
        ViewPager screens = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.screen_pager);
        assertEquals(2, screens.getAdapter().getCount());
        assertEquals("Download", action(detail).getText().toString());
        action(detail).performClick();
        assertEquals("market://details?id=" + FOREST, market(detail).getDataString());
        detail.findViewById(R.id.back_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the shadow's stored listener directly with the share item, as a click on the shown
        // menu would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.share));
        Intent share = Packs.started(detail, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // The chooser wraps the real share intent, and that intent's text holds the theme's id.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("id=" + FOREST));
        // closed, the page no longer turns its screenshots (every 2.5 s while shown)
        first.pause().stop().destroy();
        int page = screens.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(page, screens.getCurrentItem());

        Packs.install(context, FOREST, 1, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        // A fresh page reads the install state anew. Version 1 is below the server's 2, so the
        // action is Update, which also opens the market page.
        detail = Robolectric.buildActivity(ThemeProfileActivity.class, open).setup().get();
        assertEquals("Update", action(detail).getText().toString());
        action(detail).performClick();
        assertEquals("market://details?id=" + FOREST, market(detail).getDataString());

        Packs.install(context, FOREST, 2, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        // With the listed version installed, the action becomes Apply and sends the theme-change
        // request for Forest instead of opening the market.
        detail = Robolectric.buildActivity(ThemeProfileActivity.class, open).setup().get();
        assertEquals("Apply", action(detail).getText().toString());
        action(detail).performClick();
        Intent apply = Packs.started(detail, i -> ThemeUtilities.ACTION_THEME_CHANGE_REQUEST.equals(i.getAction()));
        assertEquals(FOREST, apply.getStringExtra("package"));
        // Recording Forest at version 2 as the applied theme makes the next page show Applied.
        AppPref.get().setAppThemePackage(FOREST, 2);
        detail = Robolectric.buildActivity(ThemeProfileActivity.class, open).setup().get();
        assertEquals("Applied", action(detail).getText().toString());
    }

    @Test
    public void wallpaperPreviewShowsThemeWallpaperAndSetsIt() throws Exception {
        Packs.install(context, Packs.THEME, 3, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        // A live-wallpaper pack is recorded first so the test can see that setting a static
        // wallpaper clears it.
        AppPref.get().setLWPPack(Packs.LWP, 1);
        Activity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class,
                new Intent(context, WallpaperPreviewActivity.class).putExtra("package", Packs.THEME)).setup().get();
        ImageView image = preview.findViewById(R.id.image_wallpaper);
        // The image loads asynchronously, so the test waits for a bitmap whose pixel (24,24) is
        // the wallpaper's cyan.
        Packs.waitFor("the wallpaper shown", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24) == 0xFF00FFFF);
        preview.findViewById(R.id.btn_set_wallpaper).performClick();
        assertEquals(0xFF00FFFF, wallpaperColor());
        assertEquals("", AppPref.get().getLWPPack());
        assertTrue(Packs.started(preview, i -> i.hasCategory(Intent.CATEGORY_HOME)) != null);
        assertTrue(preview.isFinishing());
    }

    /**
     * Walks the gallery flow. The Gallery row asks for content, and the picked image goes to
     * WallpaperCropActivity. The crop's result is then handed back to the store, which sets the
     * wallpaper.
     */
    @Test
    public void galleryImageIsCroppedAndBecomesTheWallpaper() throws Exception {
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class,
                new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();     // opens the Mine tab
        // Position 1 of the Mine tab's wallpaper list is the Gallery row; position 0 is its
        // header.
        Packs.list(store, SectionedRecyclerViewAdapter.class, 3).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pick = Packs.started(store, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        File photo = new File(context.getCacheDir(), "photo.png");
        Bitmap magenta = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(0xFFFF00FF);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            magenta.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the GET_CONTENT request as a picker would, with a file URI to the magenta PNG.
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = Packs.started(store, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(WallpaperCropActivity.class.getName()));

        Activity cropper = Robolectric.buildActivity(WallpaperCropActivity.class, crop).setup().get();
        // Confirms the crop with the button labelled with the platform's OK string, found by its
        // text.
        button(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok)).performClick();
        // The cropper's own result code and data go back to the store as the answer to the crop
        // request.
        shadowOf(store).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        int color = wallpaperColor();
        // Allows for resampling: red must be within 8 of 0xFF and green below 8, and blue is not
        // checked. So 0xFFFA02FD passes, while 0xFFF00000 fails on red (240 is 15 short).
        assertTrue(Integer.toHexString(color), Math.abs(((color >> 16) & 0xFF) - 0xFF) < 8 && (color & 0xFF00) < 0x800);
    }

    /**
     * Centre pixel of the system wallpaper, as the shadow WallpaperManager recorded it.
     */
    private int wallpaperColor() {
        Bitmap wall = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        return wall.getPixel(wall.getWidth() / 2, wall.getHeight() / 2);
    }

    /**
     * Depth-first search for the first Button whose text equals text, or null.
     */
    private static View button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
