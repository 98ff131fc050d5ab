/*
 * Mutable holder for one weather reading, filled through setters and read through getters. The
 * getters for city, description, icon id and icon code turn null into an empty string. Country
 * code, latitude, longitude and the API are returned as stored, so they can be null. Sunrise and
 * sunset each have two setters: one formats a Unix time through Utils with a context, the other
 * stores a ready string, and the later call wins.
 */
package indian.plusone.phone.launcher.weather.model;

import android.content.Context;

import indian.plusone.phone.launcher.weather.search.Utils;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

/**
 * The object that contains the weather information.
 * @see WeatherApi
 */
public class WeatherResult {

    private WeatherApi.API api;
    private double mTemp;
    private double mPressure;
    private double mHumidity;
    private String mCityName;
    private String mIdIcon;
    private String mIdIconCode;
    private double mSpeed;
    private double mDirection;
    private String mLatitude;
    private String mLongitude;
    /**
     * These text fields start empty and mClouds at 0.0; numeric fields that are never set read as
     * 0.0 too.
     */
    private String mCountryCode = "";
    private String mDescription = "";
    private double mClouds = 0.0;
    private String mSunrise = "";
    private String mSunset = "";

    /**
     * Stores the string produced by Utils.unixTimeToFormatTime for this context, replacing any
     * earlier sunrise.
     */
    public void setSunrise(Context context, long unixTime) {
        this.mSunrise = Utils.unixTimeToFormatTime(context, unixTime);
    }

    public void setSunset(Context context, long unixTime) {
        this.mSunset = Utils.unixTimeToFormatTime(context, unixTime);
    }

    /**
     * Return the {@code WeatherApi.API} used to get information.
     * @return {@code WeatherApi.API}
     */
    public WeatherApi.API getApi() {
        return api;
    }

    public String getCityName() {
        return mCityName == null ? "" : mCityName;
    }

    public double getClouds() {
        return mClouds;
    }

    /**
     * Unlike getCityName, returns null if setCountryCode(null) was called.
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    public String getDescription() {
        return mDescription == null ? "" : mDescription;
    }

    public double getDirection() {
        return mDirection;
    }

    public double getHumidity() {
        return mHumidity;
    }

    public String getIdIcon() {
        return mIdIcon == null ? "" : mIdIcon;
    }

    /**
     * Null until setLatitude is called, since no default is set.
     */
    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public double getPressure() {
        return mPressure;
    }

    public double getSpeed() {
        return mSpeed;
    }

    /**
     * Empty string until one of the sunrise setters runs.
     */
    public String getSunrise() {
        return mSunrise;
    }

    public String getSunset() {
        return mSunset;
    }

    public double getTemp() {
        return mTemp;
    }

    public String getIdIconCode() {
        return mIdIconCode == null ? "" : mIdIconCode;
    }

    /**
     * The API that produced this reading; getApi returns null until this is called.
     */
    public void setApi(WeatherApi.API api) {
        this.api = api;
    }

    public void setCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public void setClouds(double mClouds) {
        this.mClouds = mClouds;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    /**
     * Accepts null; getDescription still reports it as an empty string.
     */
    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setDirection(double mDirection) {
        this.mDirection = mDirection;
    }

    public void setHumidity(double mHumidity) {
        this.mHumidity = mHumidity;
    }

    public void setIdIcon(String mIdIcon) {
        this.mIdIcon = mIdIcon;
    }

    public void setLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setPressure(double mPressure) {
        this.mPressure = mPressure;
    }

    public void setSpeed(double mSpeed) {
        this.mSpeed = mSpeed;
    }

    /**
     * Stores the text unformatted, replacing any value set by the Unix-time overload.
     */
    public void setSunrise(String mSunrise) {
        this.mSunrise = mSunrise;
    }

    public void setSunset(String mSunset) {
        this.mSunset = mSunset;
    }

    public void setTemp(double mTemp) {
        this.mTemp = mTemp;
    }

    public void setIdIconCode(String mIdIconCode) {
        this.mIdIconCode = mIdIconCode;
    }


}
