/*
 * Lazily created process-wide executors: a single-thread executor that runs disk tasks one at a
 * time in order, a three-thread pool for network calls, and a Handler that posts work to the main
 * thread.
 */
package indian.plusone.phone.launcher.themeui.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The launcher's background threads: disk work, network work, and a way back to the main thread.
 */
public class AppExecutors {
    private static AppExecutors sInstance;

    private final ExecutorService mDiskIO = Executors.newSingleThreadExecutor();
    /**
     * Up to three network tasks run at once; further tasks queue.
     */
    private final ExecutorService mNetworkIO = Executors.newFixedThreadPool(3);
    private final Handler mMainThread = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so two threads asking at once can't create two instances.
     */
    public static synchronized AppExecutors getInstance() {
        if (sInstance == null) {
            sInstance = new AppExecutors();
        }
        return sInstance;
    }

    public Executor networkIO() {
        return mNetworkIO;
    }

    public void executeOnIoThread(Runnable runnable) {
        mDiskIO.execute(runnable);
    }

    public void executeOnMainThread(Runnable runnable) {
        // Posting queues the runnable behind pending main-thread work, even when called from the
        // main thread.
        mMainThread.post(runnable);
    }
}
