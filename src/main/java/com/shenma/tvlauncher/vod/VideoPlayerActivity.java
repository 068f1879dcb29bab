package com.shenma.tvlauncher.vod;

import android.app.Activity;

/**
 * The static field is shared by every instance in the process.
 */
public class VideoPlayerActivity extends Activity {
    /**
     * The player type this screen uses.
     */
    public static int playerType;
}
