package titan.sdk.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TitanSDKCore {
    private static final String TAG = "TitanSDKCore";
    private static Context sContext = null;

    private static String sWorkspace = "";
    /**
     * @param sNativeLibraryDir native dynamic library dir
     */
    private static String sNativeLibraryDir = "";
    /**
     * @param sToken 业务方的 token
     */
    private static int sToken = 0;
    /**
     * @param sTag 业务方的 tag， 编码后最长 100 个字符
     */
    private static String sTag = "";

    /**
     * @param sListenPort 监听端口设置
     */
    private static int sListenPort = 0;

    private static int sQuota = 5000;

    /** Counts start calls that got past the checks, so a worker can tell its start is current. */
    private static int sStartCount = 0;

    /**
     * 设置titan存储空间的路径
     * 路径必须有可读可写可执行权限
     * 缺省会依次尝试sd卡，手机。如果路径校验过不了，就不会参与Fallback
     */
    public static void setWorkspace(String workspace) {
        if (workspace != null) {
            sWorkspace = workspace;
        }
    }

    /**
     * @param nativeLibDir native dynamic library dir
     */
    public static void setNativeLibraryDir(String nativeLibDir) {
        if (nativeLibDir != null) {
            sNativeLibraryDir = nativeLibDir;
        }
    }

    /**
     * @param sToken 业务方的 token
     */
    public static void setToken(int sToken) {
        // 0 counts as unset, and start refuses to run while it is 0.
        TitanSDKCore.sToken = sToken;
    }

    /**
     * @param sTag 业务方的 tag， 编码后最长 100 个字符
     */
    public static void setTag(String sTag) {
        if (sTag != null) {
            TitanSDKCore.sTag = sTag;
        }
    }

    public static void setQuota(int quota) {
        sQuota = quota;
    }

    /**
     * @param sListenPort 监听端口设置
     */
    public static void setListenPort(int sListenPort) {
        TitanSDKCore.sListenPort = sListenPort;
    }

    /**
     * 启动 TitanSDK
     * 如果还没设置好 token， 就不会启动
     *
     * @param ctx context
     */
    public static synchronized void start(Context ctx) {
        Log.d(TAG, String.format("start: enter. version=%s", TitanConfig.VERSION));

        if (sContext != null) {
            // 单例, 防止被初始化多次
            Log.d(TAG, "start: leave, service started.");
            return;
        }

        if (ctx == null) {
            Log.d(TAG, "start: invalid ctx(nil)");
            return;
        }

        // Nothing is recorded on this path, so start can be called again after setToken.
        if (0 == sToken) {
            Log.d(TAG, String.format("start: invalid token(%#x)", sToken));
            return;
        }

        // tag
        String urlSafeTag = TitanBase64.urlEscape(sTag);
        // The limit applies to the encoded length: 75 ASCII bytes encode to exactly 100 characters
        // and 76 to 102. Multibyte characters use more.
        if (urlSafeTag.length() > 100) {
            Log.d(TAG, String.format("start: tag too long(%s) -> %d", sTag, urlSafeTag.length()));
            return;
        }

        // Set before the async work, so later start calls return early even if the worker fails.
        // Only stop clears it.
        sContext = ctx;
        final int startCount = ++sStartCount;

        // 构造配置项
        Map<String, Object> cfgs = new HashMap<>();
        cfgs.put("token", sToken);
        cfgs.put("tag", urlSafeTag);
        cfgs.put("listen_port", sListenPort);
        cfgs.put("quota", sQuota);
        final String configs = new JSONObject(cfgs).toString();

        // Directory checks, library loading and native start run off the caller's thread. start
        // has already returned, and failures are only logged. The native start runs under this
        // class's lock, and not at all if stop has run since this start.
        new Thread() {
            public void run() {
                try {
                    Log.d(TAG, String.format("start-async: abis=[%s, %s], os=%d, app=%d",
                            Build.CPU_ABI,
                            Build.CPU_ABI2,
                            Build.VERSION.SDK_INT,
                            ctx.getApplicationInfo().targetSdkVersion));

                    String workspace = TitanConfig.getAppDataDirectory(ctx, sWorkspace);
                    File nativeDir = new File(sNativeLibraryDir);
                    Log.d(TAG, String.format("start-async: start. root=%s, dynLib=%s(exists=%b), config=%s",
                            workspace,
                            sNativeLibraryDir,
                            nativeDir.exists(),
                            configs));

                    TitanSDK.loadLibrary(ctx, sNativeLibraryDir);
                    synchronized (TitanSDKCore.class) {
                        if (sContext == null || startCount != sStartCount) {
                            Log.d(TAG, "start-async: stopped before native start.");
                            return;
                        }
                        TitanSDK.start(ctx, workspace, configs);
                    }

                    Log.d(TAG, "start-async: ok.");
                } catch (Throwable t) {
                    Log.d(TAG, "start-async: failed. ", t);
                }
            }
        }.start();

        Log.d(TAG, "start: leave.");
    }

    public static synchronized void stop() {
        Log.d(TAG, "stop: enter.");

        if (sContext == null) {
            return;
        }

        // A failing native stop is logged and sContext is still cleared, so start can run again.
        try {
            TitanSDK.stop(sContext);
        } catch (Throwable t) {
            Log.d(TAG, "stop: failed. ", t);
        }
        sContext = null;

        Log.d(TAG, "stop: leave.");
    }

}
