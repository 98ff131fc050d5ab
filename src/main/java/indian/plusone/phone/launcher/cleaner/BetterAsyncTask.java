/*
 * Runs a task in the AsyncTask pattern. execute calls onPreExecute on the calling thread, hands
 * doInBackground to a shared cached thread pool, and posts onPostExecute back to the main looper;
 * publishProgress posts onProgressUpdate to the main looper too. Cancelling only sets a volatile
 * flag, which is checked before posting progress and before delivering the result, so the
 * background work still runs to its end.
 */
package indian.plusone.phone.launcher.cleaner;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small AsyncTask: onPreExecute on the caller's thread, doInBackground on a worker thread,
 * progress and the result posted back to the main thread.
 */
public abstract class BetterAsyncTask<Params, Progress, Result> {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean mCancelled;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        if (!mCancelled) {
            MAIN.post(() -> onProgressUpdate(values));
        }
    }

    @SafeVarargs
    public final BetterAsyncTask<Params, Progress, Result> execute(Params... params) {
        onPreExecute();
        WORKERS.execute(() -> {
            Result result = doInBackground(params);
            MAIN.post(() -> {
                if (!mCancelled) {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Only sets the flag: the worker is not interrupted whatever mayInterruptIfRunning says,
        // and the method reports true on every call.
        mCancelled = true;
        return true;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }
}
