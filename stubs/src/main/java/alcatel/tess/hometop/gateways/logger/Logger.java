// Stand-in for the gateway logger: writes to stderr the levels up to the system property
// logger.level (0 error, 1 warn, 2 info, 3 debug; default 1).
package alcatel.tess.hometop.gateways.logger;

public class Logger {

    private static final String[] LEVELS = { "ERROR", "WARN", "INFO", "DEBUG" };

    public static boolean isEnabled(int level) {
        return level <= Integer.getInteger("logger.level", 1);
    }

    public static void log(int level, String msg) {
        if (isEnabled(level))
            System.err.println(LEVELS[level] + msg);
    }
}
