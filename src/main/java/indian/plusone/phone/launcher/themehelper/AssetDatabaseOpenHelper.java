package indian.plusone.phone.launcher.themehelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetDatabaseOpenHelper {

  private static final String DB_NAME = "apps_textual.db";

  /**
   * Get all applications present in the database.
   *
   * @param inputContext - Application Context
   * @return Returns map of category to package names
   */
  public static HashMap<String, List<String>> getAllApps(Context inputContext) {
    // Each row is filed under one category, so a package shows up in exactly one list even when
    // its row names several categories.
    HashMap<String, List<String>> applist = new HashMap<String, List<String>>();
    SQLiteDatabase database = openDatabase(inputContext);
    StringBuilder queryBuilder = new StringBuilder();
    queryBuilder.append("SELECT * from apps");
    Cursor cursor = database.rawQuery(queryBuilder.toString(), null);
    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
      int indexpackageName = cursor.getColumnIndex("package");
      int indexcategoryName = cursor.getColumnIndex("categories");
      do {
        String packageName = cursor.getString(indexpackageName);
        String categoryName = cursor.getString(indexcategoryName);
        // Example: "social,tools" goes under "social" if that key is already present, under
        // "tools" if only "tools" is present, and under "tools" if neither is, since the loop
        // leaves the last element.
        if (categoryName.contains(",")) {
          // prefer a category that is already known, otherwise the last one
          String[] categoryNameArray = categoryName.split(",");
          for (String category : categoryNameArray) {
            if (applist.containsKey(category)) {
              categoryName = category;
              break;
            }
            categoryName = category;
          }
        }
        // Each row builds a new list from the old one plus this package and puts it back, so
        // earlier list references are never changed.
        List<String> packageNamelist = new ArrayList<String>();
        if (applist.containsKey(categoryName)) {
          packageNamelist.addAll(applist.get(categoryName));
        }
        packageNamelist.add(packageName);
        applist.put(categoryName, packageNamelist);
      } while (cursor.moveToNext());
    }
    cursor.close();
    database.close();
    return applist;
  }

  /**
   * Opens the database, first copying it out of the bundled asset when no file is at the database
   * path yet; an existing file is never replaced. The copy goes to a temporary file that takes the
   * database's name only once complete. A copy failure is rethrown unchecked, so callers don't
   * need to handle IOException.
   */
  public static SQLiteDatabase openDatabase(Context context) {
    File sourceDb = context.getDatabasePath(DB_NAME);
    if (!sourceDb.exists()) { // check if database exists in database dir

      try {
        sourceDb.getParentFile().mkdirs();
        File tempDb = new File(sourceDb.getPath() + ".tmp");
        copyDatabase(context, tempDb);
        tempDb.renameTo(sourceDb);
      } catch (IOException e) {
        throw new RuntimeException("Error creating source database", e);
      }
    }
    return SQLiteDatabase.openDatabase(sourceDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
  }


  /**
   * Returns the stream already positioned at the first entry, so reads yield only that entry's
   * bytes; returns null for an archive with no entries.
   */
  public static ZipInputStream getFileFromZip(InputStream zipFileStream) throws IOException {
    ZipInputStream zis = new ZipInputStream(zipFileStream);
    ZipEntry ze = zis.getNextEntry();
    if (ze != null) {
      return zis;
    }
    return null;
  }


  /**
   * Only the first zip entry is written to the destination file. An empty archive makes
   * getFileFromZip return null, and reading from it then throws.
   */
  private static void copyDatabase(Context context, File destFile) throws IOException {
    String source_db = "databases/" + DB_NAME + ".zip";
    InputStream is = context.getAssets().open(source_db);
    OutputStream os = null;
    try {
      ZipInputStream zis = getFileFromZip(is);

      os = new FileOutputStream(destFile);
      byte[] buffer = new byte[1024];
      int length;
      // Stops on -1 at the end of the entry; a 0-length read also stops the loop.
      while ((length = zis.read(buffer)) > 0) {
        os.write(buffer, 0, length);
      }
      os.flush();
      zis.close();
    } finally {
      if (os != null) {
        os.close();
      }
      is.close();
    }
  }

}
