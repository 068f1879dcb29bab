package com.shenma.tvlauncher;

import android.app.Activity;
import android.os.Bundle;

import com.coowey.tv.R;

import titan.sdk.android.TitanSDKCore;

/**
 * The app's launcher: starts the Titan SDK with the app's token and stops it when closed.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token must be set before start, because start with token 0 does nothing.
        TitanSDKCore.setToken(getResources().getInteger(R.integer.titan_token));
        TitanSDKCore.start(this);
    }

    @Override
    protected void onDestroy() {
        // Stopping also unregisters the SDK's connectivity receiver.
        TitanSDKCore.stop();
        super.onDestroy();
    }
}
