/*
 * Built once and then set as the default handler. Each crash is logged through LogUtil, appended
 * to the file and then passed on.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to crash.log in the app's files folder, then hands it on to the
 * handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final File logFile;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        logFile = new File(context.getFilesDir(), "crash.log");
        // Read at construction, so whatever handler was default at that moment is the one that
        // gets the exception afterwards.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e("uncaught exception in " + thread.getName(), ex);
        // Opened in append mode so the file keeps every crash; try-with-resources closes it even
        // if writing fails.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            ex.printStackTrace(out);
        } catch (IOException e) {
            LogUtil.e("write crash log", e);
        }
        // With no earlier handler, the exception goes no further once it is written.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
