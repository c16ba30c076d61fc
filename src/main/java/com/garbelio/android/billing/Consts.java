/*
 * Holds the fixed vocabulary of the billing exchange. ResponseCode and PurchaseState map the
 * store's integer codes to enums by declaration order, so reordering either enum changes what
 * every received number means. The string constants are the intent action, package and Bundle keys
 * that BillingService and Security use.
 */
package com.garbelio.android.billing;

/**
 * The billing service's answer codes and purchase states, in the store's numbering, and the
 * names of the keys in its request and answer Bundles.
 */
public class Consts {

    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /** An index the store doesn't give maps to RESULT_ERROR. */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            // Both ends are checked: -1 and 7 (one past RESULT_ERROR) both give RESULT_ERROR,
            // while 2 gives RESULT_SERVICE_UNAVAILABLE.
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }

        public static int indexOf(ResponseCode code) {
            // The inverse of valueOf for 0 to 6; for example, RESULT_USER_CANCELED gives 1, the
            // number seen in billing_result messages.
            return code.ordinal();
        }
    }

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int index) {
            // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException, which
            // Security.verifyPurchase catches.
            return values()[index];
        }
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";

    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_SIGNED_DATA = "SIGNED_DATA";
    public static final String BILLING_RESPONSE_SIGNATURE = "SIGNATURE";
}
