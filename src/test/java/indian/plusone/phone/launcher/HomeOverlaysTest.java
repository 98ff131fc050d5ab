/*
 * Drives the home screen's overlays through LauncherActivity: the fading menu, overview mode with
 * the desktop effects, the hide target for dragged icons, and the clock and weather widget. Each
 * test starts the activity with LauncherActivityTest's static helpers, after the same reset that
 * class uses. Before asserting, each test calls settle() or idles the main looper, so IO loads,
 * posted callbacks and animations have finished.
 */
package indian.plusone.phone.launcher;

import static indian.plusone.phone.launcher.LauncherActivityTest.event;
import static indian.plusone.phone.launcher.LauncherActivityTest.iconOf;
import static indian.plusone.phone.launcher.LauncherActivityTest.install;
import static indian.plusone.phone.launcher.LauncherActivityTest.settle;
import static indian.plusone.phone.launcher.LauncherActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.weather.WeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The overlays of the home screen, each from the start. */
@RunWith(RobolectricTestRunner.class)
public class HomeOverlaysTest {

    @Before
    public void reset() throws Exception {
        // Reuses LauncherActivityTest's reset, so both classes clear the same pref singletons,
        // static flags and server property before every test.
        new LauncherActivityTest().reset();
    }


    /**
     * Menu: showMenu fades the home screen's parts out; a tap on the overlay brings them back. HOME
     * just before showMenu leaves it open; without animation or page indicator it still fades.
     */
    @Test
    public void menuFadesTheHomeScreenAndATapHidesIt() throws Exception {
        LauncherActivity launcher = start();
        View menu = launcher.findViewById(R.id.bottom_option_layout);

        // After settling, the menu and blur layout are visible while hotseat, search bar and
        // workspace are faded out (alpha 0, hotseat and bar invisible).
        launcher.showMenu();
        settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, launcher.mBlurLayout.getVisibility());
        assertEquals(0f, launcher.getHotseat().getAlpha(), 0.01f);
        assertEquals(View.INVISIBLE, launcher.getHotseat().getVisibility());
        assertEquals(View.INVISIBLE, launcher.getQsbBar().getVisibility());
        assertEquals(0f, launcher.getWorkspace().getAlpha(), 0.01f);

        // A click on the menu overlay itself hides it and brings the hotseat, search bar and
        // workspace back to alpha 1 and visible.
        menu.performClick();
        settle();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(1f, launcher.getHotseat().getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, launcher.getHotseat().getVisibility());
        assertEquals(View.VISIBLE, launcher.getQsbBar().getVisibility());
        assertEquals(1f, launcher.getWorkspace().getAlpha(), 0.01f);

