/*
 * Drives PurchaseHandler against a MarketBillingService registered for the store's bind intent
 * through Robolectric's service shadow. It checks what reaches the handler's getters, the Unity
 * messages and the observer's log. Requests go out through BillingService once the bind completes,
 * so each test idles the main looper before reading results. Paid purchases use a fresh RSA key
 * pair: the store signs with the private key, and the licence gets either the matching public key
 * or another one, which decides whether Security lets the order through.
 */
package com.garbelio.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;
import com.garbelio.android.MainActivity;
import com.garbelio.android.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHandlerTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own activity, store and handler.
     */
    private final Activity game = Robolectric.setupActivity(MainActivity.class);
    private final MarketBillingService store = new MarketBillingService();
    private final Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
    private final PurchaseHandler handler = new PurchaseHandler(game);

    @Before
    public void registerTheStore() {
        // Links the exact intent BillingService builds to the store, so its bindService call
        // succeeds.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), store);
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static List<String> stateChanges() {
        List<String> changes = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("android-library")) {
            // Only lines starting this way count, so other android-library lines, such as
            // Security's signature warning, are ignored.
            if (item.msg.startsWith("purchase state change")) {
                changes.add(item.msg);
            }
        }
        return changes;
    }

    /** The store paid with one key, the app's licence set to another's public key or the same. */
    private void paidPurchase(boolean sameKey) throws Exception {
        KeyPair storeKey = keyPair();
        store.setPaid(storeKey.getPrivate());
        KeyPair licence = sameKey ? storeKey : keyPair();
        handler.setAppLicence(Base64.encodeToString(licence.getPublic().getEncoded(), Base64.DEFAULT));
        handler.init();
        handler.purchase("sku1", "p");
        ShadowLooper.idleMainLooper();
        // RESULT_OK is expected whichever key is used, because the code is reported before and
        // apart from the signature check.
        assertEquals(Consts.ResponseCode.RESULT_OK, handler.getPurcaseResponseCode());
    }

    @Test
    public void initAsksTheStoreWhetherBillingIsSupported() {
        handler.init();
        // Still false before idling, because the answer is only delivered through a posted
        // callback.
        assertFalse(handler.supportsInAppPurchases());
        ShadowLooper.idleMainLooper();

        assertTrue(handler.supportsInAppPurchases());
    }

    @Test
    public void unpaidPurchaseIsReportedToUnityAndKeptUntilCleared() {
        handler.init();
        handler.purchase("sku1", "p");
        ShadowLooper.idleMainLooper();

        // Without setPaid the store answers RESULT_USER_CANCELED, ordinal 1, hence the ",1" after
        // each sku below.
        assertEquals(Consts.ResponseCode.RESULT_USER_CANCELED, handler.getPurcaseResponseCode());
        handler.clearResponse();
        assertNull(handler.getPurcaseResponseCode());

        handler.purchase(new ProductItem("sku2", "q"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Main.nativeCallback: billing_result#sku1,1", "Main.nativeCallback: billing_result#sku2,1"),
                UnityMessages.received());
        // With no verified order, the observer logs no state change, and only the response code
        // reaches Unity.
        assertTrue(stateChanges().isEmpty());
    }

    @Test
    public void paidOrderVerifiedByTheLicenceReachesTheObserver() throws Exception {
        paidPurchase(true);

        assertEquals(Arrays.asList("purchase state change sku1, p"), stateChanges());
        // Code 0 is RESULT_OK's ordinal; the state change line carries the sku and the payload "p"
        // from the signed order.
        assertEquals(Arrays.asList("Main.nativeCallback: billing_result#sku1,0"), UnityMessages.received());
    }

    @Test
    public void wrongLicenceKeyLetsNoOrderThrough() throws Exception {
        paidPurchase(false);

        // The store's signature fails against the other public key, so verifyPurchase returns
        // nothing.
        assertTrue(stateChanges().isEmpty());
    }

    @Test
    public void callsOutOfOrderThrow() {
        // Order matters: purchase before init, and a second init, are both expected to throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> handler.purchase("sku1", "p"));
        handler.init();
        assertThrows(IllegalStateException.class, () -> handler.init());
    }

    @Test
    public void storeThatCannotBeBoundIsUnavailable() {
        // Makes bindService return false, which takes runRequest's RESULT_SERVICE_UNAVAILABLE path
        // for both the support check and the purchase; that code's ordinal, 2, appears in the
        // Unity message.
        shadowOf(game.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);

        handler.init();
        handler.purchase("sku1", "p");
        ShadowLooper.idleMainLooper();

        assertFalse(handler.supportsInAppPurchases());
        assertEquals(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE, handler.getPurcaseResponseCode());
        assertEquals(Arrays.asList("Main.nativeCallback: billing_result#sku1,2"), UnityMessages.received());
    }
}
