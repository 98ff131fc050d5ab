/*
 * Runs a create, confirm and verify passcode flow on top of the keypad, with a row of up to six
 * dots showing progress. init() inflates the layout and sizes the pad, and init(mode, number)
 * picks the mode, shows one dot per digit and installs the pad callback. That callback fills dots,
 * compares full entries and reports results to the single IPasscodeListener. A new passcode waits
 * in savedPassword until a matching second entry saves it through AppPref. The enable flag blocks
 * pad input while the slide and shake animations run, and the end of the slide-in or shake clears
 * the input and lifts the block.
 */
package indian.plusone.phone.launcher.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.UiUtils;

public class PasscodeLockLayout extends FrameLayout {
	/**
	 * Progress dots; only the first number of them are shown, one per digit.
	 */
	private static int[] padDotIds = { R.id.passcode_dot1, R.id.passcode_dot2, R.id.passcode_dot3, R.id.passcode_dot4, R.id.passcode_dot5, R.id.passcode_dot6 };
	/**
	 * First entry made in MODE_CREATE, compared with the entry made in MODE_CONFIRM.
	 */
	private String savedPassword = "";
	private MODE myMode = MODE.MODE_VERIFY;
	/**
	 * Read by the pad through isButtonEnable; false blocks digit and clear taps but not back.
	 */
	private boolean enable = true;
	private PasscodeLayout mPadLayout;
	private IPasscodeListener mListener;

	public PasscodeLockLayout(@NonNull Context context) {
		super(context);
		init();
	}

	public PasscodeLockLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PasscodeLockLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public PasscodeLockLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	private void init() {
		// Inflating with this as root but without attaching makes the inflater build FrameLayout
		// params, which the cast below relies on.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_passcodelock, this, false);
		FrameLayout.LayoutParams pr = (LayoutParams) v.getLayoutParams();

		pr.gravity = Gravity.BOTTOM;
		addView(v);
		mPadLayout = findViewById(R.id.passcode_layout);
		// This cast needs the pad's parent in the inflated layout to be a FrameLayout.
		FrameLayout.LayoutParams padr = (LayoutParams) mPadLayout.getLayoutParams();

		DisplayMetrics dis = getResources().getDisplayMetrics();
		int width = dis.widthPixels;
		int height = dis.heightPixels;
		int margin = (UiUtils.dp2px(30, dis) * 2);
		// Width is the display width less twice the 30 margin, floored at the 240 value: if dp2px
		// gives 90 and 720 for these, a 1080 px wide display gets max(900, 720) = 900, used for
		// both sides of the pad.
		int calcW = Math.max(width - margin, UiUtils.dp2px(240, dis));
		int calcH = Math.max(Math.max(height - margin, UiUtils.dp2px(320, dis)),  (int)(calcW * 1.3333334f));
		// the pad is kept square
		padr.width = calcW;
		padr.height = calcW;
		mPadLayout.setLayoutParams(padr);
		mPadLayout.requestLayout();

	}

	/**
	 * Sets both the gate read by the pad callback and the enabled state of the digit pads.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
		mPadLayout.setEnabled(enable);
	}

	public void init(MODE mode) {
		init(mode, AppPref.get().getRecoveryPasscodeDigit());
	}

	/**
	 * Does not call super, so only the digit pads change; the enable flag and this view's own
	 * enabled state stay as they are.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mPadLayout.setEnabled(enabled);
	}

	/**
	 * Must run before input matters, since it installs the pad callback. The stored passcode is
	 * read once and captured, so one saved later is compared only after init runs again; with none
	 * stored, every mode becomes MODE_CREATE.
	 */
	public void init(MODE mode, int number) {
		setNewMode(mode);
		final String mypassword = AppPref.get().getRecoveryPasscode();
		if (mypassword.isEmpty() && mode != MODE.MODE_CREATE) {
			setNewMode(MODE.MODE_CREATE);
		}
		// Example: number 4 shows the first four dots and hides the last two.
		for (int i = 0; i < padDotIds.length; i++) {
			if (i >= number) {
				findViewById(padDotIds[i]).setVisibility(GONE);
			} else {
				findViewById(padDotIds[i]).setVisibility(VISIBLE);
			}
		}
		mPadLayout.setPadButtonListener(new PasscodeLayout.IOnPadButtonClickListener() {
			@Override
			public void onPadInput(String input) {
				// Without a listener, input fills no dots and triggers no checks.
				if (mListener == null) {
					return;
				}
				onDotInput(input.length());
				// Checks run only when the entry reaches number digits; getMaxInputLimit keeps the
				// pad from going past that.
				if (number == input.length()) {
					if (myMode == MODE.MODE_CREATE) {
						// The first entry is kept, then the dot row slides out and back in, and
						// the slide-in clears the pad for the repeat.
						savedPassword = input;
						setNewMode(MODE.MODE_CONFIRM);
						animateToLeft();
					} else if (myMode == MODE.MODE_CONFIRM) {
						if (savedPassword.equals(input)) {
							// A match saves the passcode with its digit count and reports success
							// with MODE_CONFIRM.
							AppPref.get().setRecoveryPasscode(input, number);
							mListener.onPasscodeSuccess(myMode);

						} else {
							// A mismatch restarts creation with the same digit count; the
							// wrong-confirm text set next stays until the slide-in ends and
							// restores the mode title.
							switchToCreateMode(number);
							((TextView) findViewById(R.id.passcode_lock_title)).setText(R.string.pref_secure_passcode_title_confirm_wrong);
						}

					} else if (myMode == MODE.MODE_VERIFY) {
						// In verify mode with no stored passcode, a full entry has no effect.
						if (mypassword.isEmpty()) {
							return;
						}
						if (mypassword.equals(input)) {
							mListener.onPasscodeDot(myMode);
							mListener.onPasscodeSuccess(myMode);
						} else {
							((TextView) findViewById(R.id.passcode_lock_title)).setText(R.string.pref_secure_passcode_title_verify_wrong);
							// The shake that follows clears the input and the dots when it stops.
							mListener.onPasscodeWrong(myMode);
							shake();

						}
					}
				} else if (input.length() > 0) {
					// Partial entries report a dot; an empty input from clear or reset does not.
					mListener.onPasscodeDot(myMode);
				}
			}

			@Override
			public void onCancel() {
				onDotInput(0);
				if (mListener != null) {
					mListener.onPasscodeCancel();
				}
			}

			@Override
			public boolean isButtonEnable() {
				// Input is refused while enable is false or the mode is MODE_WAIT.
				return enable && myMode != MODE.MODE_WAIT;
			}

			@Override
			public int getMaxInputLimit() {
				return number;
			}
		});
	}

