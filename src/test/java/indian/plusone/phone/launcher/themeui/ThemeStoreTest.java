/*
 * Robolectric tests for the theme store's tabs and its search. Each test starts from Packs.reset
 * and a running ReplacementServer. The Themes and Live tabs fill their lists from that server, and
 * the Mine tab fills its list from packages installed on the shadow package manager. Packs.list
 * takes an adapter type and an expected item count and returns the matching RecyclerView. Rows are
 * then read by position through title and badge, so the tall screen qualifier keeps enough rows
 * laid out for those reads.
 */
package indian.plusone.phone.launcher.themeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.ThemeStoreActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.server.ReplacementServer;
import indian.plusone.phone.launcher.themehelper.Packs;
import indian.plusone.phone.launcher.themeui.adapter.FeaturedAdapter;
import indian.plusone.phone.launcher.themeui.adapter.LwpAdapter;
import indian.plusone.phone.launcher.themeui.adapter.MineThemeAdapter;
import indian.plusone.phone.launcher.themeui.adapter.NewThemeAdapter;
import indian.plusone.phone.launcher.themeui.adapter.SearchThemeAdapter;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The theme store's tabs (lists from the replacement server and the device) and its search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class ThemeStoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Packs.reset(context);
        ReplacementServer.start();
    }

    /**
     * Text of a row's item_title. The row must be laid out, or findViewHolderForAdapterPosition
     * gives null and this throws.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void themesTabListsServerThemesWithThumbnailsUnderTopHeader() throws Exception {
        ActivityController<ThemeStoreActivity> controller = Robolectric.buildActivity(ThemeStoreActivity.class).setup();
        ThemeStoreActivity store = controller.get();
        RecyclerView featured = Packs.list(store, FeaturedAdapter.class, 9);   // header + 8 themes
        RecyclerView.ViewHolder header = featured.findViewHolderForAdapterPosition(0);
        ViewPager top = header.itemView.findViewById(R.id.vp_header_featured);
        // The header pager holds three top themes, and its title shows the first of them.
        assertEquals(3, top.getAdapter().getCount());
        assertEquals("Ocean", ((TextView) header.itemView.findViewById(R.id.tv_header_title)).getText().toString());
        assertEquals("Ocean", title(featured, 1));
        assertEquals("Lemon", title(featured, 8));
        // The first theme's thumbnail must arrive with the image's blue, 0xFF1E88E5.
        Packs.thumb(featured, 1, R.id.item_thumb, 0xFF1E88E5);                  // images/ocean_thumb.png
        RecyclerView fresh = Packs.list(store, NewThemeAdapter.class, 5);       // tagged NEW
        assertEquals("Night Sky", title(fresh, 2));

        // the header turns a page every 2.5 s while shown, and no more once the screen is closed
        controller.pause().stop().destroy();
        int page = top.getCurrentItem();
        // Three one-second steps span more than the 2.5 s interval, and checking after each step
        // catches a turn at any point.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page, top.getCurrentItem());
        }
    }

    @Test
    public void lwpTabListsServerPacksAndOpensStorePageOfOneNotInstalled() throws Exception {
        ActivityController<ThemeStoreActivity> controller = Robolectric.buildActivity(ThemeStoreActivity.class).setup();
        ThemeStoreActivity store = controller.get();
        // Switches to the Live tab, whose list comes from the server.
        store.findViewById(R.id.nav_lwp).performClick();
        RecyclerView lwp = Packs.list(store, LwpAdapter.class, 4);
        assertEquals("Falling Stars", title(lwp, 0));
        lwp.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent market = Packs.started(store, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("market://details?id=plusone.lwp.stars", market.getDataString());
        // turned, the screen keeps the Live tab and marks it
        store = controller.recreate().get();
        assertTrue(store.findViewById(R.id.nav_lwp).isSelected());
        assertFalse(store.findViewById(R.id.nav_themes).isSelected());
    }

    /**
     * With one pack installed, the Mine tab lists the launcher's default theme first, then the
     * pack. Picking the default asks for confirmation, then sends the theme-change request for the
     * launcher's own package.
     */
    @Test
    public void mineTabListsInstalledThemesAndWallpapersAndResetsToDefault() throws Exception {
        Packs.install(context, Packs.THEME, 3, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        ActivityController<ThemeStoreActivity> controller = Robolectric.buildActivity(ThemeStoreActivity.class).setup();
        ThemeStoreActivity store = controller.get();
        store.findViewById(R.id.nav_mine).performClick();
        RecyclerView mine = Packs.list(store, MineThemeAdapter.class, 2);
        assertEquals("Plus One Default", title(mine, 0));
        assertEquals("Ocean", title(mine, 1));
        // wallpapers: header, gallery, the launcher's and the theme's wallpaper (home_wallpaper_thumb)
        RecyclerView walls = Packs.list(store, SectionedRecyclerViewAdapter.class, 4);
        assertEquals("Gallery", title(walls, 1));
        // Row 3, the theme's wallpaper, shows the pack's cyan thumbnail.
        Packs.thumb(walls, 3, R.id.item_thumb, 0xFF00FFFF);

        mine.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent reset = Packs.started(store, i -> ThemeUtilities.ACTION_THEME_CHANGE_REQUEST.equals(i.getAction()));
        assertEquals(context.getPackageName(), reset.getStringExtra("package"));

        // the theme deleted meanwhile leaves the list on return
        shadowOf(context.getPackageManager()).deletePackage(Packs.THEME);
        // A pause and resume makes the store read the installed packages again. The Mine list
        // drops to the default alone, and the wallpaper list drops to three rows.
        controller.pause().resume();
        Packs.list(store, MineThemeAdapter.class, 1);
        Packs.list(store, SectionedRecyclerViewAdapter.class, 3);
    }

    /**
     * Checks that each tab bar's titles are fully visible and stop short of the search button,
     * first on the Themes tab and then on Mine.
     */
    @Test
    public void tabTitlesShowWholeAndClearOfTheSearchButton() throws Exception {
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        Packs.list(store, FeaturedAdapter.class, 9);
        assertTitlesWhole(store, "Featured", "New");
        store.findViewById(R.id.nav_mine).performClick();
        Packs.list(store, MineThemeAdapter.class, 1);
        assertTitlesWhole(store, "My themes", "Wallpapers");
    }

    /**
     * Runs pending layout, finds the shown tab strip, and sets the right limit to the strip's
     * inner right edge. If the search button is shown, its left edge is the limit when it is
     * smaller. For example, a 360-pixel strip with 16 of right padding and search at 300 allows
     * titles up to 300. Each titled child must start after the left padding, end by that limit and
     * be wide enough for its measured text. The texts must also equal titles in order.
     */
    private static void assertTitlesWhole(ThemeStoreActivity store, String... titles) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup strip = shownStrip(store.getWindow().getDecorView());
        View search = ((View) strip.getParent().getParent()).findViewById(R.id.tabs_search);
        int end = Math.min(strip.getWidth() - strip.getPaddingRight(), search.isShown() ? search.getLeft() : strip.getWidth());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Skips children that are not TextViews or have no text, so only titles are counted.
            if (!(strip.getChildAt(i) instanceof TextView) || ((TextView) strip.getChildAt(i)).length() == 0) continue;
            TextView title = (TextView) strip.getChildAt(i);
            shown.add(title.getText().toString());
            assertTrue(title.getText() + " at " + title.getLeft() + ".." + title.getRight() + ", room to " + end,
                    title.getLeft() >= strip.getPaddingLeft() && title.getRight() <= end
                            && title.getPaint().measureText(title.getText().toString()) <= title.getWidth());
        }
        assertEquals(Arrays.asList(titles), shown);
    }

    /**
     * Depth-first search for the first tabs_strip that is shown, so a strip that isn't shown is
     * passed over; returns null if none.
     */
    private static ViewGroup shownStrip(View view) {
        if (view.getId() == R.id.tabs_strip && view.isShown()) return (ViewGroup) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewGroup found = shownStrip(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * With Ocean installed and recorded as applied, search starts from all eight server themes and
     * narrows as the query changes.
     */
    @Test
    public void searchFiltersServerThemesByNameAndTag() throws Exception {
        Packs.install(context, Packs.THEME, 3, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        AppPref.get().setAppThemePackage(Packs.THEME, 3);
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        store.findViewById(R.id.tabs_search).performClick();     // on the Themes tab's tab bar
        Intent open = Packs.started(store, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(SearchActivity.class.getName()));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        Packs.list(search, SearchThemeAdapter.class, 8);
        ((EditText) search.findViewById(R.id.edit_search)).setText("OCE");
        RecyclerView ocean = Packs.list(search, SearchThemeAdapter.class, 1);
        assertEquals("Ocean", title(ocean, 0));
        assertEquals(R.drawable.th_applied_1, badge(ocean, 0));
        ((EditText) search.findViewById(R.id.edit_search)).setText("dark");
        RecyclerView dark = Packs.list(search, SearchThemeAdapter.class, 2);
        assertEquals("Night Sky", title(dark, 0));
        assertEquals("Carbon", title(dark, 1));
        // Row 0 now shows the Play badge, so an applied badge carried over from Ocean's earlier
        // row would fail here.
        assertEquals(R.drawable.googleplay_patch, badge(dark, 0));   // not the applied badge of Ocean's row
    }

    /**
     * Resource id that the row's applied-badge drawable was created from, read through the
     * Robolectric drawable shadow.
     */
    private static int badge(RecyclerView list, int position) {
        ImageView badge = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_applied);
        return shadowOf(badge.getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds ThemeImage's fetcher for the pack's wall image and collects the stream it delivers.
     * It then calls cleanup, as Glide does when finished, and expects reading that stream to
     * throw.
     */
    @Test
    public void themeImageStreamIsClosedWhenGlideIsDone() throws Exception {
        Packs.install(context, Packs.THEME, 3, null, Packs.THEME_FILES);
        DataFetcher<InputStream> fetcher = new ThemeImage.ThemeUriModelLoaderFactory(context).build(null)
                .buildLoadData(new ThemeImage.ThemeResUri(Packs.THEME, "wall"), 48, 48, new Options()).fetcher;
        List<InputStream> data = new ArrayList<>();
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream stream) {
                data.add(stream);
            }

            @Override
            public void onLoadFailed(Exception e) {
            }
        });
        fetcher.cleanup();
        // data.get(0) is evaluated when the method reference is made, so the stream must already
        // have been delivered by the time loadData returns.
        assertThrows(Exception.class, data.get(0)::read);
    }
}
