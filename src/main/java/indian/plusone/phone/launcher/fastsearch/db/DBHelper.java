/*
 * Keeps the search history in an SQLite table where each pick is one row holding the query, the
 * picked record and the time. One lazily created helper, built on the application context, backs
 * all the static methods, which fetch the writable database on each call. Reads group the rows by
 * record and count them, so a record's count is how often it was picked, for one query or overall.
 */
package indian.plusone.phone.launcher.fastsearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import indian.plusone.phone.launcher.pref.SearchPref;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history: one row per pick, with the query it was picked for (null when none).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        // synchronized keeps two threads from creating two helpers, and the application context
        // keeps the static field from holding an Activity.
        if (instance == null) instance = new DBHelper(context.getApplicationContext());
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes _id grow with each insert, so MAX(_id) for a record marks its last
        // pick.
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT, record TEXT NOT NULL, timeStamp INTEGER)");
    }

    /**
     * At version 1 there is no older schema, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void insertHistory(Context context, String query, String record) {
        ContentValues values = new ContentValues();
        values.put("query", query);
        values.put("record", record);
        values.put("timeStamp", System.currentTimeMillis());
        getDatabase(context).insert("history", null, values);
    }

    /** Each record picked for this query, with its number of picks. */
    public static List<ValuedHistoryRecord> getPreviousResultsForQuery(Context context, String query) {
        return read(getDatabase(context).rawQuery(
                "SELECT record, COUNT(*) FROM history WHERE query = ? GROUP BY record", new String[]{query}));
    }

    /**
     * Up to limit distinct records, last picked first (or most picked first when the history order
     * is "frequency"); only apps' records unless allRecords.
     */
    public static List<ValuedHistoryRecord> getHistory(Context context, int limit, boolean allRecords) {
        // Example: with A picked 3 times and B 5 times, frequency order gives B then A; otherwise
        // whichever has the later row comes first.
        String order = "frequency".equals(SearchPref.get(context).searchHistoryOrder()) ? "COUNT(*) DESC, MAX(_id) DESC" : "MAX(_id) DESC";
        return read(getDatabase(context).rawQuery("SELECT record, COUNT(*) FROM history WHERE ? OR record LIKE 'app://%'"
                + " GROUP BY record ORDER BY " + order + " LIMIT ?", new String[]{allRecords ? "1" : "0", String.valueOf(limit)}));
    }

    public static int getHistoryLength(Context context) {
        return (int) DatabaseUtils.queryNumEntries(getDatabase(context), "history");
    }

    public static void clearHistory(Context context) {
        getDatabase(context).delete("history", null, null);
    }

    /**
     * Column 0 is the record and column 1 the count, matching both queries' SELECT list; the
     * cursor is closed even if reading throws.
     */
    private static List<ValuedHistoryRecord> read(Cursor cursor) {
        List<ValuedHistoryRecord> records = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ValuedHistoryRecord record = new ValuedHistoryRecord();
                record.record = cursor.getString(0);
                record.value = cursor.getInt(1);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
