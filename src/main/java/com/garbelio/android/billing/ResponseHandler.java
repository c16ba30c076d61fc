/*
 * Routes each answer to a single static PurchaseObserver. Every method reads the field once into a
 * local, then posts a Runnable through that observer. The callback therefore reaches that same
 * observer even if register replaces it before the Runnable runs.
 */
package com.garbelio.android.billing;

/**
 * Hands the billing service's answers on to the registered observer, on the observer's handler.
 * Answers that come while no observer is registered are dropped.
 */
public class ResponseHandler {

    /**
     * Shared by all BillingService instances; register replaces it, and registering null stops
     * delivery.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static void checkBillingSupportedResponse(final boolean supported, final String type) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported, type);
                }
            });
        }
    }

    public static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }

    public static void purchaseResponse(final Consts.PurchaseState purchaseState, final String productId,
                                        final long purchaseTime, final String developerPayload) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    // Quantity is always 1 here, since VerifiedPurchase reads no count from the
                    // order.
                    observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
                }
            });
        }
    }
}
