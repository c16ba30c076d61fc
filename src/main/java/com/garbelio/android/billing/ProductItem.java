/*
 * An immutable value; PurchaseHandlerTest hands one to PurchaseHandler.purchase in place of
 * separate sku and payload strings.
 */
package com.garbelio.android.billing;

/** A product to buy: its sku and the developer payload sent with the purchase. */
public class ProductItem {

    private final String sku;
    private final String payload;

    public ProductItem(String sku, String payload) {
        this.sku = sku;
        this.payload = payload;
    }

    public String getSku() {
        return sku;
    }

    public String getPayload() {
        return payload;
    }
}
