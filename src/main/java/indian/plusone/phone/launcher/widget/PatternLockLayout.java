/*
 * Shows a pattern grid under a title and runs a stage machine, either to record a new unlock
 * pattern (draw it, then draw it again to confirm) or to unlock by checking a drawn pattern
 * against a stored hash. LockPatternView reports each finished drawing to onPatternDetected. That
 * method checks the drawing by the current mStage and hands the next stage to updateStage, which
 * sets the title, turns input on or off, sets the display mode and may move straight on to a
 * further stage. Outcomes reach the caller through IOnPatternListener. A delayed runnable wipes a
 * rejected drawing after two seconds, and starting or clearing a drawing cancels it.
 */
package indian.plusone.phone.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.lock.pattern.LockPatternUtils;
import indian.plusone.phone.launcher.lock.pattern.LockPatternView;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.LockPref;

import java.util.ArrayList;
import java.util.List;

public class PatternLockLayout extends FrameLayout implements LockPatternView.OnPatternListener {
    /**
     * Time a rejected drawing stays on screen in Wrong mode before clearPatternRunnable wipes it.
     */
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;

    /**
     * Each stage pairs a title string resource with whether the grid accepts input; updateStage
     * applies both every time the stage changes.
     */
    public static enum Stage {

        /**
         * The initial stage: user must draw a pattern.
         */
        Draw(R.string.pref_secure_draw_an_unlock_pattern, true),

        /**
         * The pattern drawn is too short.
         */
        DrawTooShort(R.string.pref_secure_pattern_apmsg_connect_4_dots, true),

        /**
         * User has entered the pattern for the first time, asked to draw it
         * again.
         */
        DrawValid(R.string.pref_secure_pattern_recorded, false),

        /**
         * User must redraw the pattern to confirm it.
         */
        Confirm(R.string.pref_secure_redraw_pattern_to_confirm, true),

        /**
         * The pattern drawn is wrong, try again.
         */
        ConfirmWrong(R.string.pref_secure_msg_try_again, true),

        /**
         * The pattern drawn confirmed.
         */
        ConfirmCorrect(R.string.pref_secure_your_new_unlock_pattern, false),

        /**
         * User must draw the pattern to unlock the settings.
         */
        Unlock(R.string.pref_secure_draw_pattern_to_unlock, true),
        /**
         * The pattern drawn to unlock is wrong.
         */
        UnlockWrong(R.string.pref_secure_msg_try_again, false),
        /**
         * Waiting; pattern input is disabled.
         */
        Wait(R.string.po_wait_sec, false);

        /**
         * @param messageId      The message displayed at the top.
         * @param patternEnabled Whether the pattern widget is enabled.
         */
        Stage(int messageId, boolean patternEnabled) {
            this.messageId = messageId;
            this.patternEnabled = patternEnabled;
        }

        /**
         * For DrawTooShort this resource is a format string that updateStage fills with
         * mMinPatternSize; every other stage shows it as it is.
         */
        public final int messageId;
        public final boolean patternEnabled;
    }

    /**
     * onPatternSuccess gets ConfirmCorrect with the recorded pattern, or Unlock with the drawing
     * that matched; onPatternWrong gets Unlock, or Draw after a failed confirmation.
     */
    public interface IOnPatternListener {
        public void onPatternSuccess(Stage stage, List<LockPatternView.Cell> pattern);

        public void onPatternWrong(Stage stage);
    }

    /**
     * First valid drawing, kept as its own ArrayList copy. It is null until the Draw stage
     * succeeds, and Confirm compares new drawings against it.
     */
    private List<LockPatternView.Cell> mPattern;
    private Stage mStage = Stage.Draw;
    protected TextView mMessageText;
    protected LockPatternView mPatternView;
    /**
     * Set to 4 in initView. Drawings shorter than this are rejected while recording and are not
     * reported as wrong unlocks.
     */
    private int mMinPatternSize;

