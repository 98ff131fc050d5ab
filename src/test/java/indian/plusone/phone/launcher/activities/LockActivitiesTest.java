/*
 * Tests the passcode and pattern lock activities and the settings screen's gate to the hidden
 * apps, all under Robolectric and through the UI. type presses keypad buttons, draw sends touch
 * events across the LockPatternView grid, and idle advances the main looper's clock so that
 * delayed clears and the ends of animations run. Each test starts from PrefStoresTest.resetStores.
 * Outcomes are read from AppPref, the screen titles, and the shadow activity's result code and
 * result intent. field reads private view state by reflection.
 */
package indian.plusone.phone.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.TextView;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.fragmentui.HiddenAppsFragment;
import indian.plusone.phone.launcher.lock.pattern.LockPatternView;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.LockPref;
import indian.plusone.phone.launcher.pref.PrefStoresTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockActivitiesTest {
    /**
     * Indexed by digit value: PAD[d] is the id of digit d's button, looked up as PAD[key - '0'].
     */
    private static final int[] PAD = {R.id.passcode_btn0, R.id.passcode_btn1, R.id.passcode_btn2, R.id.passcode_btn3,
            R.id.passcode_btn4, R.id.passcode_btn5, R.id.passcode_btn6, R.id.passcode_btn7, R.id.passcode_btn8, R.id.passcode_btn9};
    /** The L: along the top row, then down the right column (drawn through its corners only). */
    private static final String L_SHA1 = "ffec1e70d113b0b96c7e6cb2b33460e24407a96e";

    @Before
    public void setUp() throws Exception {
        // The tests here store passcodes, patterns and a lock mode, so each one begins from
        // resetStores.
        PrefStoresTest.resetStores();
    }

    private static void idle(long millis) {
        // idleFor moves the looper's clock forward by millis and runs every task due by then;
        // idle(0) runs only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start and resume; idle(0) then runs what the activity posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Types the digits ("C" is the clear key), then lets the slide or shake finish. */
    private static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // 'C' maps to the clear button and a digit to its PAD entry; the idle of 2000 ms after
            // all the presses lets a delayed title change or clear complete.
            activity.findViewById(key == 'C' ? R.id.passcode_btn_clear : PAD[key - '0']).performClick();
        }
        idle(2000);
    }

    private static String title(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags through the dots given as row, column pairs, then lifts the finger. */
    private static void draw(Activity activity, int... rowColumns) {
        LockPatternView view = activity.findViewById(R.id.pattern_view);
        // A cell is a third of the view's width, and each dot is touched at its cell's centre. For
        // example, a 300 px wide view gives 100 px cells, so row 0, column 2 is hit at x=250,
        // y=50. The positive check shows that layout has happened.
        float cell = view.getWidth() / 3f;
        assertTrue(cell > 0);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < rowColumns.length; i += 2) {
            float x = (rowColumns[i + 1] + 0.5f) * cell, y = (rowColumns[i] + 0.5f) * cell;
            // The first pair sends ACTION_DOWN and later pairs send ACTION_MOVE; ACTION_UP is sent
            // at the last pair's point, and every event carries the same time.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == rowColumns.length - 2)
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle(0);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Enter a code, confirm it; a mismatch asks again; the code is stored under its length. */
    @Test
    public void createPasscodeWithConfirmation() {
        // A plain intent with no stored passcode opens the activity in create mode.
        PasscodeLockActivity activity = start(PasscodeLockActivity.class, new Intent());
        assertEquals(text(R.string.pref_secure_passcode_title_create), activity.getTitle().toString());

        type(activity, "1234");
        assertEquals(text(R.string.pref_secure_passcode_title_confirm), title(activity, R.id.passcode_lock_title));
        // The four presses of 9 come without any idle, so the mismatch title is read before the 2
        // s delay brings back the create title.
        activity.findViewById(PAD[9]).performClick();
        activity.findViewById(PAD[9]).performClick();
        activity.findViewById(PAD[9]).performClick();
        activity.findViewById(PAD[9]).performClick();
        assertEquals(text(R.string.pref_secure_passcode_title_confirm_wrong), title(activity, R.id.passcode_lock_title));
        idle(2000);
        assertEquals(text(R.string.pref_secure_passcode_title_create), title(activity, R.id.passcode_lock_title));
        assertFalse(activity.isFinishing());

        type(activity, "5678");
        type(activity, "5678");
        // getRecoveryPasscode(4) reads the code stored for length 4.
        assertEquals("5678", AppPref.get().getRecoveryPasscode(4));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** The right code returns OK; a wrong one vibrates, shows the error and clears. */
    @Test
    public void unlockWithPasscode() {
        AppPref.get().setRecoveryPasscode("1234", 4);
        PasscodeLockActivity activity = start(PasscodeLockActivity.class, new Intent());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // Clicks without idling, so the error title and the vibration are checked before the
        // delayed clear runs.
        for (char key : "1111".toCharArray())
            activity.findViewById(PAD[key - '0']).performClick();
        assertEquals(text(R.string.pref_secure_passcode_title_verify_wrong), title(activity, R.id.passcode_lock_title));
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        // After 1 s the first dot is no longer selected and the verify title is back.
        idle(1000);
        assertFalse(activity.findViewById(R.id.passcode_dot1).isSelected());
        assertEquals(text(R.string.pref_secure_passcode_title_verify), title(activity, R.id.passcode_lock_title));
        assertFalse(activity.isFinishing());

        // the clear key takes back the last digit
        type(activity, "129C34");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** A change and the length choice: verify the old code, then create the new one. */
    @Test
    public void changePasscodeAfterVerifying() {
        AppPref.get().setRecoveryPasscode("1234", 4);
        // With verify_n_create set, the title reads change until the old code passes, then reads
        // create.
        PasscodeLockActivity change = start(PasscodeLockActivity.class, new Intent().putExtra("verify_n_create", true));
        assertEquals(text(R.string.pref_secure_passcode_title_change), change.getTitle().toString());
        type(change, "1234");
        assertEquals(text(R.string.pref_secure_passcode_title_create), change.getTitle().toString());
        type(change, "4321");
        type(change, "4321");
        // The no-argument getRecoveryPasscode returns the newly created 4321 here.
        assertEquals("4321", AppPref.get().getRecoveryPasscode());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // With length 6 the stored 4-digit code is verified first; then a 6-digit code is entered
        // twice, stored under length 6, and reported back in the result intent's length extra.
        PasscodeLockActivity longer = start(PasscodeLockActivity.class, new Intent().putExtra("length", 6));
        type(longer, "4321");
        type(longer, "654321");
        type(longer, "654321");
        assertEquals("654321", AppPref.get().getRecoveryPasscode(6));
        assertEquals(6, shadowOf(longer).getResultIntent().getIntExtra("length", 0));
    }

    /** At least 4 dots, drawn twice; a dot a straight line jumps over is taken too. */
    @Test
    public void createPatternStoresItsSha1() {
        PatternLockActivity activity = start(PatternLockActivity.class, new Intent());
        // Three diagonal dots fall short of the 4-dot minimum, so the connect-4-dots message
        // shows.
        draw(activity, 0, 0, 1, 1, 2, 2);
        assertEquals(activity.getString(R.string.pref_secure_pattern_apmsg_connect_4_dots, 4), title(activity, R.id.pattern_lock_title));
        idle(2000);

        // The line from 0,0 to 0,2 passes over 0,1 and the line from 0,2 to 2,2 passes over 1,2,
        // so these three touch points count as five dots.
        draw(activity, 0, 0, 0, 2, 2, 2);
        assertEquals(text(R.string.pref_secure_redraw_pattern_to_confirm), title(activity, R.id.pattern_lock_title));
        draw(activity, 0, 0, 0, 2, 2, 2);
        // The stored value equals L_SHA1.
        assertEquals(L_SHA1, AppPref.get().getRecoveryPattern());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** A wrong pattern shows as wrong and clears after 2 s; the right one unlocks. */
    @Test
    public void unlockWithPattern() throws Exception {
        AppPref.get().setRecoveryPattern(L_SHA1);
        PatternLockActivity activity = start(PatternLockActivity.class, new Intent());
        LockPatternView view = activity.findViewById(R.id.pattern_view);

        // These four dots do not match the stored pattern; the view switches to its Wrong display
        // mode and the title asks to try again.
        draw(activity, 0, 0, 1, 1, 2, 2, 2, 1);
        assertEquals(text(R.string.pref_secure_msg_try_again), title(activity, R.id.pattern_lock_title));
        assertEquals(LockPatternView.DisplayMode.Wrong, field(view, "mDisplayMode"));
        // 2100 ms is past the 2 s delay, so the drawn pattern has been cleared by then.
        idle(2100);
        assertTrue(((List<?>) field(view, "mPattern")).isEmpty());
        assertFalse(activity.isFinishing());

        draw(activity, 0, 0, 0, 2, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Without biometrics, the device credential (request 241) resets the lock. */
    @Test
    public void resetLockThroughDeviceCredential() {
        // A secure keyguard plus biometrics that cannot authenticate send the reset through the
        // device credential.
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(false);
        AppPref.get().setRecoveryPasscode("1234", 4);
        AppPref.get().setRecoveryPattern(L_SHA1);

        PasscodeLockActivity passcode = start(PasscodeLockActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(passcode);
        // A RoboMenu is built and prepared so the reset_lock item's visibility can be read.
        RoboMenu menu = new RoboMenu(passcode);
        passcode.onCreateOptionsMenu(menu);
        passcode.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.reset_lock).isVisible());
        shadow.clickMenuItem(R.id.reset_lock);
        ShadowActivity.IntentForResult credential = shadow.getNextStartedActivityForResult();
        assertEquals(241, credential.requestCode);
        // A RESULT_OK from the credential screen puts the passcode activity into create mode, and
        // two matching entries then store 2468.
        shadow.receiveResult(credential.intent, Activity.RESULT_OK, null);
        assertEquals(text(R.string.pref_secure_passcode_title_create), passcode.getTitle().toString());
        type(passcode, "2468");
        type(passcode, "2468");
        assertEquals("2468", AppPref.get().getRecoveryPasscode());

        PatternLockActivity pattern = start(PatternLockActivity.class, new Intent());
        shadow = shadowOf(pattern);
        // The pattern activity offers the same reset; once the credential succeeds it asks for a
        // new pattern, drawn twice here as 2,0 then 2,2 then 0,2.
        shadow.clickMenuItem(R.id.reset_lock);
        credential = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(credential.intent, Activity.RESULT_OK, null);
        assertEquals(text(R.string.pref_secure_create_an_unlock_pattern), pattern.getTitle().toString());
        draw(pattern, 2, 0, 2, 2, 0, 2);
        draw(pattern, 2, 0, 2, 2, 0, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());
    }

    /** The hidden-apps row shows the hidden apps only after the lock passes. */
    @Test
    public void hiddenAppsRowAsksForTheLockFirst() {
        AppPref.get().setRecoveryPasscode("1234", 4);
        // Lock mode 1 with a stored passcode makes the hidden-apps row start PasscodeLockActivity
        // for a result.
        LockPref.get().setLockMode(1);
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(settings);

        settings.findViewById(R.id.top_right).performClick();
        ShadowActivity.IntentForResult lock = shadow.getNextStartedActivityForResult();
        assertEquals(PasscodeLockActivity.class.getName(), lock.intent.getComponent().getClassName());
        // A cancelled lock result leaves the hidden-apps fragment unopened.
        shadow.receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        idle(0);
        assertNull(settings.getFragmentManager().findFragmentByTag("tag_hiddenapps"));

        settings.findViewById(R.id.top_right).performClick();
        lock = shadow.getNextStartedActivityForResult();
        // The passcode activity is started from the intent that settings sent, and its result code
        // is passed back to settings, so the fragment opens only after the right code.
        PasscodeLockActivity passcode = start(PasscodeLockActivity.class, lock.intent);
        type(passcode, "1234");
        shadow.receiveResult(lock.intent, shadowOf(passcode).getResultCode(), null);
        idle(0);
        assertNotNull((HiddenAppsFragment) settings.getFragmentManager().findFragmentByTag("tag_hiddenapps"));
    }
}
