package com.smaato.sdk.richmedia.mraid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.util.PermissionChecker;
import com.smaato.sdk.richmedia.widget.AdWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media volume (MRAID audioVolumeChange) and the MRAID features it supports.
 */
public final class MraidEnvironment {

    /**
     * The media volume in percent of its maximum, or null when unknown.
     */
    @Nullable
    public final Float audioVolume;

    private MraidEnvironment(@Nullable Float audioVolume) {
        this.audioVolume = audioVolume;
    }

    @NonNull
    public static MraidEnvironment create(@NonNull Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int max = audioManager == null ? 0 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return new MraidEnvironment(max <= 0 ? null : 100f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max);
    }

    /**
     * sms and tel on a phone, inlineVideo in a hardware accelerated web view, location with a
     * location permission.
     */
    @NonNull
    public static List<String> getSupportedFeatures(@NonNull Context context, @NonNull AdWebView webView,
                                                    @NonNull PermissionChecker permissionChecker) {
        final List<String> features = new ArrayList<>();
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            features.add("sms");
            features.add("tel");
        }
        if (webView.isHardwareAccelerated()) {
            features.add("inlineVideo");
        }
        if (permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            features.add("location");
        }
        return features;
    }
}
