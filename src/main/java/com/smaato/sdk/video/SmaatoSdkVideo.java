package com.smaato.sdk.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.util.diinjection.Inject;
import com.smaato.sdk.video.ad.Video;
import com.smaato.sdk.video.ad.VideoAdError;

/**
 * This class provides methods to load ads in Video format.
 *
 * @see Video
 */
public final class SmaatoSdkVideo {

    /**
     * Is implemented by the app publisher in order to receive callbacks about
     * the loading state of an ad.
     */
    public interface LoadListener {
        /**
         * Called when an ad is loaded and ready.
         * This method is called on the main thread.
         *
         * @param videoAd A loaded Video object.
         */
        void onAdLoaded(@NonNull Video videoAd);

        /**
         * Called when ad loading fails.
         * This method is called on the main thread.
         *
         * @param videoAdError error encapsulating the error and failed ad
         *                     request.
         */
        void onAdFailedToLoad(@NonNull VideoAdError videoAdError);
    }

    private static final String LOG_TAG = SmaatoSdkVideo.class.getSimpleName();

    @Nullable
    @Inject
    private static volatile SmaatoSdkVideoInstance videoInstance;

    /**
     * A private constructor in order to prevent instantiation.
     */
    private SmaatoSdkVideo() {
    }

    /**
     * This method is called internally on methods of public API for making sure
     * that the video instance is injected.
     */
    private static void init() {
        // Double-checked locking. The volatile field lets the unlocked first read skip the lock
        // once injection has happened. The second check inside the lock keeps two racing threads
        // from both injecting.
        if (videoInstance == null) {
            synchronized (SmaatoSdkVideo.class) {
                if (videoInstance == null) {
                    AndroidsInjector.injectStatic(SmaatoSdkVideo.class);
                }
            }
        }
    }

    /**
     * Loads a video ad of specified ad space.
     * If the ad is successfully loaded, {@link LoadListener#onAdLoaded(Video)}
     * method is called with a loaded {@link Video} object.
     * If any error occurs, {@link LoadListener#onAdFailedToLoad(VideoAdError)}
     * method is called with an {@link VideoAdError} with a specific error code.
     *
     * @param context          Context object which maintains Activity lifecycle.
     * @param publisherId      Unique identifier of a publisher.
     * @param adSpaceId        Unique identifier of an ad space which you declare in your
     *                         account panel. Mustn't be empty.
     * @param videoLoadListener An {@link LoadListener} object. We will
     *                         call you back when we load an ad (with loaded Video object)
     *                         and when we fail to load an ad (with VideoAdError object).
     *                         Callbacks will be called on the main thread.
     */
    public static void loadAd(@NonNull Context context,
                              @NonNull String publisherId,
                              @NonNull String adSpaceId,
                              @NonNull LoadListener videoLoadListener) {
        init();

        // Read the volatile field once, so the null check and the call see the same instance.
        final SmaatoSdkVideoInstance sdkVideoInstance = videoInstance;
        // If injection left the field null, the request is dropped after a log line. The listener
        // then gets no callback at all.
        if (sdkVideoInstance == null) {
            Log.e(LOG_TAG, "SmaatoSdk is not initialized. SmaatoSdk.init() should be called before ad request");
        } else {
            // The public API passes no user info, so the instance builds it from the provider
            // instead of merging.
            sdkVideoInstance.loadAd(context, publisherId, adSpaceId, null, videoLoadListener);
        }
    }
}
