/*
 * Exercises the Titan SDK and its helpers under Robolectric, with the app's native library folder
 * pointed at the engine library in target/native and its titan.log read to see which calls reached
 * the engine ("start <json>", "network N", "stop"). setUp clears the workspace and tag, deletes
 * the log and makes connected Wi-Fi the active network, and tearDown stops the SDK, so each test
 * begins from a stopped SDK. Start runs on a worker, so tests wait for the SDK's "start-async" log
 * message before reading the engine's log.
 */
package titan.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.coowey.tv.R;
import com.shenma.tvlauncher.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TitanSDKTest {
    /** Where the build puts the engine's stand-in from stubs/titan. */
    static final String ENGINE_DIR = new File("target/native").getAbsolutePath();

    /**
     * Gives each test a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent connectivityChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    private File engineLog;

    @Before
    public void setUp() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.nativeLibraryDir = ENGINE_DIR;
        // Clears settings that another test in the same run may have left on the SDK's static
        // state.
        TitanSDKCore.setWorkspace("");
        TitanSDKCore.setTag("");
        // With an empty workspace the data directory falls back to external storage, so the log is
        // expected there.
        engineLog = new File(Environment.getExternalStorageDirectory(), "titan-com.coowey.tv/titan.log");
        // Deleting first makes each list start empty and lets a test check that no start reached
        // the engine.
        engineLog.delete();
        // Connected Wi-Fi means a start reports "network 1".
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, true);
    }

    @After
    public void tearDown() {
        // Stops any running engine and unregisters the receiver so neither leaks into the next
        // test.
        TitanSDKCore.stop();
    }

    private void setActiveNetwork(int type, boolean connected) {
        // A negative type means no active network at all, so the info is null.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private List<String> readEngineLog() throws Exception {
        // Before any start the file is absent, so an empty list is returned instead of an
        // exception.
        return engineLog.exists() ? Files.readAllLines(engineLog.toPath()) : new ArrayList<>();
    }

    /** Waits (bounded) for the SDK's start worker to end, then gives the engine's log. */
    private List<String> awaitStart() throws Exception {
        // Polls at most 200 times 50 ms, about 10 seconds.
        for (int i = 0; i < 200; i++) {
            if (ShadowLog.getLogsForTag("TitanSDKCore").stream().anyMatch(l -> l.msg.startsWith("start-async: ok")
                    || l.msg.startsWith("start-async: failed") || l.msg.startsWith("start-async: stopped"))) {
                break;
            }
            Thread.sleep(50);
        }
        // Clearing stops the next call from matching this start's message.
        ShadowLog.clear();
        return readEngineLog();
    }

    @Test
    public void appStartStartsEngineWithTokenAndClosingStopsIt() throws Exception {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();

        List<String> log = awaitStart();
        // The start config, then the first network report.
        assertEquals(2, log.size());
        JSONObject config = new JSONObject(log.get(0).substring("start ".length()));
        assertEquals(app.getResources().getInteger(R.integer.titan_token), config.getInt("token"));
        assertEquals("network 1", log.get(1));
        assertTrue(shadowOf(app).hasReceiverForIntent(connectivityChange));

        launcher.destroy();
        // Closing the activity appends "stop" as the third line and removes the receiver.
        assertEquals("stop", readEngineLog().get(2));
        assertFalse(shadowOf(app).hasReceiverForIntent(connectivityChange));
    }

    @Test
    public void startNeedsTokenAndShortTagRunsOnceAndAgainAfterStop() throws Exception {
        // Token 0 is refused, and so is a 76-character tag, whose encoding is 102 characters, over
        // the 100 allowed: nothing is written.
        TitanSDKCore.setToken(0);
        TitanSDKCore.start(app);
        TitanSDKCore.setToken(42);
        TitanSDKCore.setTag("??>".repeat(25) + "?"); // 102 characters encoded
        TitanSDKCore.start(app);
        assertFalse(engineLog.exists());

        // 75 characters encode to exactly 100, which is accepted.
        TitanSDKCore.setTag("??>".repeat(25)); // 100 characters encoded
        TitanSDKCore.setListenPort(8899);
        TitanSDKCore.setQuota(300);
        TitanSDKCore.start(app);
        List<String> log = awaitStart();
        assertEquals(2, log.size());
        JSONObject config = new JSONObject(log.get(0).substring("start ".length()));
        assertEquals(42, config.getInt("token"));
        assertEquals("Pz8-".repeat(25), config.getString("tag"));
        assertEquals(8899, config.getInt("listen_port"));
        assertEquals(300, config.getInt("quota"));
        assertEquals("network 1", log.get(1));

        // A second start while running adds no lines; stop appends "stop".
        TitanSDKCore.start(app);
        TitanSDKCore.stop();
        assertEquals(List.of(log.get(0), log.get(1), "stop"), readEngineLog());

        TitanSDKCore.start(app);
        // After a stop, start runs again and writes the same config as the fourth line.
        assertEquals(log.get(0), awaitStart().get(3));
        TitanSDKCore.stop();

        // Stopped before the worker reached the native start (the SDK's lock holds it back until
        // then): the engine and receiver stay stopped.
        synchronized (TitanSDKCore.class) {
            TitanSDKCore.start(app);
            TitanSDKCore.stop();
        }
        // Only a lone "stop" is added; awaitStart ends on "start-async: stopped".
        assertEquals(List.of(log.get(0), log.get(1), "stop", log.get(0), log.get(1), "stop", "stop"), awaitStart());
        assertFalse(shadowOf(app).hasReceiverForIntent(connectivityChange));
    }

    @Test
    public void connectivityChangeSetsOfflineThenCurrentType() throws Exception {
        TitanSDKCore.setToken(42);
        TitanSDKCore.start(app);
        awaitStart();
        setActiveNetwork(ConnectivityManager.TYPE_ETHERNET, true);

        app.sendBroadcast(connectivityChange);
        shadowOf(Looper.getMainLooper()).idle();

        // Index 0 is the start config and index 1 the start's own report; the broadcast then adds
        // offline followed by the new type.
        assertEquals(List.of("network 1", "network 0", "network 1"), readEngineLog().subList(1, 4));
    }

    @Test
    public void onlineTypeIsOneOnlyForConnectedWifiOrEthernet() {
        // Only connected Wi-Fi or Ethernet count as online; mobile, disconnected or no network all
        // give 0.
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(1, NetworkUtil.getOnlineType(app));
        setActiveNetwork(ConnectivityManager.TYPE_ETHERNET, true);
        assertEquals(1, NetworkUtil.getOnlineType(app));
        setActiveNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(0, NetworkUtil.getOnlineType(app));
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(0, NetworkUtil.getOnlineType(app));
        setActiveNetwork(-1, false);
        assertEquals(0, NetworkUtil.getOnlineType(app));
    }

    @Test
    public void proxyUrlUnwrapsToRawUrl() {
        // The encoding drops padding ("ab" gives "YWI", not "YWI=") and uses '-' where standard
        // Base64 has '+'.
        assertEquals("YWI", TitanBase64.urlEscape("ab"));
        assertEquals("Pz8-", TitanBase64.urlEscape("??>"));
        String raw = "http://cdn.example.com/live/a.m3u8?x=1&y=2";
        assertEquals(raw, TitanBase64.getRawUrl("http://127.0.0.1:8899/play?url=" + TitanBase64.urlEscape(raw)));

        // Another host, or a local address with no url parameter, comes back unchanged.
        String otherHost = "http://192.0.2.1/play?url=" + TitanBase64.urlEscape(raw);
        assertEquals(otherHost, TitanBase64.getRawUrl(otherHost));
        assertEquals("http://127.0.0.1:8899/play?id=1", TitanBase64.getRawUrl("http://127.0.0.1:8899/play?id=1"));
    }

    @Test
    public void workspaceIsUsedWhenUsableElseExternalStorage() throws Exception {
        String suffix = "/titan-com.coowey.tv";
        String workspace = tmp.getRoot().getPath();
        // A usable workspace gets the package suffix appended, and that directory is created.
        assertEquals(workspace + suffix, TitanConfig.getAppDataDirectory(app, workspace));
        assertTrue(new File(workspace + suffix).isDirectory());

        String external = Environment.getExternalStorageDirectory().getAbsolutePath() + suffix;
        // An empty workspace, or one under a folder that does not exist, falls back to external
        // storage.
        assertEquals(external, TitanConfig.getAppDataDirectory(app, ""));
        assertEquals(external, TitanConfig.getAppDataDirectory(app, workspace + "/missing/parent"));
    }

    @Test
    public void libraryLoadFallsBackToInstalledFolderAndOnlyLogsFailure() throws Exception {
        // An empty file cannot load, so the loader falls back to the app's native library folder;
        // both outcomes are only logged, and nothing is thrown.
        String broken = tmp.newFile("libtitan.so").getPath();
        TitanSDK.loadLibrary(app, tmp.getRoot().getPath());

        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("TitanSDK").forEach(l -> logs.add(l.msg));
        assertTrue(logs.contains("loadNativeLibrary: load failed at " + broken));
        assertTrue(logs.contains("loadNativeLibrary: load success at " + ENGINE_DIR + "/libtitan.so"));
    }
}
