package com.facebook;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for the Facebook SDK's settings: the logging behaviours turned on. */
public final class Settings {

    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        // The behaviour is only stored; nothing here reads it, so logging never changes.
        loggingBehaviors.add(behavior);
    }
}
