/*
 * Reports whether the device has an active, connected network. Null info, as when there is no
 * network at all, gives false. No request is sent, so whether any server can be reached is not
 * tested.
 */
package com.belbefen.africancila.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConn {
    private final Context context;

    public CheckInternetConn(Context context) {
        this.context = context;
    }

    public boolean isConnection() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
