/*
 * Reports total and available memory in whole MB, lists the running apps other than this one and
 * system apps with their summed memory, and stops their background processes on request. Memory
 * figures come from ActivityManager.getMemoryInfo and fall back to parsing /proc/meminfo when a
 * figure is zero or less. getAllRunningProcess returns CleanModel objects that clean later takes
 * back, using only their package names.
 */
package indian.plusone.phone.launcher.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Memory figures and the running apps for the RAM cleaner, and the clean itself
 * (ActivityManager.killBackgroundProcesses, KILL_BACKGROUND_PROCESSES).
 */
public class PackageHelper {
    private final Context context;
    private final ActivityManager activityManager;

    public PackageHelper(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info;
    }

    /** From ActivityManager, else /proc/meminfo's MemTotal; at least 1. */
    public int getTotalMemoryInMB() {
        long total = memoryInfo().totalMem;
        if (total <= 0) total = readMemInfo("MemTotal:");
        // Integer division truncates to whole MB, and the floor of 1 means a failed read of 0
        // bytes from both sources still returns 1, not 0.
        return (int) Math.max(1, total / (1024 * 1024));
    }

    /** From ActivityManager, else /proc/meminfo's MemAvailable. */
    public int getAvailableMemoryInMB() {
        long available = memoryInfo().availMem;
        if (available <= 0) available = readMemInfo("MemAvailable:");
        // Unlike the total, this can return 0 when both sources fail, since readMemInfo gives 0 on
        // any error or missing key.
        return (int) (available / (1024 * 1024));
    }

    private static long readMemInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Strips every non-digit from the line, so "MemTotal:  3901234 kB" yields 3901234,
                // then multiplies by 1024 to turn kB into bytes like the ActivityManager figures.
                if (line.startsWith(key)) return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
            }
        } catch (Exception ignored) {
        }
        // Reached when the file can't be read, the key is absent or the number fails to parse;
        // both callers treat 0 as no figure.
        return 0;
    }

    /**
     * The apps of the running processes, less this one and system apps, with their memory. Since
     * Android 7.1 the system lists only this app's own processes, so the list is then empty.
     */
    public List<CleanModel> getAllRunningProcess() {
        PackageManager pm = context.getPackageManager();
        // A LinkedHashMap keeps packages in the order first seen, which becomes the order of the
        // returned list.
        Map<String, Integer> sizes = new LinkedHashMap<>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) return new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process whose memory query fails still counts, with 0 MB.
            int mb = 0;
            try {
                Debug.MemoryInfo[] memory = activityManager.getProcessMemoryInfo(new int[]{process.pid});
                // Total PSS comes in kB, so dividing by 1024 gives whole MB, e.g. 51200 kB becomes
                // 50.
                mb = memory[0].getTotalPss() / 1024;
            } catch (Exception ignored) {
            }
            if (process.pkgList == null) continue;
            // A process may host several packages and a package may run in several processes: each
            // listed package gets the process's full PSS added, so a shared process counts once
            // for each of its packages.
            for (String pkg : process.pkgList) {
                if (pkg.equals(context.getPackageName())) continue;
                Integer before = sizes.get(pkg);
                sizes.put(pkg, (before == null ? 0 : before) + mb);
            }
        }
        List<CleanModel> apps = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : sizes.entrySet()) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(entry.getKey(), 0);
                // Packages that are not found or are flagged as system apps are dropped here,
                // after their sizes were already summed.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                apps.add(new CleanModel(entry.getKey(), pm.getApplicationIcon(info), entry.getValue()));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return apps;
    }

    /** Stops the background processes of these apps; null or empty does nothing. */
    public void clean(List<CleanModel> apps) {
        if (apps == null) return;
        for (CleanModel app : apps) {
            // Only the package name is used; the icon and size play no part in the clean.
            activityManager.killBackgroundProcesses(app.getPackageName());
        }
    }
}
