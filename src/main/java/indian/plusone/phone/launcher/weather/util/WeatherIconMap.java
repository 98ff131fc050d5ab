/*
 * Looks up a display string for an integer weather condition code through three independent switch
 * tables with no shared state. getIconOpen takes the condition ids of the current-weather reply
 * and, for most groups, returns a different constant when isNight is set.
 * WeatherApi.getWeatherOpen calls it with the first weather entry's id and its own sunrise and
 * sunset test. getIconIDYahoo and getIconYahoo take a second code family and agree on most
 * entries; they differ only where getIconIDYahoo returns short plain-text tokens.
 */
package indian.plusone.phone.launcher.weather.util;

public class WeatherIconMap {
    /**
     * Each case group returns a night constant when isNight is true and a day constant otherwise.
     * Groups 531, 711, 731/761/762, 781/900, 902 to 905 and 957 return the same constant either
     * way. Example: id 800 gives its night constant after sunset and its day constant at noon.
     */
    public static String getIconOpen(int mId, boolean isNight) {
        switch (mId) {
            case 200:
            case 201:
            case 202:
            case 230:
            case 231:
            case 232:
                return isNight ? "\uf02d" : "\uf010";
            case 210:
            case 211:
            case 212:
            case 221:
                return isNight ? "\uf025" : "\uf005";
            case 300:
            case 301:
            case 321:
            case 500:
                return isNight ? "\uf02b" : "\uf00b";
            case 302:
            case 311:
            case 312:
            case 314:
            case 501:
            case 502:
            case 503:
            case 504:
                return isNight ? "\uf028" : "\uf008";
            case 310:
            case 511:
            case 611:
            case 612:
            case 615:
            case 616:
            case 620:
                return isNight ? "\uf026" : "\uf006";
            case 313:
            case 520:
            case 521:
            case 522:
            case 701:
                return isNight ? "\uf029" : "\uf009";
            // No night variant: the same constant is returned whatever isNight is.
            case 531:
                return "\uf00e";
            case 600:
            case 601:
            case 621:
            case 622:
                return isNight ? "\uf02a" : "\uf00a";
            case 711:
                return "\uf062";
            case 731:
            case 761:
            case 762:
                return "\uf063";
            case 741:
                return isNight ? "\uf04a" : "\uf003";
            case 771:
            case 801:
            case 802:
            case 803:
                return isNight ? "\uf022" : "\uf000";
            case 781:
            case 900:
                return "\uf056";
            case 800:
                return isNight ? "\uf02e" : "\uf00d";
            case 804:
                return isNight ? "\uf086" : "\uf002";
            case 902:
                return "\uf073";
            case 903:
                return "\uf076";
            case 904:
                return "\uf072";
            case 905:
                return "\uf021";
            case 906:
                return isNight ? "\uf024" : "\uf004";
            case 957:
                return "\uf050";
            // Unknown ids ignore isNight and reuse the day constant of 800, so an id such as 999
            // shows that constant even at night.
            default:
                return "\uf00d";
        }
    }

    /**
     * Returns plain-text tokens for 0 to 4, 37 to 39, 45, 47 and unknown codes, and the same
     * one-character constants as getIconYahoo for every other listed code. 3200 sits early in the
     * switch but is a separate case, so its position changes nothing.
     */
    public static String getIconIDYahoo(int code) {

        switch (code) {
            case 0:
                return "50";
            case 3200:
                return "\uF077";
            case 1:
                return "11";
            case 2:
                return "9d";
            case 3:
            case 4:
                return "11";
            case 5:
            case 6:
            case 7:
            case 18:
                return "\uF017";
            case 8:
            case 10:
                return "\uF015";
            case 9:
            case 11:
            case 12:
                return "\uF01A";
            case 13:
                return "\uF01B";
            case 14:
                return "\uF00A";
            case 15:
                return "\uF064";
            case 16:
                return "\uF01B";
            case 17:
                return "\uF015";
            case 19:
                return "\uF063";
            case 20:
                return "\uF014";
            case 21:
                return "\uF021";
            case 22:
                return "\uF062";
            case 23:
            case 24:
                return "\uF050";
            case 25:
                return "\uF076";
            case 26:
                return "\uF013";
            case 27:
            case 29:
                return "\uF031";
            case 28:
            case 30:
                return "\uF002";
            case 31:
                return "\uF02E";
            case 32:
                return "\uF00D";
            case 33:
                return "\uF083";
            case 34:
                return "\uF00C";
            case 35:
                return "\uF017";
            case 36:
                return "\uF072";
            case 37:
            case 38:
            case 39:
                return "11";
            case 40:
                return "\uF01A";
            case 41:
                return "\uF064";
            case 42:
                return "\uF01B";
            case 43:
                return "\uF064";
            case 44:
                return "\uF00C";
            case 45:
            case 47:
                return "11";
            case 46:
                return "\uF01B";
            // Codes outside the listed set get the text token 01d, while 32 returns a
            // one-character constant. Here the default and 32 therefore differ, unlike in
            // getIconYahoo.
            default:
                return "01d";
        }
    }


    /**
     * Same table as getIconIDYahoo except that every entry is a one-character constant. Codes 1,
     * 37 to 39, 45 and 47 share one constant, and the default equals the entry for 32.
     */
    public static String getIconYahoo(int code) {

        switch (code) {
            case 0:
                return "\uF056";
            case 1:
                return "\uF00E";
            case 2:
                return "\uF073";
            case 3:
            case 4:
                return "\uF01E";
            case 5:
            case 6:
            case 7:
            case 18:
                return "\uF017";
            case 8:
            case 10:
                return "\uF015";
            case 9:
            case 11:
            case 12:
                return "\uF01A";
            case 13:
                return "\uF01B";
            case 14:
                return "\uF00A";
            case 15:
                return "\uF064";
            case 16:
                return "\uF01B";
            case 17:
                return "\uF015";
            case 19:
                return "\uF063";
            case 20:
                return "\uF014";
            case 21:
                return "\uF021";
            case 22:
                return "\uF062";
            case 23:
            case 24:
                return "\uF050";
            case 25:
                return "\uF076";
            case 26:
                return "\uF013";
            case 27:
            case 29:
                return "\uF031";
            case 28:
            case 30:
                return "\uF002";
            case 31:
                return "\uF02E";
            case 32:
                return "\uF00D";
            case 33:
                return "\uF083";
            case 34:
                return "\uF00C";
            case 35:
                return "\uF017";
            case 36:
                return "\uF072";
            case 37:
            case 38:
            case 39:
                return "\uF00E";
            case 40:
                return "\uF01A";
            case 41:
                return "\uF064";
            case 42:
                return "\uF01B";
            case 43:
                return "\uF064";
            case 44:
                return "\uF00C";
            case 45:
            case 47:
                return "\uF00E";
            case 46:
                return "\uF01B";
            // 3200 is matched explicitly, so it gets its own constant instead of the default.
            case 3200:
                return "\uF077";
            default:
                return "\uF00D";
        }
    }
}
