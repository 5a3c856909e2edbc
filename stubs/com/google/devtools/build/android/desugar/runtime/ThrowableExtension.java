/*
 * Stand-in for the desugar runtime's ThrowableExtension (Android's desugaring tool adds it to an app; no
 * registry serves it). Only the members the project calls: printing a throwable's stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, java.io.PrintStream stream) {
        throwable.printStackTrace(stream);
    }
}
