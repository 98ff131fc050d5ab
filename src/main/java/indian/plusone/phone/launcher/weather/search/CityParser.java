/*
 * City search entry point that passes the context and query text straight to
 * AssetDatabaseOpenHelper.searchCity and returns that list unchanged.
 */
package indian.plusone.phone.launcher.weather.search;

import android.content.Context;

import indian.plusone.phone.launcher.weather.model.CitySearch;
import indian.plusone.phone.launcher.weather.util.AssetDatabaseOpenHelper;

import java.util.List;

public class CityParser {

    public static List<CitySearch> getCity(Context context, String string) {

        return AssetDatabaseOpenHelper.searchCity(context, string);

    }

}
