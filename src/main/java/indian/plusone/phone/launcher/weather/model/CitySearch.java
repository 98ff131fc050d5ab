/*
 * Holds one city's name, country, country code and latitude/longitude, which are read and changed
 * through plain getters and setters. The empty constructor leaves every string null and both
 * coordinates at 0.0.
 */
package indian.plusone.phone.launcher.weather.model;

/**
 * A city from the city database: name, country (full name), country code and coordinates.
 */
public class CitySearch {

    private String mCityName;
    private String mCountry;
    private String mCountryCode;
    private double mLatitude;
    private double mLongitude;

    public CitySearch() {
    }

    /**
     * The full country name is not set here and stays null until setCountry is called; only the
     * code is filled in.
     */
    public CitySearch(String cityName, String countryCode, double latitude, double longitude) {
        mCityName = cityName;
        mCountryCode = countryCode;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
