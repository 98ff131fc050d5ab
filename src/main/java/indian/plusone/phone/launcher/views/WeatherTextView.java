/*
 * Text view that always draws with a bundled weather-icon font. Each constructor sets the font, so
 * views made in code and from XML both get it.
 */
package indian.plusone.phone.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import indian.plusone.phone.launcher.utils.TypefaceHelper;

public class WeatherTextView extends TextView
{
	public WeatherTextView(Context context)
	{
		super(context);

		setTypeface(TypefaceHelper.get(context, "font/weathericons-regular-webfont.ttf"));
	}

	public WeatherTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setTypeface(TypefaceHelper.get(context, "font/weathericons-regular-webfont.ttf"));
	}

	public WeatherTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setTypeface(TypefaceHelper.get(context, "font/weathericons-regular-webfont.ttf"));
	}

}
