package com.shenma.tvlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric, the Android host here: installs the engine's stand-in built
 * from stubs/titan as the app's native library, launches the launcher activity, delivers one
 * connectivity change and closes the activity, printing the log. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRun {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The SDK loads its engine from nativeLibraryDir, so this points that directory at
        // target/native.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.nativeLibraryDir = new File("target/native").getAbsolutePath();

        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls at most 200 × 50 ms = 10 s for the start worker's outcome, then goes on either
        // way.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("TitanSDKCore").stream()
                .noneMatch(l -> l.msg.startsWith("start-async: ok") || l.msg.startsWith("start-async: failed")); i++) {
            Thread.sleep(50);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the queued broadcast before the activity is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.destroy();
    }
}