	public void setNewMode(MODE mode) {
		if (myMode != mode) {
			myMode = mode;
			// The title changes only when the mode changes and the title view exists.
			if (findViewById(R.id.passcode_lock_title) != null) {
				((TextView) findViewById(R.id.passcode_lock_title)).setText(mode.textId);
			}
		}
	}

	/**
	 * Clears the dots and slides the row in from one parent width to the right over 400 ms; at the
	 * end it restores the mode title, empties pad input silently and re-enables input.
	 */
	private void animateFromRight() {
		onDotInput(0);
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		animation.setDuration(400);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((TextView) findViewById(R.id.passcode_lock_title)).setText(myMode.textId);
				mPadLayout.reset(false);
				enable = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});
		findViewById(R.id.passcode_dot_parent).clearAnimation();
		findViewById(R.id.passcode_dot_parent).startAnimation(animation);
	}

	/**
	 * Blocks input, slides the dot row one parent width left over 400 ms and then chains
	 * animateFromRight, so input stays blocked for about 800 ms.
	 */
	private void animateToLeft() {
		enable = false;
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		animation.setDuration(400);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateFromRight();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		findViewById(R.id.passcode_dot_parent).clearAnimation();
		findViewById(R.id.passcode_dot_parent).startAnimation(animation);
	}

	private void shake() {
		enable = false;
		ObjectAnimator oa;
		// Shakes the row through shrinking offsets for 800 ms; both end and cancel restore the
		// title, clear input and dots and lift the block.
		oa = ObjectAnimator.ofFloat(findViewById(R.id.passcode_dot_parent), "translationX", 0, 30, -28, 25, -25, 15, -15, 6, -6, 0).setDuration(800);
		oa.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				((TextView) findViewById(R.id.passcode_lock_title)).setText(myMode.textId);
				mPadLayout.reset(false);
				onDotInput(0);
				enable = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				((TextView) findViewById(R.id.passcode_lock_title)).setText(myMode.textId);
				mPadLayout.reset(false);
				onDotInput(0);
				enable = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		oa.start();
	}

	/**
	 * Deselects dots at or past input and selects at most one new dot per call, which fits the pad
	 * reporting once per digit: going from 2 to 3 digits selects the third dot, and going to 0
	 * clears all of them.
	 */
	private void onDotInput(int input) {
		for (int i = 0; i < padDotIds.length; i++) {
			View child = findViewById(padDotIds[i]);
			if (!child.isSelected() && i < input) {
				// only the first newly filled dot is selected
				child.setSelected(true);
				return;
			} else if (child.isSelected() && i >= input) {
				child.setSelected(false);
				child.clearAnimation();
			}
		}
	}

	/**
	 * Empties pad input without a callback and clears the dots.
	 */
	private void close() {
		mPadLayout.pause();
		onDotInput(0);
	}

	/**
	 * Uses the stored digit count and plays the slide, which blocks input until it ends.
	 */
	public void switchToCreateMode() {
		init(MODE.MODE_CREATE);
		mPadLayout.reset(false);
		animateToLeft();
	}

	public void switchToCreateMode(int digits) {
		init(MODE.MODE_CREATE,digits);
		mPadLayout.reset(false);
		animateToLeft();
	}

	public void reloadLock(boolean isScramble) {
		mPadLayout.reLoad(isScramble);
	}

	public void setMessage(String m) {
		((TextView) findViewById(R.id.passcode_lock_title)).setText(m);
	}

	/**
	 * Any value other than VISIBLE also clears input and dots through close.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			mPadLayout.resume();
		} else {
			close();
		}
	}

	public MODE getMode() {
		return myMode;
	}

	public void setListener(IPasscodeListener listener) {
		mListener = listener;
	}

	public enum MODE {
		/**
		 * Each mode carries the title text shown while it is active.
		 */
		MODE_CREATE(R.string.pref_secure_passcode_title_create), MODE_CONFIRM(R.string.pref_secure_passcode_title_confirm), MODE_VERIFY(R.string.pref_secure_passcode_title_verify),MODE_WAIT(R.string.po_wait_sec);

		int textId;

		MODE(int textId) {
			this.textId = textId;
		}

	}

	/**
	 * onPasscodeSuccess gets the mode that succeeded; onPasscodeDot follows partial entries and a
	 * correct verify; onPasscodeWrong follows a failed verify.
	 */
	public interface IPasscodeListener {
		void onPasscodeSuccess(MODE mode);

		void onPasscodeCancel();

		void onPasscodeDot(MODE mode);

		void onPasscodeWrong(MODE mode);

	}
}