    /**
     * May be null, so every call through it is guarded.
     */
    private IOnPatternListener listener;

    public PatternLockLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PatternLockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PatternLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatternLockLayout(Context context) {
        super(context);
        init();
    }

    /**
     * The layout is inflated without attaching and then added, so the views that initView looks up
     * are already children. Every new instance starts in Draw.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.layout_patternview, this, false);
        addView(v);
        initView(Stage.Draw);
    }

    /**
     * Can be called again later with another stage, such as Unlock. The title set here is replaced
     * by updateStage at the end. The hidden-path preference is honoured only for Unlock, so a
     * pattern being recorded is always visible. Preview tools reach this method with Draw, so
     * LockPref is never read for stealth mode there.
     */
    public void initView(Stage stage) {
        mMinPatternSize = 4;
        mMessageText = (TextView) findViewById(R.id.pattern_lock_title);
        mPatternView = (LockPatternView) findViewById(R.id.pattern_view);

        mMessageText.setText(R.string.pref_secure_draw_pattern_to_unlock);
        if (stage == Stage.Unlock)
            mPatternView.setInStealthMode(LockPref.get().isPatternHidden());
        else
            mPatternView.setInStealthMode(false);
        if (!isInEditMode()) {
            mPatternView.setTactileFeedbackEnabled(LockPref.get().isVibrationEnabled());
        }
        mPatternView.setOnPatternListener(this);

        updateStage(stage);
    }

    /**
     * Unlike initView, this applies the hidden-path preference whatever the current stage is.
     */
    public void loadTheme() {
        mPatternView.setTactileFeedbackEnabled(LockPref.get().isVibrationEnabled());
        mPatternView.setInStealthMode(LockPref.get().isPatternHidden());
    }

    protected boolean isStealthModeEnabled() {
        return false;
    }

    protected void onCancel() {
    }

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    /**
     * Any pending clear is removed first, so at most one is queued and the two seconds count from
     * the latest failure.
     */
    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    /**
     * Cancelling the pending clear keeps a new stroke from being wiped partway through, and the
     * grid turns back from Wrong to Correct.
     */
    @Override
    public void onPatternStart() {
        removeClearPatternRunnable();
        mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // DrawValid, ConfirmCorrect, UnlockWrong and Wait drawings fall through to default and are
        // ignored.
        switch (mStage) {
            case Draw:
            case DrawTooShort:
                // Example: a drawing of 3 cells with the minimum at 4 goes to DrawTooShort and
                // leaves mPattern unchanged.
                if (pattern.size() < mMinPatternSize) {
                    updateStage(Stage.DrawTooShort);
                    return;
                }

                mPattern = new ArrayList<LockPatternView.Cell>(pattern);
                // DrawValid passes straight on to Confirm inside updateStage, so the grid is
                // cleared for the second drawing.
                updateStage(Stage.DrawValid);
                break;
            case Confirm:
            case ConfirmWrong:
                // List.equals needs the same length and the same cells in the same order, judged
                // by Cell's equals.
                if (pattern.equals(mPattern)) {
                    updateStage(Stage.ConfirmCorrect);
                } else {
                    updateStage(Stage.ConfirmWrong);
                }
                break;
            case Unlock:
                if (isPatternCorrect(pattern)) {
                    onSuccess(pattern);
                } else {
                    // Sets the title and Wrong mode and queues the clear. updateStage(UnlockWrong)
                    // then passes through to Unlock, which turns input back on and queues the
                    // clear again, replacing this one.
                    mMessageText.setText(R.string.pref_secure_msg_try_again);
                    mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    postClearPatternRunnable();
                    updateStage(Stage.UnlockWrong);
                    // A slip of fewer than 4 cells is rejected but not counted as a wrong attempt.
                    if (pattern.size() >= mMinPatternSize)
                        if (listener != null)
                            listener.onPatternWrong(Stage.Unlock);
                }
                break;
            default:
                break;
        }
    }

