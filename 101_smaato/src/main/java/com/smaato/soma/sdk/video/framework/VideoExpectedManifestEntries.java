/*
 * Lists the manifest entries the video module expects the host app to declare: no mandatory or
 * recommended permissions, and one activity, SmaatoVideoActivity.
 */
package com.smaato.soma.sdk.video.framework;

import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.util.collections.Lists;
import com.smaato.soma.sdk.video.widget.SmaatoVideoActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class VideoExpectedManifestEntries {

    @NonNull
    public static final Set<String> PERMISSIONS_MANDATORY =
            Collections.emptySet();

    @NonNull
    public static final Set<String> PERMISSIONS_STRONGLY_RECOMMENDED =
            Collections.emptySet();

    /**
     * Holds the fully qualified class name, wrapped so callers cannot add to or remove from it.
     */
    @NonNull
    public static final Set<String> ACTIVITIES = Collections.unmodifiableSet(
            new HashSet<String>(
                    Lists.of(
                            SmaatoVideoActivity.class.getName())
            ));

    /**
     * Only static constants live here, so the constructor stays private.
     */
    private VideoExpectedManifestEntries() {
    }
}
