/*
 * Checks signed purchase data from the store against a static RSA public key and turns verified
 * JSON into VerifiedPurchase objects. setAppLicence decodes and stores the key, and verifyPurchase
 * uses it later. verifyPurchase returns an empty list rather than throwing for a missing key,
 * missing input, a bad signature or any parsing error, so a caller can iterate the result without
 * checks.
 */
package com.garbelio.android.billing;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Verifies the store's signed purchase data with the app's public key. Without a key, or with a
 * signature that doesn't match, nothing is verified.
 */
public class Security {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Static, so one key serves the whole process; it is null until setAppLicence succeeds and
     * again after a failed call.
     */
    private static PublicKey sPublicKey;

    /** An order from signed data that the key verified. */
    public static class VerifiedPurchase {
        public final Consts.PurchaseState purchaseState;
        public final String productId;
        public final long purchaseTime;
        public final String developerPayload;

        VerifiedPurchase(JSONObject order) {
            purchaseState = Consts.PurchaseState.valueOf(order.optInt("purchaseState"));
            productId = order.optString("productId");
            purchaseTime = order.optLong("purchaseTime");
            // A missing productId becomes an empty string, but a missing developerPayload stays
            // null through optString's fallback.
            developerPayload = order.optString("developerPayload", null);
        }
    }

    /** The app's Base64 encoded X.509 RSA public key; one that can't be read leaves no key. */
    public static void setAppLicence(String base64PublicKey) {
        try {
            byte[] encodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            sPublicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (Exception e) {
            Log.e("android-library", "purchase licence key unreadable", e);
            // A bad key clears any earlier one, so verifyPurchase stops accepting orders rather
            // than using the previous key.
            sPublicKey = null;
        }
    }

    public static List<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        List<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        if (signedData == null || signature == null || sPublicKey == null) {
            return purchases;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(sPublicKey);
            // The signature covers the exact UTF-8 bytes of the string as received, which is why
            // it is checked before the JSON is parsed.
            verifier.update(signedData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.w("android-library", "purchase signature does not match");
                return purchases;
            }
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            // A missing orders array yields an empty list.
            for (int i = 0; orders != null && i < orders.length(); i++) {
                purchases.add(new VerifiedPurchase(orders.getJSONObject(i)));
            }
        } catch (Exception e) {
            Log.e("android-library", "purchase data unverified", e);
            // Clearing drops orders already added, so one bad order, such as a purchaseState of 5,
            // rejects the whole batch.
            purchases.clear();
        }
        return purchases;
    }
}
