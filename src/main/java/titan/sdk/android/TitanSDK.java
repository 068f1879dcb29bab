/*
 * Bridges Java to the native library. loadLibrary finds and loads the .so file. start passes the
 * workspace and JSON config to nativeStart, pushes the current online state and registers a
 * connectivity receiver, and stop undoes this. The static mTitanReceiver is shared state:
 * monitorNetwork registers at most one receiver, and unMonitorNetwork clears the field even when
 * unregistering fails. The native methods throw UnsatisfiedLinkError unless the library was loaded
 * first.
 */
package titan.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class TitanSDK {
    private static final String TAG = "TitanSDK";
    /**
     * Null when no receiver is registered; monitorNetwork checks it to avoid registering twice.
     */
    private static TitanReceiver mTitanReceiver;

    public static native int nativeStart(String rootDir, String configs);

    public static native void nativeStop();

    public static native int setNetwork(int status);

    /**
     * Any Throwable from System.load, such as UnsatisfiedLinkError, is logged and turned into
     * false.
     */
    public static boolean loadNativeLibrary(String pLibPath) {
        try {
            System.load(pLibPath);
            Log.d(TAG, "loadNativeLibrary: load success at " + pLibPath);
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "loadNativeLibrary: load failed at " + pLibPath, t);
            return false;
        }
    }

    /**
     * The caller's directory is tried first and needs a readable regular file. If that is skipped
     * or fails, it falls back to the APK's nativeLibraryDir, where only existence is checked.
     * Failure in both is only logged; only the package lookup can throw.
     */
    public static void loadLibrary(Context ctx, String nativeLibDir) throws PackageManager.NameNotFoundException {
        boolean loadDynamicRet = false;
        if (null != nativeLibDir && !"".equals(nativeLibDir)) {
            String resultLib = nativeLibDir + "/" + TitanConfig.NATIVE_SONAME;

            File f = new File(resultLib);
            if (f.exists() && f.isFile() && f.canRead()) {
                Log.d(TAG, "load so: try native so at " + nativeLibDir);
                loadDynamicRet = loadNativeLibrary(resultLib);
            }

            Log.d(TAG, String.format("loadlibrary: tryed native so at %s -> %b", nativeLibDir, loadDynamicRet));
        }

        if (!loadDynamicRet) {
            PackageManager pm = ctx.getPackageManager();

            ApplicationInfo info = pm.getApplicationInfo(ctx.getPackageName(), 0);

            String resultLib = info.nativeLibraryDir + "/" + TitanConfig.NATIVE_SONAME;

            File f = new File(resultLib);
            if (f.exists()) {
                Log.d(TAG, "loadlibrary: try native so at " + info.nativeLibraryDir);
                loadDynamicRet = loadNativeLibrary(resultLib);
            }
            Log.d(TAG, String.format("loadlibrary: tryed native so at %s -> %b", info.nativeLibraryDir, loadDynamicRet));
        }
    }

    public static void start(Context context, String workspace, String configs) {
        // The return code of nativeStart is ignored. The network state is pushed right after, so
        // the native side starts with the current status instead of waiting for a broadcast.
        nativeStart(workspace, configs);
        setNetwork(NetworkUtil.getOnlineType(context));
        monitorNetwork(context);
    }

    /**
     * The receiver is removed first, so no later broadcast calls setNetwork after nativeStop.
     */
    public static void stop(Context context) {
        unMonitorNetwork(context);
        nativeStop();
    }

    public static void monitorNetwork(Context context) {
        if (mTitanReceiver != null) {
            return;
        }
        mTitanReceiver = new TitanReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mTitanReceiver, filter);
    }

    public static void unMonitorNetwork(Context context) {
        if (null == mTitanReceiver) {
            return;
        }

        try {
            context.unregisterReceiver(mTitanReceiver);
        } catch (Throwable t) {
            Log.e(TAG, "unregisterNetworkStatusListener: failed", t);
        } finally {
            // The field is cleared even on failure, so a later monitorNetwork registers a new
            // receiver.
            mTitanReceiver = null;
        }
    }

    static class TitanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The type is read before OFFLINE is sent. For example, a switch from Wi-Fi to
                // Ethernet sends OFFLINE then ONLINE, so the native side sees a transition even
                // though both states map to ONLINE.
                int onlineType = NetworkUtil.getOnlineType(context);
                // 先置为离线, 再设置当前网络类型
                TitanSDK.setNetwork(NetworkUtil.OFFLINE);
                TitanSDK.setNetwork(onlineType);
                String action = intent == null ? "(null)" : intent.getAction();
                Log.d(TAG, String.format("[BroadcastReceiver] intent=%s", action));
            } catch (Throwable t) {
                String action = intent == null ? "(null)" : intent.getAction();
                Log.e(TAG, String.format("[BroadcastReceiver] intent=%s", action), t);
            }
        }
    }
}
