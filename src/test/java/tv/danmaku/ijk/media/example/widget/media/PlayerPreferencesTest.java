/*
 * Checks that PlayerPreferences reads settings from the app's default SharedPreferences under keys
 * named in string resources, and how it picks a player type from a stored setting or the player
 * screens' static types.
 */
package tv.danmaku.ijk.media.example.widget.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.coowey.tv.R;
import com.shenma.tvlauncher.vod.LivePlayerActivity;
import com.shenma.tvlauncher.vod.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same store PlayerPreferences reads, so edits here show up in its getters.
     */
    private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
    private final PlayerPreferences preferences = new PlayerPreferences(app);

    @Test
    public void settingsStoredUnderResourceKeysComeBack() {
        // An unset pixel format reads as an empty string, and an unset flag reads as false.
        assertEquals("", preferences.getPixelFormat());
        stored.edit()
                .putString(app.getString(R.string.pref_key_pixel_format), "fcc-rv32")
                .putBoolean(app.getString(R.string.pref_key_enable_surface_view), true)
                .commit();

        assertEquals("fcc-rv32", preferences.getPixelFormat());
        assertTrue(preferences.isEnableSurfaceView());
        assertFalse(preferences.isEnableTextureView());
    }

    @Test
    public void playerTypeFallsBackToLiveOrVodType() {
        // With nothing stored, the VOD screen's type is used.
        VideoPlayerActivity.playerType = 1;
        LivePlayerActivity.playerType = 2;
        assertEquals(1, preferences.getPlayerType());

        // A stored "LIVE" of 1 with a non-numeric player setting gives the live screen's type.
        stored.edit().putInt("LIVE", 1).putString(app.getString(R.string.pref_key_player), "ijk").commit();
        assertEquals(2, preferences.getPlayerType());

        // A numeric player setting overrides both screen types.
        stored.edit().putString(app.getString(R.string.pref_key_player), "3").commit();
        assertEquals(3, preferences.getPlayerType());
    }
}
