/*
 * Reports whether the device has an active network that is available and connected, through one
 * shared instance that keeps the application context.
 */
package org.valtedor.altervista.valtedor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class internetceck {

    static Context context;
    private static internetceck instance = new internetceck();
    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo;
    boolean connected = false;

    // Singleton
    public static internetceck getInstance(Context ctx) {
        // Each call replaces the stored context with the application context, which does not keep
        // an activity alive.
        context = ctx.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
            return connected;
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the last stored result is returned, which is false until a check
            // succeeds.
            return connected;
        }
    }
}
