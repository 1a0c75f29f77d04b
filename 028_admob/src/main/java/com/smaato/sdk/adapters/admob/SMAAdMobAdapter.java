/*
 * Acts as a Google Mobile Ads mediation adapter. Initialization reports success right away, and
 * the version queries return fixed VersionInfo values. The SDK version is parsed once from the
 * build's version name when the class loads, and subclasses can read the ad space id from the
 * server parameters.
 */
package com.smaato.sdk.adapters.admob;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.smaato.sdk.core.util.TextUtils;

import java.util.List;
import java.util.Map;

public class SMAAdMobAdapter extends Adapter {

  private static final String TAG = SMAAdMobAdapter.class.getSimpleName();

  /**
   * Built once at class load; with VERSION_NAME "21.6.6" this is 21.6.6.
   */
  private static final VersionInfo SDK_VERSION = createVersionInfo();
  private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

  @Override
  public void initialize(@NonNull final Context context,
                         @NonNull final InitializationCompleteCallback initializationCompleteCallback,
                         @NonNull final List<MediationConfiguration> mediationConfigurationList) {
    // Signals success at once and ignores the mediation configurations.
    initializationCompleteCallback.onInitializationSucceeded();
  }

  @NonNull
  @Override
  public VersionInfo getVersionInfo() {
    return ADAPTER_VERSION;
  }

  @NonNull
  @Override
  public VersionInfo getSDKVersionInfo() {
    return SDK_VERSION;
  }

  @Nullable
  protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
    // The "parameter" server value is parsed into a map, and the "adSpaceId" entry is returned, or
    // null if that key is absent.
    final Map<String, String> queryMap = TextUtils.parseQueryToCaseInsensitiveMap(mediationAdConfiguration.getServerParameters().getString("parameter"));
    return queryMap.get("adSpaceId");
  }

  @NonNull
  protected String getSmaatoAdapterVersion() {
    // Gives the full version string, such as "21.6.6", unlike getVersionInfo's fixed 1.0.0.
    return BuildConfig.VERSION_NAME;
  }

  @NonNull
  private static VersionInfo createVersionInfo() {
    final String version = BuildConfig.VERSION_NAME;
    try {
      final String[] splits = version.split("\\.");
      return new VersionInfo(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]), Integer.parseInt(splits[2]));
    } catch (Exception e) {
      Log.d(TAG, "Invalid version name:" + version);
      return new VersionInfo(0, 0, 0);
    }
  }

}
