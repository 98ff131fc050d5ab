/*
 * Gson model for wind data, where "deg" fills degree and "speed" fills speed; each getter returns
 * null when its key was missing from the parsed JSON.
 */
package indian.plusone.phone.launcher.weather.open;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wind {

    @SerializedName("deg")
    @Expose
    private Double degree;
    @SerializedName("speed")
    @Expose
    private Double speed;

    /**
     * @return Wind direction in degrees
     */
    public Double getDegree() {
        return degree;
    }

    /**
     * @return Wind speed
     */
    public Double getSpeed() {
        return speed;
    }
}
