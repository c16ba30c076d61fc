/*
 * Runs every native bridge once, in sequence, inside one Robolectric test with no assertions; its
 * value is the printed trace. Each step is followed by idleMainLooper so that work posted to the
 * main looper runs before the next bridge is called. The billing store is registered first so that
 * PurchaseHandler can bind. The login part builds the LoginHandler activity by hand from the
 * intent the game started, because Robolectric records started activities instead of launching
 * them.
 */
package com.garbelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.MarketBillingService;
import com.facebook.Session;
import com.garbelio.android.billing.PurchaseHandler;
import com.garbelio.android.facebook.LoginHandler;
import com.garbelio.android.ui.SimpleAlert;
import com.garbelio.android.util.Identifier;
import com.garbelio.bubbleraider.FacebookAds;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part: starts the game's activity and calls each bridge once as Unity's scripts
 * would, printing the log, with what Unity receives under the tag "Unity".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // Without this, log lines are only kept in ShadowLog and nothing appears on the console.
        ShadowLog.stream = System.out;
        Activity game = Robolectric.setupActivity(MainActivity.class);
        UnityPlayer.currentActivity = game;
        // The action and package must equal Consts.MARKET_BILLING_SERVICE_ACTION and
        // MARKET_PACKAGE; otherwise the bind fails and the purchase answers
        // RESULT_SERVICE_UNAVAILABLE.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), new MarketBillingService());

        new SimpleAlert(game, "Bubbles", "Play again?", "Yes", "No").show();
        ShadowLooper.idleMainLooper();
        // Pressing the positive button after the dialog is shown exercises the hide message as
        // well as the show message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        System.out.println("device id " + Identifier.getDeviceId(game) + ", installation id " + Identifier.getInstallationId(game, "bubbles")
                + ", online " + Identifier.isOnline(game, "") + ", hashes " + Identifier.pakageHashes(game, game.getPackageName()));

        FacebookAds ads = FacebookAds.getInstance();
        FacebookAds.setCallbackClass("Ads");
        ads.initFacebookAds("interstitial-1", "", "banner-1");
        ads.createBanner("BM");
        ShadowLooper.idleMainLooper();
        ads.ShowInterstitialAd();
        ShadowLooper.idleMainLooper();

        PurchaseHandler billing = new PurchaseHandler(game);
        billing.init();
        ShadowLooper.idleMainLooper();
        // Read after idling, because the supported answer arrives through a posted callback;
        // PurchaseHandlerTest shows it is still false before that.
        System.out.println("in-app purchases supported " + billing.supportsInAppPurchases());
        billing.purchase("coins_100", "player-1");
        ShadowLooper.idleMainLooper();

        LoginHandler.showLogin(game);
        LoginHandler login = Robolectric.buildActivity(LoginHandler.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Intent loginScreen = shadowOf(login).getNextStartedActivityForResult().intent;
        // Answers the login screen with token, user id and name extras, which LoginHandler reads.
        shadowOf(login).receiveResult(loginScreen, Activity.RESULT_OK, new Intent().putExtra(Session.ACCESS_TOKEN, "token")
                .putExtra(Session.USER_ID, "1001").putExtra(Session.USER_NAME, "Player One"));
        ShadowLooper.idleMainLooper();
        System.out.println("logged in " + LoginHandler.getInstance().isLoggedIn() + " as " + LoginHandler.getInstance().getName());
        LoginHandler.getInstance().publishOpenGraph("bubble", "bubbles", "pop");
        ShadowLooper.idleMainLooper();
    }
}
