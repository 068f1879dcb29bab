/*
 * Reports whether the device's active connection counts as online. getNetworkType asks
 * ConnectivityManager for the active network and returns its type. It returns -1 when there is no
 * active network, when that network is not connected, or when any call throws. getOnlineType folds
 * that type into OFFLINE or ONLINE and logs both values.
 */
package titan.sdk.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtil {
    public static String TAG = "TitanSDK";

    public static final int OFFLINE = 0;
    public static final int ONLINE = 1;

    /**
     * Any Throwable, including one from a null context, ends in -1, so callers never see an
     * exception from here.
     */
    private static int getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return -1;
            }
            if (!networkInfo.isConnected()) {
                return -1;
            }
            return networkInfo.getType();
        } catch (Throwable t) {

        }

        return -1;
    }

    public static int getOnlineType(Context context) {
        int deviceType = getNetworkType(context);

        int netType = OFFLINE;

        // Only Wi-Fi and Ethernet map to ONLINE; mobile, other types and -1 map to OFFLINE.
        if (deviceType == ConnectivityManager.TYPE_WIFI ||
                deviceType == ConnectivityManager.TYPE_ETHERNET) {
            netType = ONLINE;
        } else {
            netType = OFFLINE;
        }

        // The log shows the raw type next to the mapped value, so a mobile connection appears as a
        // non-negative device type with type=0.
        Log.d(TAG, String.format("[Network] device=%d, type=%d", deviceType, netType));

        return netType;
    }
}
