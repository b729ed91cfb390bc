/*
 * Reports whether the device is online, using the ConnectivityManager of the context given at
 * construction.
 */
package com.jalvevio.music.parsing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    /**
     * Whether the active network is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which reads as offline
        // instead of throwing.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
