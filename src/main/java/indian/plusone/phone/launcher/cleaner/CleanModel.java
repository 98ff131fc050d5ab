package indian.plusone.phone.launcher.cleaner;

import android.graphics.drawable.Drawable;

/**
 * A running app the cleaner can stop: its package, icon and memory in MB.
 */
public class CleanModel {
    private final String packageName;
    private final Drawable drawable;
    private final int size;

    public CleanModel(String packageName, Drawable drawable, int size) {
        this.packageName = packageName;
        this.drawable = drawable;
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getSize() {
        return size;
    }
}
