/*
 * Supplies the digit views for the clock as a text switcher that acts as its own factory. The
 * constructor reads text size and shadow offsets from XML attributes before calling setFactory,
 * because setFactory makes the child views at once through makeView. Each child gets the theme's
 * clock colors and typeface in widget mode, or the fixed defaults otherwise.
 */
package indian.plusone.phone.launcher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.ThemePref;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.utils.TypefaceHelper;

public class DigitalSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory
{
	private int mShadowColor = Color.BLACK;
	private int mTextColor = Color.WHITE;
	private float mTextSize;
	private float mShadowDx;
	private float mShadowDy;
	private float mShadowRadius;
	/**
	 * Shared by every child this switcher makes; once set, later children reuse it unless widget
	 * mode replaces it.
	 */
	public Typeface mTypeface = null;
	private boolean isWidget = false;

	public DigitalSwitcher(Context context)
	{
		this(context, null);
	}

	public DigitalSwitcher(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DigitalSwitcher);
		// Widget mode is on unless the XML attribute turns it off.
		isWidget = a.getBoolean(R.styleable.DigitalSwitcher_is_widget, true);
		// Read as whole pixels with a 57 px fallback; makeView applies the value in pixel units.
		mTextSize = a.getDimensionPixelOffset(R.styleable.DigitalSwitcher_digital_size, 57);
		mShadowDx = a.getDimensionPixelOffset(R.styleable.DigitalSwitcher_digital_shadow_dx, 0);
		mShadowDy = a.getDimensionPixelOffset(R.styleable.DigitalSwitcher_digital_shadow_dy, 0);
		mShadowRadius = a.getDimensionPixelOffset(R.styleable.DigitalSwitcher_digital_shadow_radius, 0);
		a.recycle();
		// Must run last, because it calls makeView, which uses the fields read above.
		setFactory(this);
	}

	@Override
	public View makeView()
	{
		final TextView tView;

		tView = new TextView(getContext());

		// In the layout editor the theme lookups are skipped and a 0 is shown as sample text.
		if (!isInEditMode())
		{
			if (isWidget)
			{
				mTextColor = ThemePref.get(getContext()).getClockTimeColor();
				mShadowColor = ThemePref.get(getContext()).getClockTimeShadowColor();
				mTypeface = ThemeManager.get().getTheme().getWidgetTypeface();
			}

		} else
		{
			tView.setText("0");
		}

		// Falls back to a bundled font asset when neither the theme nor an earlier call supplied a
		// typeface.
		if (mTypeface == null)
			mTypeface = TypefaceHelper.get(getContext(), "font/helveticanue.ttf");
		tView.setTypeface(mTypeface);
		tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		tView.setTextColor(mTextColor);
		// A shadow is drawn only for a non-zero color; with the defaults the radius and offsets
		// are 0.
		if (mShadowColor != 0) tView.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);

		return tView;
	}
}
