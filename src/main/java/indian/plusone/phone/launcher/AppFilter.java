package indian.plusone.phone.launcher;

import android.content.ComponentName;

/**
 * Decides which launchable apps the launcher shows.
 */
public abstract class AppFilter {
    public abstract boolean shouldShowApp(ComponentName app);
}
