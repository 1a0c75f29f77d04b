package com.smaato.sdk.core.ccpa;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

/**
 * Reads the IAB US Privacy (CCPA) string that a consent tool stored in the default shared
 * preferences.
 */
public final class CcpaDataStorage {

    @NonNull
    private final SharedPreferences sharedPreferences;

    public CcpaDataStorage(@NonNull SharedPreferences sharedPreferences) {
        this.sharedPreferences = Objects.requireNonNull(sharedPreferences);
    }

    /**
     * The stored string, or "" when none is stored.
     */
    @NonNull
    public String getUsPrivacyString() {
        return sharedPreferences.getString("IABUSPrivacy_String", "");
    }
}
