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
     * Yields the active network's ConnectivityManager type, or -1 if none is active, it is
     * disconnected, or the lookup throws.
     */
    private static int getNetworkType(Context context) {
        try {
            ConnectivityManager s = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo t = s.getActiveNetworkInfo();
            if (t == null) {
                return -1;
            }
            if (!t.isConnected()) {
                return -1;
            }
            return t.getType();
        } catch (Throwable t) {

        }

        return -1;
    }

    public static int getOnlineType(Context context) {
        int deviceType = getNetworkType(context);

        int netType = 0;

        // Only Wi-Fi and Ethernet map to 1 (ONLINE); mobile, other types and -1 map to 0.
        if (deviceType == 1/*TYPE_WIFI*/ ||
                deviceType == 9 /*TYPE_ETHERNET*/) {
            netType = 1;
        } else {
            netType = 0;
        }

        Log.d(TAG, String.format("[Network] device=%d, type=%d", deviceType, netType));

        return netType;
    }
}
