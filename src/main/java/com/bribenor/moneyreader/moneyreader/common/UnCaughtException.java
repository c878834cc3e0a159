package com.bribenor.moneyreader.moneyreader.common;

import android.content.Context;
import android.util.Log;

/**
 * The handler that each activity installs for exceptions that nothing caught: it logs the
 * exception with its stack trace and leaves the process running.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public UnCaughtException(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.e("UnCaughtException", context.getClass().getSimpleName() + " on " + thread.getName(), exception);
    }
}
