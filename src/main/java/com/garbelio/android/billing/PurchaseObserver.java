/*
 * Abstract callback target for billing answers. ResponseHandler calls post with a Runnable that
 * invokes one of the abstract methods, so each callback runs on whatever thread owns the Handler
 * passed in.
 */
package com.garbelio.android.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Hears the billing service's answers for an activity. ResponseHandler runs each callback through
 * the handler given here.
 */
public abstract class PurchaseObserver {

    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
                                               long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

    /**
     * Package-private, so only classes in this package can queue work on the handler.
     */
    void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
