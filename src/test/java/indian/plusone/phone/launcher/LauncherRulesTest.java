/*
 * Checks the home screen's rules under Robolectric: how PagedView names its transition effects and
 * turns its pages while scrolling, how paging stays within the pages, what the gestures switch
 * does, how a package-added broadcast reloads the apps, and which dragged items the hide target
 * accepts. Each test starts from the state that LauncherActivityTest's reset leaves. The tests
 * drive a real LauncherActivity through that class's static helpers: start runs the activity,
 * install adds an app, swipe and settle play gestures and let loading finish, and iconOf finds an
 * icon by its label.
 */
package indian.plusone.phone.launcher;

import static indian.plusone.phone.launcher.LauncherActivityTest.iconOf;
import static indian.plusone.phone.launcher.LauncherActivityTest.install;
import static indian.plusone.phone.launcher.LauncherActivityTest.settle;
import static indian.plusone.phone.launcher.LauncherActivityTest.start;
import static indian.plusone.phone.launcher.LauncherActivityTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ShortcutAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the home screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRulesTest {

    /**
     * Each test begins from LauncherActivityTest's reset, the same starting state that class's own
     * tests use.
     */
    @Before
    public void reset() throws Exception {
        new LauncherActivityTest().reset();
    }


    /** Every effect of the effect list is known by name; an unknown name falls back to none. */
    @Test
    public void effectNamesFollowTheEffectList() {
        // A bare PagedView without pages is enough here, since only the effect name is read back.
        PagedView pagedView = new PagedView(RuntimeEnvironment.getApplication());
        // The transition_effect_values resource array is the effect list; every value set through
        // setFromString must come back unchanged from getEffectName.
        for (String name : RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.transition_effect_values)) {
            PagedView.setFromString(pagedView, name);
            assertEquals(name, pagedView.getEffectName());
        }
        // "tornado" is not in the list, so the assertion shows that an unknown name falls back to
        // "none".
        PagedView.setFromString(pagedView, "tornado");
        assertEquals("none", pagedView.getEffectName());
    }

    /** The effect turns the pages while they scroll, and paging stays within the pages. */
    @Test
    public void effectsApplyWhilePagesScrollAndPagingStaysInRange() throws Exception {
        // Three child views serve as pages, so the valid page indexes are 0 to 2.
        PagedView pagedView = new PagedView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) pagedView.addView(new View(RuntimeEnvironment.getApplication()));
        // Measured and laid out at exactly 100x200 px, so each page is 100 px wide and a scroll of
        // 50 px is half a page.
        pagedView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pagedView.layout(0, 0, 100, 200);

        PagedView.setFromString(pagedView, "cube-in");
        pagedView.scrollTo(50, 0); // half way from page 0 to page 1
        // With cube-in at the half-way point, page 0 is turned +45 degrees and page 1 is turned
        // -45, and page 1 pivots on its left edge (pivot X 0).
        assertEquals(45f, pagedView.getPageAt(0).getRotationY(), 0.01f);
        assertEquals(-45f, pagedView.getPageAt(1).getRotationY(), 0.01f);
        assertEquals(0f, pagedView.getPageAt(1).getPivotX(), 0.01f);
        PagedView.setFromString(pagedView, "zoom-out");
        // A scroll of 40 px is 40% of the way to page 1; with zoom-out this scales page 0 to 0.88
        // and leaves it unrotated.
        pagedView.scrollTo(40, 0);
        assertEquals(0.88f, pagedView.getPageAt(0).getScaleX(), 0.01f);
        assertEquals(0f, pagedView.getPageAt(0).getRotationY(), 0.01f);
        // Switching to "none" puts the scale back to 1 without any new scroll.
        PagedView.setFromString(pagedView, "none");
        assertEquals(1f, pagedView.getPageAt(0).getScaleX(), 0.01f);

        // Paging past either end is clamped: scrollLeft from page 0 stays on 0, snapToPage(7)
        // lands on the last index 2, and scrollRight from 2 stays on 2.
        pagedView.setCurrentPage(0);
        pagedView.scrollLeft();
        assertEquals(0, pagedView.getCurrentPage());
        pagedView.snapToPage(7);
        assertEquals(2, pagedView.getCurrentPage());
        pagedView.scrollRight();
        assertEquals(2, pagedView.getCurrentPage());
    }

    /** With the gestures switch off, a swipe up runs no action. */
    @Test
    public void gesturesSwitchedOffRunNoAction() throws Exception {
        // The swipe-up gesture gets the boost action, and setGestureFeedback(false) is the switch
        // this test treats as gestures off.
        AppPref.get().setGestureSwipeUp(ShortcutAction.ACTION_BOOST);
        AppPref.get().setGestureFeedback(false);
        LauncherActivity launcher = start();
        float h = launcher.getWorkspace().getHeight();
        // The finger moves from 80% to 20% of the workspace height, which is an upward swipe.
        swipe(launcher.getWorkspace(), 1, h * 0.8f, h * 0.2f);
        settle();
        // The cleaner overlay's visibility is how the test tells whether the boost action ran.
        assertNotEquals(View.VISIBLE, launcher.findViewById(R.id.cleaner_overlay).getVisibility());
    }

    /** An app installed while the home screen shows appears once its package is added. */
    @Test
    public void addedPackageReloadsTheApps() throws Exception {
        LauncherActivity launcher = start();
        // Notes is not installed yet, so there is no icon for it to begin with.
        assertNull(iconOf(launcher, "Notes"));

        // Installing alone does not change the home screen. The ACTION_PACKAGE_ADDED broadcast
        // with a package: URI makes the launcher reload, and settle lets that reload finish.
        install("Notes", "com.example.notes");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        settle();
        assertNotNull(iconOf(launcher, "Notes"));
    }

    /** The hide target shows only for items with a component that is not the launcher's. */
    @Test
    public void hideTargetRefusesItemsWithoutAHideableComponent() throws Exception {
        ComponentName mail = install("Mail", "com.example.mail");
        LauncherActivity launcher = start();
        HideDropTarget target = launcher.findViewById(R.id.hide_target);
        View bar = launcher.findViewById(R.id.hide_target_bar);

        // A PendingAddItemInfo with item type 5, 7 or 8 must leave the hide bar gone.
        for (int type : new int[]{5, 7, 8}) {
            ItemInfo widget = new PendingAddItemInfo();
            widget.itemType = type;
            target.onDragStart(launcher.getWorkspace(), widget, 0);
            assertEquals(View.GONE, bar.getVisibility());
        }
        // A shortcut that points at the launcher's own LauncherActivity keeps the bar gone, and
        // even a direct acceptDrop leaves the hidden-apps list empty.
        ShortcutInfo own = new ShortcutInfo();
        own.setActivity(launcher, new ComponentName(launcher, LauncherActivity.class), 0);
        target.onDragStart(launcher.getWorkspace(), own, 0);
        assertEquals(View.GONE, bar.getVisibility());
        DropTarget.DragObject d = new DropTarget.DragObject();
        d.dragInfo = own;
        target.acceptDrop(d);
        assertTrue(AppPref.get().getHiddenAppsList().isEmpty());

        // A shortcut to the installed Mail component is hideable, so the bar shows.
        ShortcutInfo shortcut = new ShortcutInfo();
        shortcut.setActivity(launcher, mail, 0);
        target.onDragStart(launcher.getWorkspace(), shortcut, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
