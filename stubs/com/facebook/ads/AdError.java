package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;

/** Stand-in for Audience Network's ad error. */
public class AdError {

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The error a load meets now: none while the device reports an active network. */
    static AdError forLoad(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a missing network fails a load here; the SDK also reports errors such as no fill.
        return connectivity.getActiveNetworkInfo() != null ? null : new AdError("Network Error");
    }
}
