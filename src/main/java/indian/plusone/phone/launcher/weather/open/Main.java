package indian.plusone.phone.launcher.weather.open;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "main" object; all fields are nullable.
 */
public class Main {

    /**
     * Boxed Doubles stay null for any key absent from the JSON, so callers must check before
     * unboxing.
     */
    @SerializedName("grnd_level")
    @Expose
    private Double groundLevelPressure;
    @SerializedName("humidity")
    @Expose
    private Double humidity;
    @SerializedName("pressure")
    @Expose
    private Double pressure;
    @SerializedName("sea_level")
    @Expose
    private Double seaLevelPressure;
    @SerializedName("temp")
    @Expose
    private Double temp;
    @SerializedName("temp_max")
    @Expose
    private Double tempMax;
    @SerializedName("temp_min")
    @Expose
    private Double tempMin;

    /**
     * @return Atmospheric pressure on the ground level
     */
    public Double getGroundLevelPressure() {
        return groundLevelPressure;
    }

    /**
     * @return Humidity
     */
    public Double getHumidity() {
        return humidity;
    }

    /**
     * @return Atmospheric pressure
     */
    public Double getPressure() {
        return pressure;
    }

    /**
     * @return Atmospheric pressure at sea level
     */
    public Double getSeaLevelPressure() {
        return seaLevelPressure;
    }

    /**
     * @return Temperature value
     */
    public Double getTemp() {
        return temp;
    }

    /**
     * @return Maximum temperature value
     */
    public Double getTempMax() {
        return tempMax;
    }

    /**
     * @return Minimum temperature value
     */
    public Double getTempMin() {
        return tempMin;

    }


}
