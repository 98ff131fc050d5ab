package indian.plusone.phone.launcher.weather.open;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "rain" object; the whole object may be missing when there is no rain.
 */
public class Rain {

    /**
     * The JSON key "3h" is not a valid Java identifier, hence the mapping.
     */
    @SerializedName("3h")
    @Expose
    private Double last3hVolume;

    /**
     * @return Rainfall volume for the last 3 hours
     */
    public Double getLast3hVolume() {
        return last3hVolume;
    }

}
