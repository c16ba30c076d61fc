package com.facebook;

/** Stand-in for the Facebook SDK's logging switches: the ones LoginHandler turns on. */
public enum LoggingBehavior {
    /**
     * Only these four here; the SDK's enum has more behaviours.
     */
    CACHE, DEVELOPER_ERRORS, INCLUDE_RAW_RESPONSES, REQUESTS
}
