/* Stand-in for SQLcl's Logger: static logging helpers over java.util.logging, one logger per class. */
package oracle.dbtools.util;

import java.util.logging.Level;

public class Logger {

    public static void info(Class<?> clazz, String msg) {
        log(clazz, Level.INFO, msg, null);
    }

    public static void warn(Class<?> clazz, String msg) {
        log(clazz, Level.WARNING, msg, null);
    }

    public static void warn(Class<?> clazz, Throwable t) {
        log(clazz, Level.WARNING, t.getMessage(), t);
    }

    public static void severe(Class<?> clazz, String msg) {
        log(clazz, Level.SEVERE, msg, null);
    }

    public static void log(Class<?> clazz, Level level, String msg, Throwable t) {
        java.util.logging.Logger.getLogger(clazz.getName()).logp(level, clazz.getName(), null, msg, t);
    }
}
