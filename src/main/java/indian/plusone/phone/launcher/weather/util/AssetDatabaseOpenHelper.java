/*
 * Finds cities by name in a bundled SQLite database and returns them as CitySearch objects, ranked
 * by how well each name matches. On first use, openDatabase unzips the database from the app's
 * assets into the app's database directory through copyDatabase and getFileFromZip. Later calls
 * reuse that file and open it read-only. searchCity runs a substring LIKE query, fills each
 * result's country code from the countries table, closes the cursor and database, and orders the
 * list with CityComparator. No connection is kept between calls.
 */
package indian.plusone.phone.launcher.weather.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import indian.plusone.phone.launcher.weather.model.CitySearch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetDatabaseOpenHelper {
    /**
     * Name of the unpacked file in the app's database directory; its presence there is what tells
     * openDatabase the copy is already made.
     */
    private static final String  DB_NAME="cities.db";
    /**
     * Asset name of the zipped database, looked up under the databases folder of the assets.
     */
    private static final String DB_ZIP_NAME = "citiesdb.db.zip";
    /**
     * Maps the country names stored in the cities table to three-letter codes. Keys must match the
     * stored text exactly, including case and accents. "Gambia" and "Gambia, The" give the same
     * code, so either spelling in the data resolves.
     */
    public static HashMap<String,String> countries = new HashMap<String,String>();
    static {
        countries.put("Afghanistan","AFG");
        countries.put("Albania","ALB");
        countries.put("Algeria","DZA");
        countries.put("Andorra","AND");
        countries.put("Angola","AGO");
        countries.put("Argentina","ARG");
        countries.put("Armenia","ARM");
        countries.put("Aruba","ABW");
        countries.put("Australia","AUS");
        countries.put("Austria","AUT");
        countries.put("Azerbaijan","AZE");
        countries.put("Bahamas","BHS");
        countries.put("Bahrain","BHR");
        countries.put("Bangladesh","BGD");
        countries.put("Barbados","BRB");
        countries.put("Belarus","BLR");
        countries.put("Belgium","BEL");
        countries.put("Belize","BLZ");
        countries.put("Benin","BEN");
        countries.put("Bermuda","BMU");
        countries.put("Bhutan","BTN");
        countries.put("Bolivia","BOL");
        countries.put("Bosnia and Herzegovina","BIH");
        countries.put("Botswana","BWA");
        countries.put("Bouvet Island","BVT");
        countries.put("Brazil","BRA");
        countries.put("Brunei","BRN");
        countries.put("Bulgaria","BGR");
        countries.put("Burkina Faso","BFA");
        countries.put("Burundi","BDI");
        countries.put("Cabo Verde","CPV");
        countries.put("Cambodia","KHM");
        countries.put("Cameroon","CMR");
        countries.put("Canada","CAN");
        countries.put("Cayman Islands","CYM");
        countries.put("Central African Republic","CAF");
        countries.put("Chad","TCD");
        countries.put("Chile","CHL");
        countries.put("China","CHN");
        countries.put("Christmas Island","CXR");
        countries.put("Colombia","COL");
        countries.put("Comoros","COM");
        countries.put("Cook Islands","COK");
        countries.put("Costa Rica","CRI");
        countries.put("Côte d'Ivoire","CIV");
        countries.put("Croatia","HRV");
        countries.put("Cuba","CUB");
        countries.put("Curaçao","CUW");
        countries.put("Cyprus","CYP");
        countries.put("Czechia","CZE");
        countries.put("Denmark","DNK");
        countries.put("Djibouti","DJI");
        countries.put("Dominica","DMA");
        countries.put("Ecuador","ECU");
        countries.put("Egypt","EGY");
        countries.put("El Salvador","SLV");
        countries.put("Equatorial Guinea","GNQ");
        countries.put("Eritrea","ERI");
        countries.put("Estonia","EST");
        countries.put("Eswatini","SWZ");
        countries.put("Ethiopia","ETH");
        countries.put("Faroe Islands","FRO");
        countries.put("Fiji","FJI");
        countries.put("Finland","FIN");
        countries.put("France","FRA");
        countries.put("Gabon","GAB");
        countries.put("Gambia","GMB");
        countries.put("Gambia, The","GMB");
        countries.put("Georgia","GEO");
        countries.put("Germany","DEU");
        countries.put("Ghana","GHA");
        countries.put("Gibraltar","GIB");
        countries.put("Greece","GRC");
        countries.put("Greenland","GRL");
        countries.put("Grenada","GRD");
        countries.put("Guadeloupe","GLP");
        countries.put("Guam","GUM");
        countries.put("Guatemala","GTM");
        countries.put("Guernsey","GGY");
        countries.put("Guinea","GIN");
        countries.put("Guinea-Bissau","GNB");
        countries.put("Guyana","GUY");
        countries.put("Haiti","HTI");
        countries.put("Holy See","VAT");
        countries.put("Honduras","HND");
        countries.put("Hong Kong","HKG");
        countries.put("Hungary","HUN");
        countries.put("Iceland","ISL");
        countries.put("India","IND");
        countries.put("Indonesia","IDN");
        countries.put("Iran","IRN");
        countries.put("Iraq","IRQ");
        countries.put("Ireland","IRL");
        countries.put("Isle of Man","IMN");
        countries.put("Israel","ISR");
        countries.put("Italy","ITA");
        countries.put("Jamaica","JAM");
        countries.put("Japan","JPN");
        countries.put("Jersey","JEY");
        countries.put("Jordan","JOR");
        countries.put("Kazakhstan","KAZ");
        countries.put("Kenya","KEN");
        countries.put("Kiribati","KIR");
        countries.put("Korea (Democratic People's Republic of)","PRK");
        countries.put("Korea, South","KOR");
        countries.put("Kuwait","KWT");
        countries.put("Kyrgyzstan","KGZ");
        countries.put("Latvia","LVA");
        countries.put("Lebanon","LBN");
        countries.put("Lesotho","LSO");
        countries.put("Liberia","LBR");
        countries.put("Libya","LBY");
        countries.put("Liechtenstein","LIE");
        countries.put("Lithuania","LTU");
        countries.put("Luxembourg","LUX");
        countries.put("Macao","MAC");
        countries.put("Macedonia","MKD");
        countries.put("Madagascar","MDG");
        countries.put("Malawi","MWI");
        countries.put("Malaysia","MYS");
        countries.put("Maldives","MDV");
        countries.put("Mali","MLI");
        countries.put("Malta","MLT");
        countries.put("Marshall Islands","MHL");
        countries.put("Martinique","MTQ");
        countries.put("Mauritania","MRT");
        countries.put("Mauritius","MUS");
        countries.put("Mayotte","MYT");
        countries.put("Mexico","MEX");
        countries.put("Micronesia","FSM");
        countries.put("Moldova","MDA");
        countries.put("Monaco","MCO");
        countries.put("Mongolia","MNG");
        countries.put("Montenegro","MNE");
        countries.put("Montserrat","MSR");
        countries.put("Morocco","MAR");
        countries.put("Mozambique","MOZ");
        countries.put("Myanmar","MMR");
        countries.put("Namibia","NAM");
        countries.put("Nauru","NRU");
        countries.put("Nepal","NPL");
        countries.put("Netherlands","NLD");
        countries.put("New Caledonia","NCL");
        countries.put("New Zealand","NZL");
        countries.put("Nicaragua","NIC");
        countries.put("Niger","NER");
        countries.put("Nigeria","NGA");
        countries.put("Niue","NIU");
        countries.put("Norfolk Island","NFK");
        countries.put("Northern Mariana Islands","MNP");
        countries.put("Norway","NOR");
        countries.put("Oman","OMN");
        countries.put("Pakistan","PAK");
        countries.put("Palau","PLW");
        countries.put("Palestine, State of","PSE");
        countries.put("Panama","PAN");
        countries.put("Papua New Guinea","PNG");
        countries.put("Paraguay","PRY");
        countries.put("Peru","PER");
        countries.put("Philippines","PHL");
        countries.put("Pitcairn","PCN");
        countries.put("Poland","POL");
        countries.put("Portugal","PRT");
        countries.put("Puerto Rico","PRI");
        countries.put("Qatar","QAT");
        countries.put("Réunion","REU");
        countries.put("Romania","ROU");
        countries.put("Russian Federation","RUS");
        countries.put("Rwanda","RWA");
        countries.put("Saint Kitts and Nevis","KNA");
        countries.put("Saint Lucia","LCA");
        countries.put("Samoa","WSM");
        countries.put("San Marino","SMR");
        countries.put("Sao Tome and Principe","STP");
        countries.put("Saudi Arabia","SAU");
        countries.put("Senegal","SEN");
        countries.put("Serbia","SRB");
        countries.put("Seychelles","SYC");
        countries.put("Sierra Leone","SLE");
        countries.put("Singapore","SGP");
        countries.put("Sint Maarten (Dutch part)","SXM");
        countries.put("Slovakia","SVK");
        countries.put("Slovenia","SVN");
        countries.put("Solomon Islands","SLB");
        countries.put("Somalia","SOM");
        countries.put("South Africa","ZAF");
        countries.put("South Sudan","SSD");
        countries.put("Spain","ESP");
        countries.put("Sri Lanka","LKA");
        countries.put("Sudan","SDN");
        countries.put("Suriname","SUR");
        countries.put("Svalbard and Jan Mayen","SJM");
        countries.put("Sweden","SWE");
        countries.put("Switzerland","CHE");
        countries.put("Syrian Arab Republic","SYR");
        countries.put("Taiwan","TWN");
        countries.put("Tajikistan","TJK");
        countries.put("Tanzania","TZA");
        countries.put("Thailand","THA");
        countries.put("Timor-Leste","TLS");
        countries.put("Togo","TGO");
        countries.put("Tokelau","TKL");
        countries.put("Tonga","TON");
        countries.put("Trinidad and Tobago","TTO");
        countries.put("Tunisia","TUN");
        countries.put("Turkey","TUR");
        countries.put("Turkmenistan","TKM");
        countries.put("Turks and Caicos Islands","TCA");
        countries.put("Tuvalu","TUV");
        countries.put("Uganda","UGA");
        countries.put("Ukraine","UKR");
        countries.put("United Arab Emirates","ARE");
        countries.put("United Kingdom","GBR");
        countries.put("United States","USA");
        countries.put("Uruguay","URY");
        countries.put("Uzbekistan","UZB");
        countries.put("Vanuatu","VUT");
        countries.put("Venezuela","VEN");
        countries.put("Vietnam","VNM");
        countries.put("Wallis and Futuna","WLF");
        countries.put("Western Sahara","ESH");
        countries.put("Yemen","YEM");
        countries.put("Zambia","ZMB");
        countries.put("Zimbabwe","ZWE");
    }
    /**
     * Returns every city whose name contains query, ranked by CityComparator, or an empty list
     * when nothing matches. An empty query becomes the pattern %%, which matches every row. Any %
     * or _ inside query also acts as a LIKE wildcard, since only the surrounding percent signs are
     * added.
     */
    public static List<CitySearch> searchCity(Context context,String query){
        List<CitySearch> allmatches = new ArrayList<>();

        SQLiteDatabase db = AssetDatabaseOpenHelper.openDatabase(context, DB_NAME, DB_ZIP_NAME);
        // The query is bound as a parameter, not joined into the SQL text. SQLite's LIKE ignores
        // case for ASCII letters by default, so "par" matches "Paris".
        Cursor cursor = db.rawQuery("SELECT * FROM cities WHERE city like ?", new String[]{"%"+query+"%"});
        if(cursor.getCount() > 0 && cursor.moveToFirst()){
            do {
                // A row that throws while being read or built is left out, and the loop moves on
                // to the next row.
                try {
                    // Columns are read by position from SELECT *, so this relies on the table
                    // holding country, city name, latitude and longitude in that order.
                    String country = cursor.getString(0);
                    String name = cursor.getString(1);
                    double lat = cursor.getDouble(2);
                    double lng = cursor.getDouble(3);
                    CitySearch citySearch = new CitySearch();
                    citySearch.setCityName(name);
                    citySearch.setCountry(country);
                    citySearch.setLatitude(lat);
                    citySearch.setLongitude(lng);
                    // Example: a row with country "India" gets code "IND"; a country absent from
                    // the map keeps its own text as the code.
                    if(countries.containsKey(country))
                        citySearch.setCountryCode(countries.get(country));
                    else
                        citySearch.setCountryCode(country);
                    allmatches.add(citySearch);
                }catch (Exception e){
                }
            }while (cursor.moveToNext());
        }
        // Both are closed before sorting, which works only on the copied objects and needs no
        // database access.
        cursor.close();
        db.close();
        // Zero or one match cannot change order, so the sort is skipped.
        if(allmatches.size()>1)
            Collections.sort(allmatches, new CityComparator(query));
        return allmatches;
    }
    /**
     * Returns a new read-only connection that the caller owns and must close, first unpacking
     * zipFileName from the assets if localFileName is not there yet. A failed copy surfaces as a
     * RuntimeException with the IOException as its cause.
     */
    public static SQLiteDatabase openDatabase(Context sourceContext, String localFileName,
                                              String zipFileName) {
        File localPath = sourceContext.getDatabasePath(localFileName);
        // copyDatabase renames into place only after a full copy, so an existing file is taken as
        // complete and is never refreshed from the asset.
        if (!localPath.exists()) {
            try {
                copyDatabase(sourceContext, localPath, zipFileName);
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }
        return SQLiteDatabase.openDatabase(localPath.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    // Returns the stream positioned at the first zip entry, or null if the archive is empty.
    public static ZipInputStream getFileFromZip(InputStream zipFileStream) throws IOException {
        ZipInputStream zis = new ZipInputStream(zipFileStream);
        ZipEntry ze;
        // The body returns on the first pass, so entries after the first in the archive are never
        // read.
        while ((ze = zis.getNextEntry()) != null) {
            return zis;
        }
        return null;
    }
    /**
     * The output is written to a temporary file that is renamed to the final path only once it is
     * complete, so a copy interrupted partway never passes the exists check.
     */
    private static void copyDatabase(Context context, File dbPath, String zipFileName) throws IOException {
        // The database directory may not exist yet, and FileOutputStream cannot create missing
        // parents, so it is made first.
        File dbDir = new File(dbPath.getParentFile().getAbsolutePath());
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }
        // For the name searchCity passes, this opens "databases/citiesdb.db.zip".
        InputStream inputStream = context.getAssets().open("databases/" + zipFileName);
        ZipInputStream zis = getFileFromZip(inputStream);
        // FileOutputStream truncates any temporary file left by an earlier failed attempt.
        File tmpPath = new File(dbPath.getPath() + ".tmp");
        OutputStream outputStream = new FileOutputStream(tmpPath);

        byte[] buffer = new byte[1024];
        int length;
        // ZipInputStream.read yields only the current entry's inflated bytes and -1 at its end, so
        // this copies exactly the first entry in chunks of up to 1024 bytes.
        while ((length = zis.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        // Flushed and closed before the rename so the file holds every byte when it takes the
        // final name.
        outputStream.flush();
        outputStream.close();
        zis.close();
        inputStream.close();
        // On failure the temporary file stays behind and the IOException reaches openDatabase,
        // which wraps it.
        if (!tmpPath.renameTo(dbPath)) {
            throw new IOException("Cannot rename " + tmpPath + " to " + dbPath);
        }
    }

    /**
     * Orders results by where query first appears in the name, then by name length, then by string
     * order. For query "par", "Paris" and "Parma" both match at 0 with length 5, so compareTo
     * decides and 'i' before 'm' puts "Paris" first; "Sparta" matches at 1 and follows both.
     */
    static class CityComparator implements Comparator<CitySearch>{
        /**
         * Must not be null, since compare lowercases it.
         */
        private String query;
        CityComparator(String query){
            this.query = query;
        }
        @Override
        public int compare(CitySearch o1, CitySearch o2) {
            String city1 = o1.getCityName();
            String city2 = o2.getCityName();
            // Compared without case, as SQL LIKE matched them.
            Integer city1loc = city1.toLowerCase().indexOf(query.toLowerCase());
            // If the lowercased name lacks the lowercased query, indexOf gives -1, which sorts
            // ahead of every real match.
            Integer city2loc = city2.toLowerCase().indexOf(query.toLowerCase());
            int res;
            // Both branches give the same ordering; Integer.compare serves API levels that provide
            // it and the boxed compareTo serves older ones.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                res = Integer.compare(city1loc, city2loc);
            } else {
                res = city1loc.compareTo(city2loc);
            }

            if(res==0){
                // At equal match positions the shorter name wins, so "Paris" (5) precedes
                // "Parisot" (7).
                Integer city1len = city1.length();
                Integer city2len = city2.length();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    res = Integer.compare(city1len, city2len);
                }else {
                    res=city1len.compareTo(city2len);
                }
                if(res==0){
                    // String.compareTo is case-sensitive over UTF-16 code units, giving a fixed
                    // order even for names that differ only in case.
                    res = city1.compareTo(city2);
                }
            }
            return res;
        }
    }
}
