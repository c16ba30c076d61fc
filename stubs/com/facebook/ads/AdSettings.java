package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Audience Network's settings: the devices that get test ads. */
public class AdSettings {

    private static final Set<String> testDevices = new HashSet<String>();

    public static void addTestDevice(String deviceIdHash) {
        // The id is only stored; nothing here reads the set.
        testDevices.add(deviceIdHash);
    }
}
