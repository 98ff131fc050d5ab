/*
 * Lays out a 4-by-3 passcode keypad and turns taps on its pads into a growing digit string.
 * onLayout places visible children row by row into equal cells. load and reLoad bind ten digit
 * pads to the digits they enter and the images they show, and keep that mapping in randoms keyed
 * by view id. mPadButtonClickListener reads randoms on each tap, edits mInputPassword and reports
 * each change, and each back tap, to the single IOnPadButtonClickListener. That listener also
 * decides whether clear and digit taps are accepted and how long the input may grow, and nothing
 * happens on a tap until it is set.
 */
package indian.plusone.phone.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.core.view.ViewCompat;

import indian.plusone.phone.launcher.android.R;
import indian.plusone.phone.launcher.views.PassImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PasscodeLayout extends ViewGroup {
	private IOnPadButtonClickListener listener;
	private final int mRowCount = 4;
	private final int mColumnCount = 3;
	/**
	 * Index i holds the image for digit i; reLoad indexes it with the digit mapped to a pad.
	 */
	private static int[] pad_images = { R.drawable.ls_passcode_0, R.drawable.ls_passcode_1, R.drawable.ls_passcode_2, R.drawable.ls_passcode_3, R.drawable.ls_passcode_4, R.drawable.ls_passcode_5, R.drawable.ls_passcode_6, R.drawable.ls_passcode_7, R.drawable.ls_passcode_8, R.drawable.ls_passcode_9 };
	/**
	 * Index i is the pad that load binds to digit i; reLoad may bind it to another digit.
	 */
	private static int[] padIds = { indian.plusone.phone.launcher.R.id.passcode_btn0, indian.plusone.phone.launcher.R.id.passcode_btn1, indian.plusone.phone.launcher.R.id.passcode_btn2, indian.plusone.phone.launcher.R.id.passcode_btn3, indian.plusone.phone.launcher.R.id.passcode_btn4, indian.plusone.phone.launcher.R.id.passcode_btn5, indian.plusone.phone.launcher.R.id.passcode_btn6, indian.plusone.phone.launcher.R.id.passcode_btn7, indian.plusone.phone.launcher.R.id.passcode_btn8, indian.plusone.phone.launcher.R.id.passcode_btn9 };
	/**
	 * Maps each digit pad's view id to the digit it enters; a tapped view whose id is absent here
	 * is not treated as a digit.
	 */
	private SparseArrayCompat<Integer> randoms = new SparseArrayCompat<>(10);
	/**
	 * Digits entered so far; emptied by reset, pause and the back pad.
	 */
	private String mInputPassword = "";

	public PasscodeLayout(@NonNull Context context) {
		this(context, null);
	}

	public PasscodeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PasscodeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PasscodeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int paddingLeft = getPaddingLeft();
		final int paddingRight = getPaddingRight();
		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();
		final boolean isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
		final float width = r - l;
		final float height = b - t;
		// Cells split the padded area evenly and integer division drops any remainder, e.g. a 330
		// px width with 15 px padding on each side gives 300 / 3 = 100 px cells.
		int cellWidth = Math.round(width - paddingLeft - paddingRight) / mColumnCount;
		int cellHeight = Math.round(height - paddingTop - paddingBottom) / mRowCount;
		int cellXPos = 0;
		int cellYPos = 0;
		// Visible children fill cells in child order, left to right and then top to bottom; GONE
		// children take no cell.
		for (int iIndex = 0; iIndex < getChildCount(); iIndex++) {
			View pad = getChildAt(iIndex);
			if (pad.getVisibility() == View.GONE) {
				continue;
			}

			MarginLayoutParams lParams = (MarginLayoutParams) pad.getLayoutParams();

			int padTop = paddingTop + lParams.topMargin + (cellYPos * cellHeight);
			// The child is inset by its margins inside the cell: a 100 px cell with 5 px top and
			// bottom margins leaves 90 px.
			int padBottom = padTop + cellHeight - lParams.topMargin - lParams.bottomMargin;
			// In RTL the column is mirrored as 2 - column, so the first child of each row lands in
			// the right-hand cell.
			int padLeft = paddingLeft + lParams.leftMargin + ((isRtl ? 2 - cellXPos : cellXPos) * cellWidth);
			int padRight = padLeft + cellWidth - lParams.leftMargin - lParams.rightMargin;

			int measuredWidth = padRight - padLeft;
			int measuredHeight = padBottom - padTop;

			// Children get EXACTLY specs at the cell size only when their measured size does not
			// already match it.
			if (measuredWidth != pad.getMeasuredWidth() || measuredHeight != pad.getMeasuredHeight()) {
				pad.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
			}

			pad.layout(padLeft, padTop, padRight, padBottom);

			// A column overflow carries into the next row and rows wrap modulo 4, so after three
			// children the position is row 1, column 0, and a thirteenth visible child goes back
			// to row 0, column 0.
			cellXPos++;
			cellYPos = (cellYPos + (cellXPos / mColumnCount)) % mRowCount;
			cellXPos %= mColumnCount;
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// onLayout casts every child's params to MarginLayoutParams, so only those are accepted.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding waits for inflation because the pads are found by id among this view's
		// descendants.
		load();

	}

	/**
	 * Binds pad i to digit i and wires all ten digit pads plus clear and back to the shared click
	 * listener; each of these ids must resolve to a PassImageView under this view.
	 */
	private void load() {
		randoms.clear();
		for (int i = 0; i < padIds.length; i++) {
			PassImageView iv = findViewById(padIds[i]);
			iv.setImageResource(pad_images[i]);
			randoms.put(padIds[i], i); // value is the digit shown by the pad
			iv.setOnClickListener(mPadButtonClickListener);
		}
		((PassImageView) findViewById(indian.plusone.phone.launcher.R.id.passcode_btn_clear)).setOnClickListener(mPadButtonClickListener);
		((PassImageView) findViewById(indian.plusone.phone.launcher.R.id.passcode_btn_back)).setOnClickListener(mPadButtonClickListener);
	}

	/**
	 * The list 0..9 is shuffled only when isScramble is true, then handed out to padIds in order,
	 * so if it starts with 7, passcode_btn0 enters 7 and shows ls_passcode_7. Click listeners stay
	 * as load set them.
	 */
	void reLoad(boolean isScramble) {
		randoms.clear();
		List<Integer> rands = new ArrayList<>();
		for (int i = 0; i < padIds.length; i++) {
			rands.add(i);
		}
		if (isScramble) {
			Collections.shuffle(rands);
		}
		int index = 0;
		for (int i : rands) { // linear iterate
			randoms.put(padIds[index], i);
			index++;
		}

		for (int i = 0; i < padIds.length; i++) {
			PassImageView iv = findViewById(padIds[i]);
			iv.setImageResource(pad_images[randoms.get(padIds[i])]);
		}
		((PassImageView) findViewById(indian.plusone.phone.launcher.R.id.passcode_btn_clear)).setImageResource(R.drawable.ls_passcode_clear);
		((PassImageView) findViewById(indian.plusone.phone.launcher.R.id.passcode_btn_back)).setImageResource(R.drawable.ls_passcode_back);
	}

	/**
	 * With isNotify true a listener must already be set, and it receives the empty string.
	 */
	public void reset(boolean isNotify) {
		mInputPassword = "";
		if (isNotify) {
			listener.onPadInput(mInputPassword);
		}

	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// Only the ten digit pads change state; clear and back keep theirs.
		for (int i = 0; i < padIds.length; i++) {
			((PassImageView) findViewById(padIds[i])).setEnabled(enable);
		}
	}

	public void pause() {
		reset(false);
	}

	public void loadTheme() {
	}

	public void resume() {
	}

	private View.OnClickListener mPadButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a listener every tap, back included, is ignored.
			if (listener == null) {
				return;
			}
			if (v instanceof PassImageView) {
				if (v.getId() == indian.plusone.phone.launcher.R.id.passcode_btn_back) { // works even when buttons are disabled
					mInputPassword = "";
					listener.onCancel();

				}
				// Back also reaches this check, but its id matches neither clear nor a digit pad,
				// so nothing further happens for it.
				if (!listener.isButtonEnable())
					return;
				if (v.getId() == indian.plusone.phone.launcher.R.id.passcode_btn_clear) {
					int currentPasswordLength = mInputPassword.length();
					// Clear on empty input does nothing and sends no update.
					if (currentPasswordLength > 0) {
						mInputPassword = mInputPassword.substring(0, currentPasswordLength - 1);
						listener.onPadInput(mInputPassword);
					}
				} else {
					if (randoms.get(v.getId()) != null) {
						// Example: with a limit of 4 and input "123", a pad mapped to 8 makes
						// "1238" and reports it; further digit taps return here until clear or
						// reset shortens the input.
						if (mInputPassword.length() >= listener.getMaxInputLimit()) {
							// no entry over the limit is allowed
							return;
						}
						String val = "" + (randoms.get(v.getId()));
						mInputPassword = mInputPassword + val;
						listener.onPadInput(mInputPassword);
					}
				}
			}
		}

	};

	/**
	 * onPadInput receives the whole input after each change, onCancel follows a back tap,
	 * isButtonEnable gates clear and digit taps, and getMaxInputLimit caps the input length.
	 */
	public interface IOnPadButtonClickListener {

		void onPadInput(String number);

		void onCancel();

		boolean isButtonEnable();

		int getMaxInputLimit();
	}

	public void setPadButtonListener(IOnPadButtonClickListener listener) {
		this.listener = listener;
	}

}
