/*
 * Shows a feed card with the current weather. onCreate wires the inflated views, the icon font,
 * the spinning reload button and a tap that opens WeatherActivity, then hides the card until bind
 * decides what to show. bind either shows cached weather when WeatherActivity has flagged a
 * change, or starts load when the card is hidden, flagged or ten minutes stale. load asks
 * WeatherApi for fresh data and falls back on error. It ends in setData or setError, which show
 * the card and clear running so the spinner stops.
 */
package indian.plusone.phone.launcher.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import indian.plusone.phone.launcher.weather.WeatherActivity;
import indian.plusone.phone.launcher.weather.model.WeatherResult;
import indian.plusone.phone.launcher.weather.search.Utils;
import indian.plusone.phone.launcher.weather.search.WeatherPreference;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

import java.util.Locale;

public class WeatherCard extends FrameLayout {

    /**
     * True while a load is in flight; the animation listener reads it on each repeat to decide
     * whether to stop the spinner.
     */
    private boolean running = false;
    /**
     * Wall-clock millis of the last weather result; 0 until the first one, so the ten-minute check
     * in bind treats the card as stale.
     */
    private long time = 0;
    private TextView mWeatherCondition, mWeatherTemp, mWeatherTime, mWeatherIconText;
    private ImageButton mButtonReload;
    private Animation rotation;

    public WeatherCard(Context context) {
        this(context, null);
    }

    public WeatherCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public WeatherCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        inflate(context, R.layout.layout_weather_card, this);
    }

    /**
     * Must run once after construction and before bind, because load, setData and setError use the
     * views and the rotation it assigns here.
     */
    public void onCreate(Context context) {
        mButtonReload = findViewById(R.id.btn_reload_weather);
        mWeatherIconText = findViewById(R.id.image_cloud);
        mWeatherTemp = findViewById(R.id.text_temp);
        mWeatherCondition = findViewById(R.id.text_condition);
        mWeatherTime = findViewById(R.id.text_updated);

        // loading weather custom font
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "font/weathericons-regular-webfont.ttf");
        mWeatherIconText.setTypeface(typeface);

        mButtonReload.setOnClickListener(view -> load(true));
        setClickable(true);
        setOnClickListener(view -> getContext().startActivity(new Intent(getContext(), WeatherActivity.class)));

        // One full turn around the button's own centre every 500 ms, repeating until cleared.
        rotation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(500);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setRepeatMode(Animation.RESTART);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Stopping only at a repeat boundary lets the icon finish its current turn and
                // come to rest upright, rather than freezing mid-spin.
                if (!running) {
                    mButtonReload.clearAnimation();
                }
            }
        });

        // Starting hidden makes the first bind with showCard true go straight to load through the
        // GONE check.
        setVisibility(GONE);
    }

    /**
     * Hides the card when showCard is false; otherwise it prefers cached weather after a change on
     * the weather screen, then falls back to a network load.
     */
    public void bind(boolean showCard) {
        if (!showCard) {
            setVisibility(GONE);
        } else if (WeatherActivity.isWeatherChanged && WeatherApi.loadCachedWeather(getContext(), new WeatherApi.WeatherListener() {
            // the weather screen's choice of city or unit, as it stored it
            @Override
            public void onResponse(WeatherResult result, WeatherApi.API api, boolean cached) {
                time = System.currentTimeMillis();
                setData(result, true);
            }

            @Override
            public void onError(String error) {
            }
        })) {
            // Returning here relies on the cached listener having already filled and shown the
            // card.
            return;
        } else {
            // Ten minutes is 600,000 ms. With the last result at 12:00, a bind at 12:09 skips the
            // reload unless the card is hidden or flagged, and a bind at 12:10 reloads.
            if (getVisibility() == GONE || WeatherActivity.isWeatherChanged ||
                    System.currentTimeMillis() - time >= 10 * 60 * 1000)
                load(WeatherActivity.isWeatherChanged);
        }
    }

    private void load(boolean isCityUpdated) {
        running = true;
        mButtonReload.startAnimation(rotation);
        WeatherApi.loadCurrentWeather(getContext(), WeatherApi.API.OPEN, false, isCityUpdated, new WeatherApi.WeatherListener() {
            @Override
            public void onResponse(WeatherResult result, WeatherApi.API api, boolean shouldRetry) {
                time = System.currentTimeMillis();
                // The stored last-update time is shown when the API reports shouldRetry and the
                // city is unchanged; a city update always shows the current time when online.
                setData(result, shouldRetry && !isCityUpdated);
            }

            @Override
            public void onError(String error) {
                WeatherApi.fallbackWeather(getContext(), new WeatherApi.WeatherListener() {
                    @Override
                    public void onResponse(WeatherResult result, WeatherApi.API api, boolean shouldRetry) {
                        time = System.currentTimeMillis();
                        // For fallback data the stored last-update time is shown unless the city
                        // was just updated.
                        setData(result, !isCityUpdated);
                    }

                    @Override
                    public void onError(String error) {
                        setError(error);
                    }
                });
            }
        });
    }

    /**
     * Shows the error text in the temperature slot with a fixed glyph from the weather icon font,
     * and clears running so the spinner stops.
     */
    private void setError(String error) {
        setVisibility(View.VISIBLE);
        mWeatherTime.setText("");
        mWeatherIconText.setText("\uf00d");
        mWeatherTemp.setText(error);
        mWeatherCondition.setText("Unknown");
        running = false;
    }

    private void setData(WeatherResult result, boolean shouldRetry) {
        setVisibility(View.VISIBLE);
        // The "updated" label uses the stored last-update time when the data may be old or the
        // device is offline, and the current time otherwise.
        String updateTimeString = (shouldRetry || !WeatherApi.isNetworkAvailable(getContext()))
                ? Utils.formatLastUpdateTime(getContext(), WeatherPreference.getLastUpdateTimeMillis(getContext()))
                : Utils.formatLastUpdateTime(getContext(), System.currentTimeMillis());
        mWeatherTime.setText(updateTimeString);
        mWeatherIconText.setText(result.getIdIconCode());

        boolean isMetric = WeatherPreference.getTemperatureUnit(getContext()).equals("metric");
        double temper = result.getTemp();

        // The result's temperature is read as Fahrenheit and converted only for the metric unit,
        // so 68 becomes (68−32)×5/9 = 20, and "%.0f" rounds it to a whole degree.
        float temperature = (float) (isMetric ? ((temper - 32) * 5 / 9) : temper);
        String temp = String.format(Locale.getDefault(), "%.0f", temperature);
        mWeatherTemp.setText(getResources().getString(indian.plusone.phone.launcher.weather.R.string.temperature_with_degree, temp) + (isMetric ? "C" : "F") +
                " in " + result.getCityName());

        mWeatherCondition.setText("" + result.getDescription());
        running = false;
    }
}
