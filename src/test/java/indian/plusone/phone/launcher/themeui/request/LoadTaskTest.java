/*
 * Runs LoadTask.load for theme and live-wallpaper lists and catches the result with a proxy
 * adapter. It then checks which items are kept, how an installed pack changes its item, the
 * fallback to the saved response when the server can't be reached, the version check in
 * needUpdate, and MyAppFilter hiding installed packs. setUp resets Packs and calls
 * ReplacementServer.start before every test. The load helper blocks in Packs.waitFor until
 * setItems has delivered a list, so each assertion sees a complete result.
 */
package indian.plusone.phone.launcher.themeui.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;

import indian.plusone.phone.launcher.server.ReplacementServer;
import indian.plusone.phone.launcher.themehelper.Packs;
import indian.plusone.phone.launcher.themeui.adapter.IBaseAdapter;
import indian.plusone.phone.launcher.themeui.model.IModel;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.utils.MyAppFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.List;

/** Reading the store's lists: item rules, the saved copy, updates, installed packs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadTaskTest {
    private Context context;
    /**
     * Set by the proxy's setItems call and read by the waitFor condition; null means no list has
     * arrived yet.
     */
    private List<IModel> items;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Packs.reset(context);
        ReplacementServer.start();
    }

    @SuppressWarnings("unchecked")
    private List<IModel> load(int type) throws InterruptedException {
        // Cleared first so a list from an earlier load in the same test can't end the wait below
        // at once.
        items = null;
        // Only setItems is acted on: its first argument is kept, and every adapter call returns
        // null, so a call LoadTask makes to a method with a primitive return type would fail on
        // unboxing.
        LoadTask.load(context, type, (IBaseAdapter<IModel>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IBaseAdapter.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setItems")) items = (List<IModel>) args[0];
                    return null;
                }));
        Packs.waitFor("the list", () -> items != null);
        return items;
    }

    @Test
    public void listKeepsWellFormedItemsAndMarksInstalledThemes() throws Exception {
        // Version 3 is installed, so the Ocean entry, also version 3, is expected as downloaded,
        // with its thumb and screens taken from the pack.
        Packs.install(context, Packs.THEME, 3, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        // Three saved items; the one with no pack is expected to be dropped, leaving Ocean then
        // Rose.
        ThemeUtilities.get().writeResponse(context, "theme", "{\"items\":["
                + "{\"version\":3,\"title\":\"Ocean\",\"pack\":\"plusone.theme.ocean\",\"thumb\":\"http://x/o.png\",\"large\":\"http://x/ol.png\"},"
                + "{\"version\":1,\"title\":\"No package\",\"thumb\":\"http://x/n.png\",\"large\":\"http://x/nl.png\"},"
                + "{\"version\":1,\"title\":\"Rose\",\"pack\":\"plusone.theme.rose\",\"type\":1,\"tags\":[\"WARM\"],"
                + "\"thumb\":\"http://x/r.png\",\"large\":\"http://x/rl.png\",\"src\":[\"http://x/r1.png\"]}]}");
        LoadTask.callbackTime = System.currentTimeMillis();              // the saved list is fresh
        List<IModel> themes = load(IModel.TYPE_THEME);
        assertEquals(2, themes.size());
        ThemeModel ocean = (ThemeModel) themes.get(0);
        assertTrue(ocean.isDownloaded());
        assertEquals("local_thumb", ocean.getThumbUrl());                // from the installed pack
        assertEquals("[screen/1.png]", ocean.getScreens().toString());
        ThemeModel rose = (ThemeModel) themes.get(1);
        assertFalse(rose.isDownloaded());
        assertEquals("http://x/r.png", rose.getThumbUrl());
        assertEquals("[http://x/r1.png]", rose.getScreens().toString());
        // Rose's type 1 is what isTypeLarge reports, and 500 downloads is expected although the
        // saved JSON gives no count.
        assertTrue(rose.isTypeLarge());
        assertEquals(500, rose.getDownloads());
        assertEquals("[WARM]", rose.getTags().toString());
    }

    @Test
    public void unreachableServerGivesTheSavedListAndOtherTypesGiveNone() throws Exception {
        // A local address with nothing listening on port 1, so the server request fails and the
        // list must come from what was saved.
        System.setProperty("launcher.server", "http://127.0.0.1:1");
        try {
            assertEquals(0, load(IModel.TYPE_LWP).size());               // nothing saved yet
            ThemeUtilities.get().writeResponse(context, "lwp", "{\"items\":[{\"version\":1,\"title\":\"Snow\","
                    + "\"pack\":\"plusone.lwp.snow\",\"thumb\":\"http://x/s.png\"}]}");
            assertEquals("Snow", load(IModel.TYPE_LWP).get(0).getName());
            // A type number with no saved response gives an empty list.
            assertEquals(0, load(2).size());
        } finally {
            // Repeats setUp's ReplacementServer.start whether or not the assertions pass.
            ReplacementServer.start();
        }
    }

    @Test
    public void serverListGivesUpdatesAndImagesOnTheSameServer() throws Exception {
        List<IModel> themes = load(IModel.TYPE_THEME);
        // With nothing saved, the list comes from the server: eight themes.
        assertEquals(8, themes.size());
        assertTrue(themes.get(1).getThumbUrl().startsWith(System.getProperty("launcher.server") + "/launcherplusone/"));
        Packs.install(context, Packs.THEME, 2, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        // needUpdate compares the installed version with the listed one: 2 is behind, 3 matches.
        assertTrue(LoadTask.needUpdate(context, Packs.THEME));
        Packs.install(context, Packs.THEME, 3, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        assertFalse(LoadTask.needUpdate(context, Packs.THEME));
        // A pack that isn't installed isn't reported as needing an update.
        assertFalse(LoadTask.needUpdate(context, "plusone.theme.forest"));
    }

    @Test
    public void installedThemeAndLwpPacksAreKeptOutOfTheAppDrawer() throws Exception {
        Packs.install(context, Packs.THEME, 3, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        Packs.install(context, Packs.LWP, 1, ThemeUtilities.ACTION_LWP_META, "assets/data/x", "x");
        MyAppFilter filter = new MyAppFilter();
        assertFalse(filter.shouldShowApp(new ComponentName(Packs.THEME, Packs.THEME + ".Apply")));
        assertFalse(filter.shouldShowApp(new ComponentName(Packs.LWP, Packs.LWP + ".Apply")));
        // An ordinary app stays visible, so the filter doesn't hide everything.
        assertTrue(filter.shouldShowApp(new ComponentName("com.example.app", "com.example.app.Main")));
    }
}
