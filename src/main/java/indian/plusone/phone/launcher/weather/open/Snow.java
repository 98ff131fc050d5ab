package indian.plusone.phone.launcher.weather.open;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "snow" object; may be absent along with its volume.
 */
public class Snow {

    @SerializedName("3h")
    @Expose
    private Double last3hVolume;

    /**
     * @return snow volume for the last 3 hours
     */
    public Double getLast3hVolume() {
        return last3hVolume;
    }

}
