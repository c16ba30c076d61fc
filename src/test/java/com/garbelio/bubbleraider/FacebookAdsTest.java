/*
 * Robolectric tests for the FacebookAds bridge between Unity and Audience Network, run against the
 * stubbed ad classes, which answer loads on the main looper. Each test resets the bridge's static
 * state, points UnityPlayer at a fresh MainActivity and sets "Ads" as the callback class. It then
 * drives the bridge and drains the main looper. Results are checked through the messages sent to
 * Unity, the ready flag, the banner layout in the activity's content view, and private static ids
 * read by reflection.
 */
package com.garbelio.bubbleraider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdView;
import com.garbelio.android.MainActivity;
import com.garbelio.android.UnityMessages;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {

    /**
     * This is a field initializer, and JUnit makes a new instance for each test, so every test
     * gets its own activity.
     */
    private final Activity game = Robolectric.setupActivity(MainActivity.class);
    private FacebookAds ads;

    @Before
    public void unityStartsTheBridge() {
        // The bridge's ad state is static: start each test with no banner and no ad ready.
        ReflectionHelpers.setStaticField(FacebookAds.class, "adView", null);
        ReflectionHelpers.setStaticField(FacebookAds.class, "_adsReady", false);
        // The bridge must use this activity, because banner() looks for the banner in its content
        // view.
        UnityPlayer.currentActivity = game;
        ads = FacebookAds.getInstance();
        // The expected messages start with "Ads." because of this name, in UnitySendMessage's
        // "object.method: message" form.
        FacebookAds.setCallbackClass("Ads");
    }

    private RelativeLayout banner(String position) {
        ads.createBanner(position);
        // Drains the main looper, so anything the bridge and the stub's AdView posted runs before
        // the lookup, including the answer to the load.
        ShadowLooper.idleMainLooper();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The banner's layout is taken to be the newest child of the content view, added after the
        // activity's own views.
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void interstitialLoadsAndIsReady() {
        ads.initFacebookAds("inter-1", "device-1", "banner-1");
        // The stub posts the load result, so nothing is ready until the looper is drained.
        ShadowLooper.idleMainLooper();

        assertTrue(FacebookAds.isAdsReady());
        assertEquals(Arrays.asList("Ads.InterstitialLoadedCallback: true"), UnityMessages.received());
    }

    @Test
    public void shownInterstitialIsDismissedThenLoadedAfresh() {
        ads.initFacebookAds("inter-1", "", "");
        ShadowLooper.idleMainLooper();

        ads.ShowInterstitialAd();
        // Running one task checks readiness before the queue is drained. The idle that follows
        // lets the reload after the dismissal be answered, which gives the second loaded message.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(FacebookAds.isAdsReady());
        ShadowLooper.idleMainLooper();

        assertTrue(FacebookAds.isAdsReady());
        assertEquals(Arrays.asList("Ads.InterstitialLoadedCallback: true", "Ads.InterstitialDisplayedCallback: DISPLAYED",
                "Ads.InterstitialDismissedCallback: DISMISSED", "Ads.InterstitialLoadedCallback: true"), UnityMessages.received());
    }

    @Test
    public void offlineLoadReportsAnErrorAndIsNotReady() {
        // With no active network, the stub's AdError.forLoad fails every load with "Network
        // Error".
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ads.initFacebookAds("inter-1", "", "");
        ShadowLooper.idleMainLooper();

        assertFalse(FacebookAds.isAdsReady());
        assertEquals(Arrays.asList("Ads.InterstitialErrorCallback: Network Error"), UnityMessages.received());
    }

    @Test
    public void emptyIdsKeepTheOnesSetBefore() {
        ads.initFacebookAds("inter-1", "device-1", "banner-1");
        // These empty strings must leave the ids from the first call in place.
        ads.initFacebookAds("", "", "");

        assertEquals("inter-1", ReflectionHelpers.getStaticField(FacebookAds.class, "interstitialAdId"));
        assertEquals("device-1", ReflectionHelpers.getStaticField(FacebookAds.class, "testDeviceHashId"));
        assertEquals("banner-1", ReflectionHelpers.getStaticField(FacebookAds.class, "bannerAdId"));
    }

    @Test
    public void bannerIsPlacedFullScreenAtItsPositionAndShownOnceLoaded() {
        RelativeLayout layout = banner("TR");

        assertEquals(Gravity.TOP | Gravity.RIGHT, layout.getGravity());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
    }

    @Test
    public void unknownPositionFallsBackToBottomCentre() {
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, banner("XX").getGravity());
    }

    @Test
    public void bannerIsHiddenShownAndToggled() {
        View adView = banner("BL").getChildAt(0);

        // Passing false forces GONE. Each call with no argument then flips the visibility.
        ads.showOrHideBanner(false);
        assertEquals(View.GONE, adView.getVisibility());
        ads.showOrHideBanner();
        assertEquals(View.VISIBLE, adView.getVisibility());
        ads.showOrHideBanner();
        assertEquals(View.GONE, adView.getVisibility());
    }
}
