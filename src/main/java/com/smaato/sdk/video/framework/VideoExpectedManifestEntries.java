/*
 * Declares fixed sets of manifest requirements for the video module: no mandatory or strongly
 * recommended permissions, and one activity, given by SmaatoVideoActivity's fully qualified class
 * name.
 */
package com.smaato.sdk.video.framework;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.video.widget.SmaatoVideoActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class VideoExpectedManifestEntries {

    @NonNull
    public final static Set<String> PERMISSIONS_MANDATORY = Collections.emptySet();
    @NonNull
    public final static Set<String> PERMISSIONS_STRONGLY_RECOMMENDED = Collections.emptySet();
    /**
     * The copy is wrapped as unmodifiable, so callers cannot add or remove entries.
     */
    @NonNull
    public final static Set<String> ACTIVITIES = Collections.unmodifiableSet(new HashSet<>(
            Lists.of(SmaatoVideoActivity.class.getName())));

    private VideoExpectedManifestEntries () {}
}
