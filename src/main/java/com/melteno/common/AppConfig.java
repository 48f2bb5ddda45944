package com.melteno.common;

import android.content.Context;

import com.melteno.common.handler.ExceptionHandler;

/**
 * Settings handed to AppContext.onCreate. gameActivityName is the class name of the activity whose
 * lifecycle is reported as the game's.
 */
public class AppConfig {
    final Context context;
    final boolean debug;
    final boolean enableLog;
    final String gameActivityName;
    ExceptionHandler exceptionHandler;

    public AppConfig(Context context, boolean debug, boolean enableLog, String gameActivityName) {
        this.context = context;
        this.debug = debug;
        this.enableLog = enableLog;
        this.gameActivityName = gameActivityName;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
