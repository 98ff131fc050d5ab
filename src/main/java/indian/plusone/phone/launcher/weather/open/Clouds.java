/*
 * Gson model holding the cloud value read from a JSON object's "all" key; it stays null if that
 * key is absent.
 */
package indian.plusone.phone.launcher.weather.open;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Clouds {

    @SerializedName("all")
    @Expose
    private Double cloudiness;

    /**
     * @return Cloudiness
     */
    public Double getCloudiness() {
        return cloudiness;
    }
}
