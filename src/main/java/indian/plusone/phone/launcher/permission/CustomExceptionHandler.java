package indian.plusone.phone.launcher.permission;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.themeui.request.Crash;

/**
 * Saves an uncaught crash as a report file, then hands the crash on to the handler that was
 * installed before. The next start sends the saved report through Crash while crash reports are
 * allowed (LAUNCHER_SEND_CRASH).
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CustomExceptionHandler(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (LauncherApplication.LAUNCHER_SEND_CRASH) {
            Crash.onStart(context, getCrashDir(context));
        }
    }

    /**
     * Crash reads the newest report from this folder.
     */
    public static File getCrashDir(Context context) {
        return new File(context.getFilesDir(), "crash");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter stack = new StringWriter();
            ex.printStackTrace(new PrintWriter(stack));
            // Crash sends only contents that begin with this header.
            String report = "Error Report collected on : " + new Date() + "\n\nThread : "
                    + thread.getName() + "\n\nStack :\n" + stack;
            File dir = getCrashDir(mContext);
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, "stack.trace"));
            out.write(report.getBytes("UTF-8"));
            out.close();
        } catch (Exception ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
