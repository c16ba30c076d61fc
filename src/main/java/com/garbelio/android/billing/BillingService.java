/*
 * Sends billing requests to the store's service over a bound IMarketBillingService. A caller
 * builds a CheckBillingSupported or RequestPurchase and calls runRequest. If the service is
 * already bound, the Bundle goes out at once. Otherwise the request waits in mPendingRequests
 * until onServiceConnected drains the queue in order. Each answer comes back synchronously from
 * sendBillingRequest and becomes a ResponseCode, which the subclass passes to ResponseHandler.
 * setContext must come before any request, because both binding and the package name in each
 * Bundle use mContext.
 */
package com.garbelio.android.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedList;

/**
 * Talks to the store's billing service. Each request is sent as a Bundle once the service is
 * bound, and its answer is handed on through ResponseHandler. A store that can't be bound answers
 * RESULT_SERVICE_UNAVAILABLE.
 */
public class BillingService implements ServiceConnection {

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; runRequest checks it to
     * choose between sending now and queuing.
     */
    private IMarketBillingService mService;
    private Context mContext;
    /**
     * Requests waiting for the binding, oldest first; a non-empty list also means a bind is
     * already under way.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported(String type) {
        return new CheckBillingSupported(type).runRequest();
    }

    public boolean requestPurchase(String productId, String type, String developerPayload) {
        return new RequestPurchase(productId, type, developerPayload).runRequest();
    }

    abstract class BillingRequest {
        /** Sends the request now, or once the service is bound; only the first waiting request binds. */
        boolean runRequest() {
            if (mService != null) {
                send();
                return true;
            }
            // If bindService returns false, the request is not queued and falls through to the
            // failure answer below.
            if (!mPendingRequests.isEmpty() || bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            // Failure is answered synchronously through the subclass before runRequest returns
            // false; for example, a purchase with an unbindable store reports
            // RESULT_SERVICE_UNAVAILABLE, ordinal 2.
            responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
            return false;
        }

        /**
         * Builds the request Bundle with the method name, API version 1 and the app's package,
         * then lets the subclass add its own keys.
         */
        void send() {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method());
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
            addParameters(request);
            try {
                responseReceived(mService.sendBillingRequest(request));
            } catch (RemoteException e) {
                Log.w("android-library", "billing service gone", e);
                responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
            }
        }

        void responseReceived(Bundle response) {
            // The int code is mapped through Consts.ResponseCode.valueOf, so an index past the
            // enum, such as 9, arrives as RESULT_ERROR.
            responseCodeReceived(Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
        }

        abstract String method();

        abstract void addParameters(Bundle request);

        abstract void responseCodeReceived(Consts.ResponseCode responseCode);
    }

    class CheckBillingSupported extends BillingRequest {
        private final String mProductType;

        CheckBillingSupported(String productType) {
            mProductType = productType;
        }

        String method() {
            return "CHECK_BILLING_SUPPORTED";
        }

        void addParameters(Bundle request) {
            request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mProductType);
        }

        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK, mProductType);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mProductType;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String productType, String developerPayload) {
            mProductId = productId;
            mProductType = productType;
            mDeveloperPayload = developerPayload;
        }

        String method() {
            return "REQUEST_PURCHASE";
        }

        void addParameters(Bundle request) {
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mProductType);
            request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
        }

        /** A paid answer carries signed order data; each order the licence key verifies is handed on. */
        @Override
        void responseReceived(Bundle response) {
            // The code is reported before any order, and both go through the same observer's
            // handler, so onRequestPurchaseResponse runs before any onPurchaseStateChange. With no
            // signed data or signature, verifyPurchase returns an empty list and only the code is
            // sent.
            super.responseReceived(response);
            for (Security.VerifiedPurchase purchase : Security.verifyPurchase(
                    response.getString(Consts.BILLING_RESPONSE_SIGNED_DATA), response.getString(Consts.BILLING_RESPONSE_SIGNATURE))) {
                ResponseHandler.purchaseResponse(purchase.purchaseState, purchase.productId, purchase.purchaseTime, purchase.developerPayload);
            }
        }

        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /** Restoring transactions is never requested here; the type names what such an answer is for. */
    public class RestoreTransactions {
    }

    private boolean bindToMarketBillingService() {
        try {
            // The intent names both the action and the store's package, and PurchaseHandlerTest
            // registers exactly this pair.
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e("android-library", "billing service can't be bound", e);
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        // Queued requests are sent in arrival order; the loop stops early if the binder converts
        // to null.
        while (mService != null && !mPendingRequests.isEmpty()) {
            mPendingRequests.removeFirst().send();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the binder cleared, the next runRequest queues and binds again instead of calling
        // the old service.
        mService = null;
    }
}
