/*
 * Static entry point for requesting a video ad. The first call fills the injected instance field,
 * and every load is then forwarded to that instance. If injection leaves the field null, the
 * request is only logged and the listener is never called.
 */
package com.smaato.soma.sdk.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.smaato.soma.sdk.core.AndroidsInjector;
import com.smaato.soma.sdk.core.util.diinjection.Inject;
import com.smaato.soma.sdk.video.ad.Video;
import com.smaato.soma.sdk.video.ad.VideoAdError;

public final class SmaatoSdkVideo {

    private static final String LOG_TAG = SmaatoSdkVideo.class.getSimpleName();

    /**
     * Filled by static injection, not by assignment in this class; volatile makes a value written
     * under the lock visible to later unsynchronized reads.
     */
    @Inject
    @Nullable
    private static volatile SmaatoSdkVideoInstance videoInstance;

    private SmaatoSdkVideo() {
    }

    private static void init() {
        if (videoInstance == null) {
            synchronized (SmaatoSdkVideo.class) {
                if (videoInstance == null) {
                    // The second null check inside the lock stops two racing first calls from both
                    // running the injection.
                    AndroidsInjector.injectStatic(SmaatoSdkVideo.class);
                }
            }
        }
    }

    public static void loadAd(@NonNull Context context,
                              @NonNull String publisherId,
                              @NonNull String adSpaceId,
                              @NonNull LoadListener loadListener) {
        init();
        // Read once into a local so the null check and the call below use the same value.
        final SmaatoSdkVideoInstance instance = videoInstance;
        if (instance != null) {
            // Always passes null user info, so the instance builds user info from its provider
            // instead of merging per-request values.
            instance.loadAd(context, publisherId, adSpaceId, null, loadListener);
        } else {
            Log.e(LOG_TAG, "SomaSdk is not initialized. SomaSdk.init() should be called before ad request");
        }
    }

    public interface LoadListener {

        void onAdLoaded(@NonNull Video video);

        void onAdFailedToLoad(@NonNull VideoAdError error);
    }
}
