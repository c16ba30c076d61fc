package com.facebook.ads;

/** Stand-in for Audience Network's banner sizes. */
public enum AdSize {
    /**
     * Only this size here; the SDK's AdSize also has others, such as BANNER_HEIGHT_90.
     */
    BANNER_HEIGHT_50
}
