package com.caltarex.converter.util;

import alcatel.tess.hometop.gateways.logger.Logger;

public class Debug {
    /**
     * Indexed by level, so the order must match ERROR=0 through DEBUG=3.
     */
    final private static String[] LOG_LEVELS = { "ERROR", "WARN", "INFO", "DEBUG" };
    public final static short ERROR = 0;
    public final static short WARN = 1;
    public final static short INFO = 2;
    public final static short DEBUG = 3;

    /**
     * With DEBUG as the threshold, the two-argument println prints every level from 0 to 3.
     */
    private static short MODE = DEBUG;

    /**
     * Check if Debug mode is activated.
     * 
     * @return <code>true</code> if Debug mode is activated
     */
    public static boolean isDebugEnabled() {
        return Logger.isEnabled(3);
    }

    /**
     * Check if Info mode is activated.
     * 
     * @return <code>true</code> if Info mode is activated
     */
    public static boolean isInfoEnabled() {
        return Logger.isEnabled(2);
    }

    /**
     * Check if Warn mode is activated.
     * 
     * @return <code>true</code> if Warn mode is activated
     */
    public static boolean isWarnEnabled() {
        return Logger.isEnabled(1);
    }

    /**
     * Check if Error mode is activated.
     * 
     * @return <code>true</code> if Error mode is activated
     */
    public static boolean isErrorEnabled() {
        return Logger.isEnabled(0);
    }

    /**
     * Print the object to the standard output.
     * 
     * @param obj
     *            the object to log
     */
    public static void println(Object obj) {
        System.out.println(obj.toString());
    }

    public static void println(short logLevel, Object obj) {
        // Levels above MODE are dropped. A negative level passes this test and then fails the
        // array lookup.
        if (logLevel <= MODE) {
            System.out.println(LOG_LEVELS[logLevel] + "_" + obj.toString());
        }
    }

    /**
     * Writes to Logger rather than stdout. A null obj gives an empty class name, msg must be
     * non-null, and levels outside 0..3 are silently dropped.
     */
    public static void println(short logLevel, Object obj, Object msg) {
        String objClass = obj != null ? obj.getClass().getName() : "";
        // Keeps the simple name, e.g. "com.caltarex.converter.util.DBUtil" becomes "DBUtil".
        int pc = objClass.lastIndexOf('.');
        if (pc != -1)
            objClass = objClass.substring(pc + 1);
        switch (logLevel) {
            case ERROR:
                Logger.log(0, " " + objClass + ": " + msg.toString());
                break;
            case WARN:
                Logger.log(1, " " + objClass + ": " + msg.toString());
                break;
            case INFO:
                Logger.log(2, " " + objClass + ": " + msg.toString());
                break;
            case DEBUG:
                Logger.log(3, " " + objClass + ": " + msg.toString());
                break;
        }
    }

}
