/*
 * Holds the allowed weather unit names and a check that a value is one of them or null.
 */
package indian.plusone.phone.launcher.weather.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Unit {
    public static final String METRIC ="metric";
    public static final String IMPERIAL ="imperial";
    public static final String STANDARD ="";

    static boolean isValidUnit(@Units String unit) {
        return unit == null ||
                unit.equals(METRIC) ||
                unit.equals(IMPERIAL) ||
                unit.equals(STANDARD);
    }

    /**
     * Source retention only, so it marks parameters for tools and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Units {
    }
}
