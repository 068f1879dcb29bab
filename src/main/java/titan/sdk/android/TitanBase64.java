/*
 * Converts strings to and from URL-safe Base64. It also recovers a target URL carried in the "url"
 * query parameter of a loopback address. getRawUrl decodes that parameter with urlUnescape, and
 * returns any other URL unchanged.
 */
package titan.sdk.android;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

public class TitanBase64 {
    public static String urlEscape(String s) {
        // getBytes uses the platform default charset, and there is no padding or line wrap. For
        // example, "ab" encodes to "YWI" rather than "YWI=".
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String urlUnescape(String s) {
        return new String(Base64.decode(s, Base64.URL_SAFE));
    }

    public static String getRawUrl(String pUrl) {
        try {
            Uri u = Uri.parse(pUrl);

            // This is a plain prefix test, so any port or path after the address is accepted.
            if (pUrl.startsWith("http://127.0.0.1")) {
                String url = u.getQueryParameter("url");
                if (url == null || url.equals("")) {
                    Log.e("TitanSDK", "not pUrl-2: " + pUrl);
                    return pUrl;
                }

                String rawUrl = urlUnescape(url);
                if (rawUrl == null || rawUrl.equals("")) {
                    Log.e("TitanSDK", "not pUrl-3: " + pUrl);
                    return pUrl;
                }

                Log.d("TitanSDK", String.format("url: %s -> %s", pUrl, rawUrl));

                return rawUrl;
            }

            Log.e("TitanSDK", "not pUrl-1: " + pUrl);

            return pUrl;
        } catch (Throwable t) {
            Log.e("TitanSDK", "invalid: " + pUrl, t);
            return "";
        }
    }
}
