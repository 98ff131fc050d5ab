/*
 * Builds a clock widget from a layout holding four digit switchers, a colon switcher, an AM/PM
 * label and a date label. The constructor reads the layout and animation ids from XML attributes,
 * gives every digit the same in and out animations, and shows every digit as 0. setCurrentTime
 * reads the 12/24-hour preference and the current time, then passes hour and minute to setTime.
 * setTime compares them with the cached last digits and sets text only on switchers whose digit
 * changed, so only those digits animate.
 */
package indian.plusone.phone.launcher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DigitalClockView extends RelativeLayout
{
	/**
	 * One switcher per digit: tens then units for the hour, and the same for the minute.
	 */
	private DigitalSwitcher mHour1, mHour2, mMin1, mMin2;
	private final DateFormat mDateTimeStampFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
	/**
	 * The digits currently shown, which setTime compares against; each is updated together with
	 * its switcher's text.
	 */
	private int lastHr1, lastHr2, lastMin1, lastMin2;
	private int mAnimIn;
	private int mAnimOut;

	private int layoutId;
	private TextView tvAm, tvDate;

	public DigitalClockView(Context context)
	{
		this(context, null);
	}

	public DigitalClockView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DigitalClockView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// With no XML attributes (the one-argument constructor passes null), every lookup below
		// falls back to its default id.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DigitalClockView);
		layoutId = a.getResourceId(R.styleable.DigitalClockView_digital_layout,
				R.layout.digital_clock_widget_);

		mAnimIn = a.getResourceId(R.styleable.DigitalClockView_anim_in, R.anim.digit_in);
		mAnimOut = a.getResourceId(R.styleable.DigitalClockView_anim_out, R.anim.digit_out);

		// Released once all three ids are read; the array must not be touched afterwards.
		a.recycle();
		// Adds the layout as children of this view, so every findViewById below must come after
		// it, and the layout must contain these ids.
		inflate(getContext(), layoutId, this);

		mHour1 = findViewById(R.id.digital_hour1);
		mHour2 = findViewById(R.id.digital_hour2);
		mMin1 = findViewById(R.id.digital_min1);
		mMin2 = findViewById(R.id.digital_min2);
		final DigitalSwitcher dot = findViewById(R.id.digital_dot);
		dot.setText(":");
		/*
		 * Lenovo S720 Hack: no switcher animations on this model
		 */
		if (!Build.MODEL.equalsIgnoreCase("Lenovo S720"))
		{
			// A missing attribute falls back to the digit_in and digit_out animations.
			final Animation inAnim = AnimationUtils.loadAnimation(getContext(), mAnimIn);
			final Animation outAnim = AnimationUtils.loadAnimation(getContext(), mAnimOut);
			// One Animation instance is shared by all four digits.
			mHour1.setInAnimation(inAnim);
			mHour2.setInAnimation(inAnim);
			mMin1.setInAnimation(inAnim);
			mMin2.setInAnimation(inAnim);
			mHour1.setOutAnimation(outAnim);
			mHour2.setOutAnimation(outAnim);
			mMin1.setOutAnimation(outAnim);
			mMin2.setOutAnimation(outAnim);
		}
		// Seeding with 0 means the first setTime redraws only the digits that differ from 0; for
		// 10:05 only the hour tens (1) and minute units (5) change.
		lastHr1 = lastHr2 = lastMin1 = lastMin2 = 0;
		mHour1.setText(String.valueOf(lastHr1));
		mHour2.setText(String.valueOf(lastHr2));
		mMin1.setText(String.valueOf(lastMin1));
		mMin2.setText(String.valueOf(lastMin2));
		tvAm = findViewById(R.id.am_view);
		tvDate = findViewById(R.id.date_view);
	}

	public void setCurrentTime()
	{
		final boolean is24 = AppPref.get().is24Time(getContext());
		final Calendar c = Calendar.getInstance();
		// HOUR gives 0-11 and HOUR_OF_DAY gives 0-23.
		int hour = c.get(is24 ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		// In 12-hour mode noon and midnight both come back as 0 and are shown as 12.
		if (hour == 0 && !is24) hour = 12;
		setTime(hour, c.get(Calendar.MINUTE));
		// INVISIBLE keeps the label's layout space, so the digits do not shift when the mode is
		// toggled.
		tvAm.setVisibility(is24 ? INVISIBLE : VISIBLE);
		if (!is24)
		{
			final int amPm = Calendar.getInstance().get(Calendar.AM_PM);
			tvAm.setText(amPm == Calendar.AM ? "AM" : "PM");
		}
		// The format was built with the device's default locale when this view was created.
		String dateTime =
				mDateTimeStampFormat.format(new Date(System.currentTimeMillis()));
		tvDate.setText(dateTime);

	}

	/**
	 * Expects hour and minute in 0-99 so each splits into exactly two digits, e.g. 7 becomes 0 and
	 * 7.
	 */
	public void setTime(int hour, int minute)
	{
		// Skips all hour work when the cached digits already spell this hour, e.g. 1*10+2 equals
		// 12.
		if (hour != (lastHr1 * 10 + lastHr2))
		{
			final int hr1 = hour / 10;
			final int hr2 = hour % 10;
			if (hr1 != lastHr1)
			{
				lastHr1 = hr1;
				mHour1.setText(String.valueOf(hr1));
			}
			if (hr2 != lastHr2)
			{
				lastHr2 = hr2;
				mHour2.setText(String.valueOf(hr2));
			}
		}
		if (minute != (lastMin1 * 10 + lastMin2))
		{
			final int min1 = minute / 10;
			final int min2 = minute % 10;
			if (min1 != lastMin1)
			{
				lastMin1 = min1;
				mMin1.setText(String.valueOf(min1));
			}
			if (min2 != lastMin2)
			{
				lastMin2 = min2;
				if (mMin2.getNextView() != null)
					mMin2.setText(String.valueOf(min2));
			}
		}
	}
}
