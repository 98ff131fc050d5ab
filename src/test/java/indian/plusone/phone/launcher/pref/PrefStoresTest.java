/*
 * Checks the launcher's preference stores on a fresh application. It covers defaults before
 * anything is written, values read back after setters, and how a key holding text is read as an
 * int. resetStores clears each store's static _instance by reflection and builds AppPref, LockPref
 * and SearchPref again. ThemePref is left cleared; only the theme test initialises it, with a null
 * second argument.
 */
package indian.plusone.phone.launcher.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrefStoresTest {

    /** The stores are singletons that outlive a test's application: make them again on it. */
    public static void resetStores() throws Exception {
        // Each class must declare a static field named exactly _instance. Otherwise
        // getDeclaredField throws NoSuchFieldException and setup fails.
        for (Class<?> store : new Class<?>[]{AppPref.class, LockPref.class, SearchPref.class, ThemePref.class}) {
            Field field = store.getDeclaredField("_instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        AppPref.initInstance(app);
        LockPref.init(app);
        // SearchPref.get with a context builds that store; the tests then use the no-argument get.
        SearchPref.get(app);
    }

    @Before
    public void setUp() throws Exception {
        resetStores();
    }

    @Test
    public void defaultsHoldUntilAValueIsStored() {
        AppPref pref = AppPref.get();
        assertEquals(1.0f, pref.getIconSizeModifier(), 0f);
        assertEquals(-1, pref.getDesktopColumnCount());
        assertEquals(ShortcutAction.ACTION_SHOWMENU, pref.getGestureDoubleTap());
        assertEquals(ShortcutAction.ACTION_SHOWAPPS, pref.getGestureSwipeUp());
        assertEquals(ShortcutAction.ACTION_OPEN_SEARCH, pref.getGestureSwipeDown());
        assertTrue(pref.getSearchBarEnable() && pref.isDesktopWeatherInfo() && pref.canSendUsage());
        assertEquals(8, SearchPref.get().maxSearchResult());
        assertEquals("recency", SearchPref.get().searchHistoryOrder());
        assertTrue(SearchPref.get().displayKeyboardOnStart());
        assertFalse(LockPref.get().isSecLockEnabled());
        // Setting lock mode 2 is enough for isSecLockEnabled to report true.
        LockPref.get().setLockMode(2);
        assertTrue(LockPref.get().isSecLockEnabled());

        pref.setIconSizeModifier(1.1f);
        pref.setGestureSwipeUp(ShortcutAction.ACTION_LOCK);
        // A delta of 0 works because the float is stored and read back unchanged.
        assertEquals(1.1f, pref.getIconSizeModifier(), 0f);
        assertEquals(ShortcutAction.ACTION_LOCK, pref.getGestureSwipeUp());
    }

    @Test
    public void passcodeIsKeptPerDigitCount() {
        AppPref pref = AppPref.get();
        // Passcodes are kept per digit count. With the count at 4, "1234" is the current passcode.
        // Switching to 6 shows the empty 6-digit one, while getRecoveryPasscode(4) still returns
        // "1234".
        assertEquals(4, pref.getRecoveryPasscodeDigit());
        assertEquals("", pref.getRecoveryPasscode());
        pref.setRecoveryPasscode("1234", 4);
        assertEquals("1234", pref.getRecoveryPasscode());
        pref.setRecoveryPasscodeDigit(6);
        assertEquals("", pref.getRecoveryPasscode());
        assertEquals("1234", pref.getRecoveryPasscode(4));
    }

    @Test
    public void stringListsRoundTripFlattenedComponentNames() {
        ArrayList<String> apps = new ArrayList<>(Arrays.asList(
                new ComponentName("com.example.mail", "com.example.mail.Main").flattenToString(),
                new ComponentName("com.example.chat", "com.example.chat.ui.Home$Alias").flattenToString()));
        AppPref.get().setHiddenAppsList(apps);
        assertEquals(apps, AppPref.get().getHiddenAppsList());
        // each store keeps its own lists
        assertTrue(SearchPref.get().excludeAppInSearch().isEmpty());

        // excluded-apps-list is the key that excludeAppInSearch reads, as the next assertion
        // shows. Here it is written through the generic setter.
        SearchPref.get().setStringList("excluded-apps-list", apps.subList(0, 1));
        assertEquals(apps.subList(0, 1), SearchPref.get().excludeAppInSearch());
        // Storing an empty list reads back as empty, not as the previous list.
        AppPref.get().setHiddenAppsList(new ArrayList<>());
        assertTrue(AppPref.get().getHiddenAppsList().isEmpty());
    }

    @Test
    public void intsKeptAsTextOrIntReadBack() {
        AppPref pref = AppPref.get();
        pref.setDesktopStyle(2);
        assertEquals(2, pref.getDesktopStyle());
        // The same key stored as the text "3" still reads as 3. Text that is not a number, such as
        // "grid", reads as 0.
        pref.setString("pref_key__desktop_style", "3");
        assertEquals(3, pref.getDesktopStyle());
        pref.setString("pref_key__desktop_style", "grid");
        assertEquals(0, pref.getDesktopStyle());
    }

    @Test
    public void storedThemeSettingOverridesTheThemeValue() {
        // With a null second argument, particle defaults to true and the pager-drawer shadow to
        // false. The setters below then override both.
        ThemePref.init(RuntimeEnvironment.getApplication(), null);
        ThemePref theme = ThemePref.get();
        assertTrue(theme.getWorkspaceParticle());
        assertFalse(theme.isShadowPagerDrawer());
        theme.setWorkspaceParticle(false);
        theme.setShadowPagerDrawer(true);
        assertFalse(theme.getWorkspaceParticle());
        assertTrue(theme.isShadowPagerDrawer());
    }
}
