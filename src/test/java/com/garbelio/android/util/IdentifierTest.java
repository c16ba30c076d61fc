/*
 * Checks the helpers behind the Unity bridge, each against state that Robolectric lets the test
 * set. It covers how UnityMessage formats what Unity receives, and Identifier's device id, per-app
 * installation id file, package signature hashes and online check.
 */
package com.garbelio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.garbelio.android.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IdentifierTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void unityMessageReachesMainAsEventAndResult() {
        // With no result argument the text after "#" is null; with one, the given string passes
        // through unchanged, as "sku1,0" does.
        UnityMessage.sendMessage("alert_show");
        UnityMessage.sendMessage("billing_result", "sku1,0");

        assertEquals(Arrays.asList("Main.nativeCallback: alert_show#null", "Main.nativeCallback: billing_result#sku1,0"),
                UnityMessages.received());
    }

    @Test
    public void deviceIdIsTheAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");

        assertEquals("1234abcd", Identifier.getDeviceId(activity));
    }

    @Test
    public void installationIdIsWrittenOnceAndReadBack() throws Exception {
        String id = Identifier.getInstallationId(activity, "game");

        File file = new File(activity.getFilesDir(), "game.dat");
        // The id is stored as UTF-8 text in a file named after the second argument plus ".dat" in
        // the files directory. It is lower-case hex of 1 to 16 characters, and a second call
        // returns the same value rather than a new one.
        assertEquals(id, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(id.matches("[0-9a-f]{1,16}"));
        assertEquals(id, Identifier.getInstallationId(activity, "game"));
    }

    @Test
    public void packageHashesAreBase64Sha1OfTheSignatures() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.signatures = new Signature[] {new Signature(new byte[] {(byte) 0xca, (byte) 0xfe})};
        shadowOf(activity.getPackageManager()).installPackage(info);

        // The trailing newline is part of the expected text, so any code comparing these hashes
        // must keep or strip it consistently.
        assertEquals(Collections.singletonList("rDw03TtNHFIkXY5crUKYe1Anyj0=\n"), Identifier.pakageHashes(activity, "com.example.signed"));
        assertEquals("rDw03TtNHFIkXY5crUKYe1Anyj0=\n", Identifier.pakageHash(activity, "com.example.signed"));
        // An unknown package gives an empty list and a null hash rather than an exception.
        assertTrue(Identifier.pakageHashes(activity, "com.example.unknown").isEmpty());
        assertNull(Identifier.pakageHash(activity, "com.example.unknown"));
    }

    @Test
    public void isOnlineOnlyWithAnActiveNetwork() {
        // Robolectric starts with a connected active network; removing it makes isOnline false for
        // the same URL.
        assertTrue(Identifier.isOnline(activity, "http://localhost/"));

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Identifier.isOnline(activity, "http://localhost/"));
    }
}
