/*
 * Gives a random id that is kept in an "INSTALLATION" file in the app's files directory. If the
 * file is missing, a UUID string is written there first, then read back, and the result is held in
 * a static field for the rest of the process. The method is synchronized, so concurrent first
 * calls in one process cannot both create the file.
 */
package indian.plusone.phone.launcher.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * A random id made once per installation and kept in the app's files.
 */
public class Installation {

    /**
     * Holds the cached id; it stays null until id() first succeeds or falls back.
     */
    private static String sID = null;

    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                // The file is written only when it is absent, so later processes read back the
                // same UUID.
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                FileInputStream in = new FileInputStream(installation);
                // The buffer is sized from the file length, so a 36-character UUID string gives 36
                // bytes. Math.max stops a -1 from read from becoming a negative length.
                byte[] bytes = new byte[(int) installation.length()];
                int read = in.read(bytes);
                in.close();
                sID = new String(bytes, 0, Math.max(read, 0), "UTF-8");
            } catch (Exception e) {
                // Unreadable storage: an id for this process only.
                sID = UUID.randomUUID().toString();
            }
        }
        return sID;
    }
}