    protected boolean isPatternCorrect(List<LockPatternView.Cell> pattern) {
        // The drawing is hashed with patternToSha1 and compared with the stored recovery pattern,
        // so the plain pattern itself never needs to be stored.
        if (LockPatternUtils.patternToSha1(pattern).equals(AppPref.get().getRecoveryPattern()))
            return true;
        else return false;
    }

    /**
     * When called from onPatternDetected, mStage is Unlock here.
     */
    protected void onSuccess(List<LockPatternView.Cell> pattern) {
        if (listener != null) {
            listener.onPatternSuccess(mStage, pattern);
        }
    }

    protected void onForgotPassword() {
    }

    protected void onWrongPattern() {
        if (listener != null)
            listener.onPatternWrong(mStage);
    }

    /**
     * Clears the drawn pattern and resets the display mode.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        // Runs on the UI thread through mPatternView.postDelayed, CLEAR_PATTERN_DELAY_MILLI after
        // the latest failure, unless onPatternStart or onPatternCleared cancels it first.
        public void run() {
            mPatternView.clearPattern();
            mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }
    };

    /**
     * This text lasts only until the next updateStage rewrites the title.
     */
    public void setMessage(String mesg) {
        mMessageText.setText(mesg);
    }

    /**
     * Stages that only pass through call updateStage again from inside the switch. DrawValid moves
     * straight on to Confirm, ConfirmWrong falls back to Draw, and UnlockWrong returns to Unlock
     * (both keeping their "try again" message). So mStage after this call can differ from the
     * argument.
     */
    public void updateStage(Stage stage) {
        mStage = stage;
        if (mStage == Stage.DrawTooShort) {
            mMessageText.setText(getContext().getString(mStage.messageId, mMinPatternSize));
        } else {
            mMessageText.setText(mStage.messageId);
        }
        // Stages with patternEnabled false, such as ConfirmCorrect and Wait, leave the grid unable
        // to take input until another stage or setEnable turns it back on.
        mPatternView.setInputEnabled(mStage.patternEnabled);

        switch (mStage) {
            case Draw:
                // Clearing here means a restart after a failed confirmation begins from an empty
                // grid.
                mPatternView.clearPattern();
                break;
            case DrawTooShort:
                // Input stays enabled, so the user can redraw at once; starting the new stroke
                // cancels the queued clear.
                mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            case Confirm:
                // Removes the first drawing so that the confirmation starts on an empty grid.
                mPatternView.clearPattern();
                break;
            case ConfirmWrong:
                mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                // This resets the flow to Draw before the listener runs, so the listener receives
                // Stage.Draw, not ConfirmWrong. The user must then draw a new pattern from
                // scratch; the "try again" message stays until then.
                updateStage(Stage.Draw);
                mMessageText.setText(Stage.ConfirmWrong.messageId);
                if (listener != null) {
                    listener.onPatternWrong(mStage);
                }
                break;
            case DrawValid:
                updateStage(Stage.Confirm);
                break;
            case Unlock:
                break;
            case ConfirmCorrect:
                // mPattern is passed rather than the last drawing; the two are equal by this
                // point. Input is disabled in this stage.
                if (listener != null) {
                    listener.onPatternSuccess(mStage, mPattern);
                }
                break;
            case UnlockWrong:
                // Overall result: mStage is Unlock with input enabled, and the "try again" title
                // and red pattern stay until the queued clear runs.
                updateStage(Stage.Unlock);
                mMessageText.setText(Stage.UnlockWrong.messageId);
                postClearPatternRunnable();
                mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                break;
        }
    }

    public void setViewPager(ViewPager viewPager) {
        mPatternView.setViewPager(viewPager);
    }

    /**
     * updateStage resets this flag from the stage's patternEnabled value on the next change.
     */
    public void setEnable(boolean enable) {
        mPatternView.setInputEnabled(enable);
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setIOnPatternListener(IOnPatternListener listener) {
        this.listener = listener;
    }
}
