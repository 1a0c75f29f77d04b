/*
 * Checks a named permission against the stored Context; checkCallingOrSelfPermission counts it as
 * granted when either the calling process or this app holds it.
 */
package com.smaato.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

/**
 * Tells whether the app holds a permission.
 */
public class PermissionChecker {

    @NonNull
    private final Context context;

    public PermissionChecker(@NonNull Context context) {
        this.context = Objects.requireNonNull(context);
    }

    public boolean isPermissionGranted(@NonNull String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
