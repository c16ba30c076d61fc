/*
 * Wraps an in-app billing flow for a host activity: init() creates a main-looper Handler, a
 * PurchaseCallback observer and a BillingService bound to the activity, registers the observer
 * with ResponseHandler, then asks whether "inapp" billing is supported. Purchase requests go out
 * through billingService, and results come back on the inner callback. The callback writes the
 * support flags and the last response code, which the public getters read, and forwards each
 * purchase result to Unity as a "billing_result" message. callback also marks whether init() has
 * run, so init() must be called exactly once before any method that checks it.
 */
package com.garbelio.android.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garbelio.android.util.UnityMessage;

public class PurchaseHandler {
    private Activity activity;
    private Handler handler;
    private PurchaseCallback callback;
    private BillingService billingService;

    /**
     * These flags stay false until onBillingSupported reports for their type, and each one is
     * written only by that callback.
     */
    private boolean inAppSupported;
    private boolean inSubscriptionSupported;

    private ProductItem currentProduct;
    /**
     * Holds the last code from onRequestPurchaseResponse; it is null before any response and after
     * clearResponse().
     */
    private Consts.ResponseCode purchaseResponse;


    public PurchaseHandler(Activity activity) {
        this.activity = activity;
        Log.d("android-library", "purchase handler constructed");
    }

    public boolean supportsInAppPurchases() {
        // callback is set only inside init(), so its null check is the "initialised" test here and
        // in the other guarded methods.
        if (callback == null) {
            throw new IllegalStateException("Handler not initalised");
        }
        return inAppSupported;
    }

    public boolean supportsSubscriptions() {
        if (callback == null) {
            throw new IllegalStateException("Handler not initalised");
        }
        return inSubscriptionSupported;
    }

    public void purchase(ProductItem productItem) {
        if (callback == null) {
            throw new IllegalStateException("Handler not initalised");
        }

        currentProduct = productItem;

        final String productId = productItem.getSku();
        final String developerPayload = productItem.getPayload();

        // File in-app purchase request with Android
        billingService.requestPurchase(productId, "inapp", developerPayload);
    }

    /**
     * Issues the same "inapp" request as purchase(ProductItem), but takes the SKU and payload
     * directly and leaves currentProduct untouched.
     */
    public void purchase(String productId, String developerPayload) {
    	Log.d("android-library", "start purchase " + productId + ": " + developerPayload);
        if (callback == null) {
            throw new IllegalStateException("Handler not initalised");
        }
        billingService.requestPurchase(productId, "inapp", developerPayload);

    }

    public void confirmPurchase(ProductItem productItem) {
    }

    public Consts.ResponseCode getPurcaseResponseCode() {
        return purchaseResponse;
    }

    public void clearResponse() {
        purchaseResponse = null;
    }

    public void setAppLicence(String publicKey) {
        Security.setAppLicence(publicKey);
    }

    /**
     * A second call throws, because callback is already non-null.
     */
    public void init() {
    	Log.d("android-library", "purchase init() start");
        if (callback != null) {
            throw new IllegalStateException("Handler already initalised");
        }

        Log.d("android-library", "purchase init() create handler");
        // The Handler is tied to the main looper whichever thread calls init(), and it is handed
        // to the observer.
        handler = new Handler(Looper.getMainLooper());
        callback = new PurchaseCallback(activity, handler);

        Log.d("android-library", "purchase init() setup context");
        billingService = new BillingService();
        billingService.setContext(activity);

        Log.d("android-library", "purchase init() register");
        // The observer is registered before the support check is issued, so it is in place when
        // that reply arrives.
        ResponseHandler.register(callback);

        Log.d("android-library", "purchase init() checkbilling");
        // check billing
        billingService.checkBillingSupported("inapp");

    }

    public boolean working() {
        if (callback == null) {
            throw new IllegalStateException("Handler not initalised");
        }
        return false;
    }

    private class PurchaseCallback extends PurchaseObserver {
        public PurchaseCallback(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
        	// Each report updates only the flag for its own type; any other type string changes
        	// nothing.
        	if (type.equals("inapp")) {
                inAppSupported = supported;
                Log.d("android-library", "purchase in app support " + inAppSupported);
        	}
        	if (type.equals("subs")) {
                inSubscriptionSupported = supported;
                Log.d("android-library", "purchase subscription support " + inSubscriptionSupported);
        	}
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
                                          String developerPayload) {
        	Log.d("android-library", "purchase state change " + itemId + ", " + developerPayload);
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            // The code is kept for getPurcaseResponseCode() until clearResponse(). Unity receives
            // the product id and the code's index joined by a comma, so product "gem" with index 2
            // sends "gem,2".
            purchaseResponse = responseCode;
            Log.d("android-library", "purchase response");
            UnityMessage.sendMessage("billing_result", request.mProductId + "," + Consts.ResponseCode.indexOf(responseCode));
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        	Log.d("android-library", "purchase restore transaction");
        }
    }
}
