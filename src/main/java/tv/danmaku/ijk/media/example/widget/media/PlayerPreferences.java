/*
 * Reads player settings from the app's default SharedPreferences, each under a key taken from a
 * string resource. Every boolean flag defaults to false when unset, and the pixel format defaults
 * to an empty string. getPlayerType falls back to a type chosen by the "LIVE" preference. The
 * constructor keeps only the application context.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.coowey.tv.R;
import com.shenma.tvlauncher.utils.PreferenceUtils;
import com.shenma.tvlauncher.vod.LivePlayerActivity;
import com.shenma.tvlauncher.vod.VideoPlayerActivity;

/**
 * Player 设置获取工具类
 */
public class PlayerPreferences {
  private Context appContext;
  private SharedPreferences preferences;

  public PlayerPreferences(Context context) {
    appContext = context.getApplicationContext();
    preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
  }


  public String getPixelFormat() {
    String key = appContext.getString(R.string.pref_key_pixel_format);
    // An empty string means no pixel format has been stored.
    return preferences.getString(key, "");
  }

  /**
   * The option is stored as a string. When it is unset, Integer.parseInt("") throws, so the
   * fallback applies. The fallback uses LivePlayerActivity's type when the "LIVE" preference is
   * nonzero, otherwise VideoPlayerActivity's.
   */
  public int getPlayerType() {
    String key = appContext.getString(R.string.pref_key_player);
    String playerType = preferences.getString(key, "");
    int live = PreferenceUtils.getInt(appContext, "LIVE", 0);
    try {
      // A stored "2" returns 2, while a stored "abc" throws and takes the same fallback as an
      // unset value.
      return Integer.parseInt(playerType);
    } catch (NumberFormatException e) {
      return live == 0 ? VideoPlayerActivity.playerType : LivePlayerActivity.playerType;
    }
  }

  //媒体编码handle分辨率变化
  public boolean isMediaCodecHandleResolutionChange() {
    String key = appContext.getString(R.string.pref_key_media_codec_handle_resolution_change);
    // getBoolean throws ClassCastException if the key holds a value of another type; this applies
    // to each flag getter below.
    return preferences.getBoolean(key, false);
  }

  //    SurfaceView 渲染
  public boolean isEnableSurfaceView() {
    String key = appContext.getString(R.string.pref_key_enable_surface_view);
    return preferences.getBoolean(key, false);
  }

  //后台播放
  public boolean isEnableBackgroundPlay() {
    String key = appContext.getString(R.string.pref_key_enable_background_play);
    return preferences.getBoolean(key, false);
  }

  //自定义纹理视图播放
  public boolean isEnableDetachedSurfaceTexture() {
    String key = appContext.getString(R.string.pref_key_enable_detached_surface_texture);
    return preferences.getBoolean(key, false);
  }

  //media 数据源标注
  public boolean isUsingMediaDataSource() {
    String key = appContext.getString(R.string.pref_key_using_mediadatasource);
    return preferences.getBoolean(key, false);
  }


  public boolean isUsingOpenSlEs() {
    String key = appContext.getString(R.string.pref_key_using_opensl_es);
    return preferences.getBoolean(key, false);
  }

  public boolean isUsingMediaCodecAutoRotate() {
    String key = appContext.getString(R.string.pref_key_using_media_codec_auto_rotate);
    return preferences.getBoolean(key, false);
  }

  public boolean isEnableNoView() {
    String key = appContext.getString(R.string.pref_key_enable_no_view);
    // Unset means false, as with the other flags.
    return preferences.getBoolean(key, false);
  }

  //textureView 渲染
  public boolean isEnableTextureView() {
    // Nothing here ties this flag to isEnableSurfaceView or isEnableNoView, so several rendering
    // flags can be true at once and the caller must decide which one wins.
    String key = appContext.getString(R.string.pref_key_enable_texture_view);
    return preferences.getBoolean(key, false);
  }



}
