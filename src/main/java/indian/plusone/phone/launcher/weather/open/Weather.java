package indian.plusone.phone.launcher.weather.open;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of the "weather" array.
 */
public class Weather {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("main")
    @Expose
    private String main;
    @SerializedName("icon")
    @Expose
    private String icon;

    /**
     * @return Weather condition id
     */
    public int getId() {
        return id;
    }

    /**
     * @return Group of weather parameters (Rain, Snow, Clouds ...)
     */
    public String getMain() {
        return main;
    }

    /**
     * @return Weather icon id, such as "10d"
     */
    public String getIcon() {
        return icon;
    }
}
