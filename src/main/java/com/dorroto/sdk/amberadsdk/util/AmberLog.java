/*
 * Routes SDK log calls through a private java.util.logging Logger to one handler that writes to
 * Android's Log under the tag AmberAd. When the SDK has a context, the handler also copies each
 * line to AutoTestManger. The static initializer sets the logger to OFF, so nothing is emitted
 * until setLevel lowers it, and the handler still drops anything below FINE.
 */
package com.dorroto.sdk.amberadsdk.util;

import android.util.Log;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.dorroto.sdk.amberadsdk.AdSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * amber logging class
 */
public class AmberLog {
    /**
     * Base logger
     */
    private static final Logger logger = Logger.getLogger("com.renrafen.sdk.ad");

    /**
     * There is a single handler instance, and addHandlerIfAbsent attaches it to the logger at most
     * once.
     */
    private static final AndroidLogHandler handler = new AndroidLogHandler();

    private static final class AndroidLogHandler extends Handler {


        /**
         * Maps java.util.logging levels to Android priorities. FINE, FINER and FINEST all become
         * VERBOSE, and CONFIG becomes DEBUG.
         */
        private static final Map<Level, Integer> priorities = new HashMap<>(7);

        static {
            priorities.put(Level.FINEST, Log.VERBOSE);
            priorities.put(Level.FINER, Log.VERBOSE);
            priorities.put(Level.FINE, Log.VERBOSE);
            priorities.put(Level.CONFIG, Log.DEBUG);
            priorities.put(Level.INFO, Log.INFO);
            priorities.put(Level.WARNING, Log.WARN);
            priorities.put(Level.SEVERE, Log.ERROR);
        }

        @Override
        public void publish(LogRecord record) {
            // The handler's level is FINE, so FINER and FINEST records are dropped here even if
            // the logger lets them through.
            if (!isLoggable(record)) {
                return;
            }

            // Levels missing from the map, such as ALL or custom levels, fall back to VERBOSE.
            final int priority = priorities.containsKey(record.getLevel())
                    ? priorities.get(record.getLevel())
                    : Log.VERBOSE;

            // The raw message is used with no parameter formatting. The newline makes an attached
            // stack trace start on its own line.
            final String message = record.getMessage() + "\n";
            final Throwable t = record.getThrown();

            final String logOutput;

            if(t != null){
                logOutput = message + Log.getStackTraceString(t);
            } else {
                logOutput = message;
            }
            if(AdSdk.INSTANCE.getContext()!=null){
                AutoTestManger.logEvent(AdSdk.INSTANCE.getContext(),"AmberAd:::" + logOutput);
            }

            Log.println(priority, "AmberAd", logOutput);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    /**
     * Sets the default logging level.
     *
     * @param level The level to set this logger at.
     */
    public static void setLevel(Level level) {
        // Because the logger starts at OFF, this call is needed before anything is logged. For
        // example, setLevel(Level.INFO) lets info, warn and error through but keeps debug (FINE)
        // and config silent.
        logger.setLevel(level);
    }


    /**
     * Log methods
     */
    public static void debug(String msg) {
        // debug logs at FINE, which appears on Android as VERBOSE, while config maps to DEBUG.
        debug(msg, null);
    }

    public static void config(String msg) {
        config(msg, null);
    }

    public static void info(String msg) {
        info(msg, null);
    }

    public static void warn(String msg) {
        warn(msg, null);
    }

    public static void error(String msg) {
        error(msg, null);
    }

    public static void debug(String msg, Throwable exception) {
        logger.log(Level.FINE, msg, exception);
    }

    public static void config(String msg, Throwable exception) {
        logger.log(Level.CONFIG, msg, exception);
    }

    public static void info(String msg, Throwable exception) {
        logger.log(Level.INFO, msg, exception);
    }

    public static void warn(String msg, Throwable exception) {
        logger.log(Level.WARNING, msg, exception);
    }

    public static void error(String msg, Throwable exception) {
        logger.log(Level.SEVERE, msg, exception);
    }

    /**
     * Add Handler
     *
     * @param targetLogger   the target logger that will be added with Handler
     * @param targetHandler the added handler
     */
    private static void addHandlerIfAbsent(Logger targetLogger, Handler targetHandler) {
        Handler[] handlers = targetLogger.getHandlers();
        for (Handler handler : handlers) {
            // Neither Handler nor AndroidLogHandler overrides equals, so this check is identity.
            if (handler.equals(targetHandler)){
                return;
            }
        }

        targetLogger.addHandler(targetHandler);
    }

    /**
     * Initialization
     */
    static {
        // Turning off parent handlers keeps records from also going to the root logger's handlers.
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.OFF);
        handler.setLevel(Level.FINE);
        // Registering with LogManager makes the logger reachable by name, and the static field
        // keeps a strong reference to it.
        LogManager.getLogManager().addLogger(logger);

        addHandlerIfAbsent(logger, handler);
    }
}