        // A HOME intent arrives just before showMenu; the visibility check after settling shows
        // the menu still opened.
        launcher.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        launcher.showMenu();
        settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        settle();
        // With the page indicator removed, show(false) without animation must set the workspace
        // alpha to 0 at once; the check follows with no settle in between.
        launcher.getWorkspace().setPageIndicator(null);
        ((OverlayLayout) menu).show(false);
        assertEquals(0f, launcher.getWorkspace().getAlpha(), 0.01f);
    }

    /**
     * Effects: a long press enters overview; a tapped effect is stored, previewed and applied. Back
     * right after a long press leaves the page whole and out of overview.
     */
    @Test
    public void overviewStoresPreviewsAndAppliesTheTappedEffect() throws Exception {
        LauncherActivity launcher = start();
        Workspace workspace = launcher.getWorkspace();
        View panel = launcher.getOverviewPanel();
        int home = workspace.getCurrentPage();

        // A long click on the current page enters overview mode and shows the overview panel.
        workspace.getPageAt(home).performLongClick();
        settle();
        assertTrue(workspace.isInOverviewMode());
        assertEquals(View.VISIBLE, panel.getVisibility());
        LinearLayout effects = launcher.findViewById(R.id.lin_effect);
        assertEquals(10, effects.getChildCount());
        assertTrue(effects.getChildAt(8).isSelected()); // accordion, the stored default

        // Tapping effect 5 stores "cube-in" both in AppPref and on the workspace, and moves the
        // selection from entry 8 to entry 5.
        effects.getChildAt(5).performClick();
        assertEquals("cube-in", AppPref.get().getDesktopEffect());
        assertEquals("cube-in", workspace.getEffectName());
        assertTrue(effects.getChildAt(5).isSelected());
        assertFalse(effects.getChildAt(8).isSelected());
        // the preview scrolls one page and back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(home - 1, workspace.getCurrentPage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(home, workspace.getCurrentPage());

        // Back leaves overview, hides the panel and restores the workspace scale to 1.
        launcher.onBackPressed();
        settle();
        assertFalse(workspace.isInOverviewMode());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1f, workspace.getScaleX(), 0.01f);

        // Back comes straight after the long press, with no settle in between, and must still end
        // with scale 1, no vertical offset and overview off.
        workspace.getPageAt(home).performLongClick();
        launcher.onBackPressed();
        settle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1f, workspace.getScaleX(), 0.01f);
        assertEquals(0f, workspace.getTranslationY(), 0.01f);
        assertFalse(workspace.isInOverviewMode());
    }

    /** Hide: an icon dragged onto the hide target goes into the hidden list and leaves the home screen. */
    @Test
    public void draggingAnIconToTheHideTargetHidesTheApp() throws Exception {
        // A second app is installed so that, once Mail is hidden, the test can check that the
        // other icons are still there.
        ComponentName mail = install("Mail", "com.example.mail");
        install("Music", "com.example.music");
        LauncherActivity launcher = start();
        View bar = launcher.findViewById(R.id.hide_target_bar);
        assertEquals(View.GONE, bar.getVisibility());

        // The long press starts the drag and shows the hide bar. Idling then lets layout run, so
        // getLocationInWindow returns real coordinates.
        iconOf(launcher, "Mail").performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        int[] loc = new int[2];
        launcher.findViewById(R.id.hide_target).getLocationInWindow(loc);
        // The drop point is 5 px inside the hide target's top-left corner, in window coordinates,
        // because the events go to the activity rather than to the view.
        float x = loc[0] + 5, y = loc[1] + 5;
        long t = SystemClock.uptimeMillis();
        // MOVE and UP share downTime t and continue the drag begun by the long press; no DOWN
        // event is sent.
        launcher.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_MOVE, x, y));
        launcher.dispatchTouchEvent(event(t, t + 100, MotionEvent.ACTION_UP, x, y));

        // The hidden list holds flattened names, here "com.example.mail/com.example.mail.Main"
        // from install's pkg + ".Main" class.
        assertTrue(AppPref.get().getHiddenAppsList().contains(mail.flattenToString()));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(launcher.hasHiddenBefore());
        // The first hide shows the po_hide_message_first toast and marks hasHiddenBefore, both
        // checked before the reload.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.message_toast);
        assertEquals(launcher.getString(R.string.po_hide_message_first), message.getText().toString());
        // The workspace reload runs through the IO executor, so settle is needed before Mail's
        // icon is gone.
        settle();
        assertNull(iconOf(launcher, "Mail"));
        assertNotNull(iconOf(launcher, "Music"));
    }

    /** Clock and weather: time and date on the first page, again on each minute tick; tap opens weather. */
    @Test
    public void clockWidgetShowsTheDateOnEachTickAndWeatherOpensOnTap() throws Exception {
        LauncherActivity launcher = start();
        Workspace workspace = launcher.getWorkspace();
        // a widget is a root namespace: its views are found through its host view
        View widget = ((ViewGroup) workspace.getPageAt(workspace.getCurrentPage())).getChildAt(0);
        assertTrue(widget instanceof AppWidgetHostView);
        TextView date = widget.findViewById(R.id.date_view);
        // The expected text is formatted here with the same pattern and the default locale, so it
        // matches on any machine's clock.
        String today = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault()).format(new Date());
        assertEquals(today, date.getText().toString());
        assertTrue(date.isShown());

        // The date is blanked first, so the check below proves the minute tick rewrote it.
        date.setText("");
        launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today, date.getText().toString());

        // The click on the weather view must queue a start of WeatherActivity, read from the
        // shadow's started-activity queue.
        widget.findViewById(R.id.weatherView).performClick();
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
