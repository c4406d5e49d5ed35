package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' logger (not served here): holds the log level the app sets.
 */
public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
    }

    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
