package indian.plusone.phone.launcher.weather.open;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of an OpenWeatherMap "current weather" reply.
 */
public class CurrentWeather {

    @SerializedName("coord")
    @Expose
    private Coord coordinates;
    @SerializedName("weather")
    @Expose
    private List<Weather> weather;
    @SerializedName("main")
    @Expose
    private Main main;
    @SerializedName("wind")
    @Expose
    private Wind windInfo;
    @SerializedName("clouds")
    @Expose
    private Clouds cloudsInfo;
    @SerializedName("sys")
    @Expose
    private Sys sys;
    @SerializedName("name")
    @Expose
    private String cityName;

    /**
     * @return Coordinates of the place
     */
    public Coord getCoordinates() {
        return coordinates;
    }

    /**
     * @return Weather conditions, the first is the primary one
     */
    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public Wind getWindInfo() {
        return windInfo;
    }

    public Clouds getCloudsInfo() {
        return cloudsInfo;
    }

    public Sys getSys() {
        return sys;
    }

    /**
     * @return City name
     */
    public String getCityName() {
        return cityName;
    }
}
