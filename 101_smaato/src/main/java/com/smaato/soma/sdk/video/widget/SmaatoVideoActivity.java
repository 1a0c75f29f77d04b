/*
 * Full-screen activity that shows a video ad taken from an injected repository, and closes when
 * the ad reports a close or when setup fails. start() puts the publisher id, ad space id and
 * close-button flag into intent extras. onCreate injects its dependencies, looks up a presenter by
 * those ids, sets the close-button option, attaches the close listener and uses the presenter's
 * view as its content. Every failure goes to onError, which destroys any presenter, logs the
 * message and finishes.
 */
package com.smaato.soma.sdk.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.smaato.soma.sdk.core.AndroidsInjector;
import com.smaato.soma.sdk.core.log.LogDomain;
import com.smaato.soma.sdk.core.log.Logger;
import com.smaato.soma.sdk.core.ui.AdContentView;
import com.smaato.soma.sdk.core.util.Objects;
import com.smaato.soma.sdk.core.util.diinjection.Inject;
import com.smaato.soma.sdk.video.repository.VideoAdPresenter;
import com.smaato.soma.sdk.video.repository.VideoAdPresenterListenerAdapter;
import com.smaato.soma.sdk.video.repository.VideoRepository;

/**
 * Smaato Video Ad Activity
 * It handles the Smaato Video Ad Lifecycle from presentation till dismissal
 */

public class SmaatoVideoActivity extends Activity {

    private static final String LOG_TAG = SmaatoVideoActivity.class.getName();

    /**
     * These extra keys are written by start() and read back during onCreate, so both sides must
     * use the same key.
     */
    private static final String EXTRA_PUBLISHER_ID = "extra_publisher_id";
    private static final String EXTRA_AD_SPACE_ID = "extra_ad_space_id";
    private static final String EXTRA_ENABLE_CLOSE_BUTTON = "extra_enable_close_button";

    /**
     * Stays null if injection or the id lookup failed, which is why onError and onDestroy check
     * it.
     */
    @Nullable
    private VideoAdPresenter videoAdPresenter;

    /**
     * Filled by AndroidsInjector.inject in initRepository; null here is treated as the SDK not
     * being initialised.
     */
    @Nullable
    @Inject
    private VideoRepository videoRepository;

    @Nullable
    @Inject
    private Logger logger;

    @NonNull
    private final VideoAdPresenterListenerAdapter listener = new VideoAdPresenterListenerAdapter() {
        @Override
        public void onClose() {
            finish();
        }
    };

    public static void start(@NonNull Context context,
                             @NonNull String publisherId,
                             @NonNull String adSpaceId,
                             boolean enableCloseButton) {
        Objects.requireNonNull(publisherId);
        Objects.requireNonNull(adSpaceId);

        // NEW_TASK is needed because the caller may pass a non-Activity context, such as the
        // application context.
        context.startActivity(new Intent(context, SmaatoVideoActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_PUBLISHER_ID, publisherId)
                .putExtra(EXTRA_AD_SPACE_ID, adSpaceId)
                .putExtra(EXTRA_ENABLE_CLOSE_BUTTON, enableCloseButton)
        );

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before the null check below, or videoRepository would still be null.
        initRepository();

        if (videoRepository != null) {
            onRepositoryInitialised(videoRepository);
        } else {
            onError("Smaato SDK is not initialised.");
        }

    }

    private void initWithAdPresenter(@NonNull VideoAdPresenter videoAdPresenter) {
        // If the extra is missing, it defaults to false and the close button stays disabled.
        videoAdPresenter.enableCloseButton(getIntent().getBooleanExtra(EXTRA_ENABLE_CLOSE_BUTTON, false));
        videoAdPresenter.addListener(listener);
        AdContentView adContentView = videoAdPresenter.getAdContentView(this);
        if (adContentView != null) {
            setContentView(adContentView);
        } else {
            onError("Video Ad is not available for presentation");
        }
    }

    private void onRepositoryInitialised(@NonNull VideoRepository videoRepository) {
        videoAdPresenter = obtainVideoAdPresenter(videoRepository);
        if (videoAdPresenter != null) {
            initWithAdPresenter(videoAdPresenter);
        } else {
            onError("Video Ad is not available for presentation");
        }
    }

    private void initRepository() {
        AndroidsInjector.inject(this);
    }

    @Nullable
    private VideoAdPresenter obtainVideoAdPresenter(@NonNull VideoRepository videoRepository) {
        String publisherId = getIntent().getStringExtra(EXTRA_PUBLISHER_ID);
        String adSpaceId = getIntent().getStringExtra(EXTRA_AD_SPACE_ID);
        // A missing or empty id returns null, which the caller reports as "Video Ad is not
        // available for presentation".
        if (!TextUtils.isEmpty(adSpaceId) && !TextUtils.isEmpty(publisherId)) {
            return videoRepository.getVideoAdPresenter(publisherId, adSpaceId);
        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // During a configuration change, such as a rotation, the presenter is left alive and only
        // the activity is torn down.
        if (!isChangingConfigurations()) {
            if (videoAdPresenter != null) {
                videoAdPresenter.destroy();
            }
        }
        super.onDestroy();
    }

    private void onError(@NonNull String message) {
        // This can be null when the failure happened before a presenter was obtained.
        if (videoAdPresenter != null) {
            videoAdPresenter.destroy();
        }
        logError(message);
        finish();
    }

    private void logError(@NonNull String message) {
        // Falls back to android.util.Log when injection supplied no logger, as in the
        // uninitialised-SDK path.
        if (logger != null) {
            logger.error(LogDomain.WIDGET, message);
        } else {
            Log.e(LOG_TAG, message);
        }
    }

}
