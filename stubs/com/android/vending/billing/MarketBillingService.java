package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;

/**
 * Stand-in for the Play Store's billing service. Billing is supported, and every purchase is
 * answered unpaid (RESULT_USER_CANCELED, 1) unless a test's own call to setPaid gives a key:
 * then it is answered RESULT_OK (0) with the order data signed by that key.
 */
public class MarketBillingService extends IMarketBillingService.Stub {

    private PrivateKey signingKey;

    /** For tests only: purchases are paid from now on, their order data signed with this key. */
    public void setPaid(PrivateKey signingKey) {
        this.signingKey = signingKey;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        boolean purchase = "REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"));
        response.putInt("RESPONSE_CODE", purchase && signingKey == null ? 1 : 0);
        if (purchase && signingKey != null) {
            try {
                JSONObject order = new JSONObject()
                        .put("productId", request.getString("ITEM_ID"))
                        .put("purchaseState", 0)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
                String signedData = new JSONObject().put("orders", new JSONArray().put(order)).toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(signingKey);
                signer.update(signedData.getBytes("UTF-8"));
                // This stub puts the signed order in the purchase answer itself. The Play Store's
                // version 1 service returns a purchase intent instead and sends orders later by
                // broadcast.
                response.putString("SIGNED_DATA", signedData);
                response.putString("SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return response;
    }
}
