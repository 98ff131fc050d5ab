package indian.plusone.phone.launcher.fastsearch.provider;

import indian.plusone.phone.launcher.LauncherActivity;

/**
 * What the result adapters and searchers report back to the search screen.
 */
public interface QueryInterface {
    void launchOccurred(int mode, Results.Result app);

    void resetTask();

    LauncherActivity getLauncher();

    void updateHistory(boolean mode);

    void itemSizeChanged(int size);
}
