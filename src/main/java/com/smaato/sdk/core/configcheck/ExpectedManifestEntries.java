/*
 * Holds, as three public final sets, the mandatory permissions, the strongly recommended
 * permissions and the activities that a module expects in the app manifest.
 */
package com.smaato.sdk.core.configcheck;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import java.util.Set;

/**
 * What a module needs declared in the app's AndroidManifest.xml; the SDK checks it at start.
 */
public final class ExpectedManifestEntries {

    @NonNull
    public final Set<String> permissionsMandatory;
    @NonNull
    public final Set<String> permissionsStronglyRecommended;
    @NonNull
    public final Set<String> activities;

    /**
     * Each set passes through Objects.requireNonNull before it is stored, and the final fields
     * cannot be reassigned afterwards.
     */
    public ExpectedManifestEntries(@NonNull Set<String> permissionsMandatory,
                                   @NonNull Set<String> permissionsStronglyRecommended,
                                   @NonNull Set<String> activities) {
        this.permissionsMandatory = Objects.requireNonNull(permissionsMandatory);
        this.permissionsStronglyRecommended = Objects.requireNonNull(permissionsStronglyRecommended);
        this.activities = Objects.requireNonNull(activities);
    }
}
