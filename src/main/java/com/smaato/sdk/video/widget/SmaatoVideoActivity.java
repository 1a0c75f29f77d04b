/*
 * A full-screen activity that shows a video ad already loaded for a publisher and ad space. start
 * packs the two ids and the close-button flag into the launch intent. onCreate injects
 * dependencies, then looks for a presenter in the video repository first and the retained
 * repository second, so a presenter stored by an earlier instance can still be found. The
 * presenter gets the close-button setting and a close listener, then supplies the content view.
 * Any failure logs an error, destroys a held presenter and finishes the activity.
 */
package com.smaato.sdk.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.diinjection.Inject;
import com.smaato.sdk.video.repository.RetainedAdPresenterRepository;
import com.smaato.sdk.video.repository.VideoAdPresenter;
import com.smaato.sdk.video.repository.VideoAdPresenterListenerAdapter;
import com.smaato.sdk.video.repository.VideoRepository;

public class SmaatoVideoActivity extends Activity {

    private static final String LOG_TAG = SmaatoVideoActivity.class.getName();
    private static final String EXTRA_PUBLISHER_ID = "extra_publisher_id";
    private static final String EXTRA_AD_SPACE_ID = "extra_ad_space_id";
    private static final String EXTRA_ENABLE_CLOSE_BUTTON = "extra_enable_close_button";
    /**
     * Closing the ad finishes the activity; other presenter events are left to the adapter.
     */
    @NonNull
    private final VideoAdPresenterListenerAdapter listener = new VideoAdPresenterListenerAdapter() {

        @Override
        public void onClose() {
            finish();
        }
    };
    @Nullable
    private VideoAdPresenter videoAdPresenter;
    @Inject
    @Nullable
    private VideoRepository videoRepository;
    @Inject
    @Nullable
    private RetainedAdPresenterRepository retainedAdPresenterRepository;
    @Inject
    @Nullable
    private Logger logger;

    public static void start(@NonNull Context context, @NonNull String publisherId, @NonNull String adSpaceId, boolean enableCloseButton) {
        Objects.requireNonNull(publisherId);
        Objects.requireNonNull(adSpaceId);
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, such as the application
        // context.
        context.startActivity(new Intent(context, SmaatoVideoActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_PUBLISHER_ID, publisherId)
                .putExtra(EXTRA_AD_SPACE_ID, adSpaceId)
                .putExtra(EXTRA_ENABLE_CLOSE_BUTTON, enableCloseButton));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidsInjector.inject(this);
        // Without both repositories no presenter can be looked up, so the activity logs and
        // finishes at once.
        if (videoRepository == null || retainedAdPresenterRepository == null) {
            onError("Smaato SDK is not initialised.");
            return;
        }

        this.videoAdPresenter = getAdPresenterFromRepositories(videoRepository, retainedAdPresenterRepository);

        if (videoAdPresenter != null) {
            initWithAdPresenter(videoAdPresenter);
        } else {
            onError("Video Ad is not available for presentation");
        }
    }

    @Nullable
    private VideoAdPresenter getAdPresenterFromRepositories(@NonNull VideoRepository videoRepository,
            @NonNull RetainedAdPresenterRepository videoRetainedAdPresenterRepository) {

        final String publisherId = getIntent().getStringExtra(EXTRA_PUBLISHER_ID);
        final String adSpaceId = getIntent().getStringExtra(EXTRA_AD_SPACE_ID);

        // A missing or empty id yields null, which onCreate reports as an unavailable ad.
        if (TextUtils.isEmpty(adSpaceId) || TextUtils.isEmpty(publisherId)) {
            return null;
        }

        VideoAdPresenter videoAdPresenter = videoRepository.getVideoAdPresenter(publisherId, adSpaceId);
        // The retained repository is consulted only when the video repository has nothing for this
        // id pair. A presenter found in the video repository is also stored in the retained one.
        if (videoAdPresenter == null) {
            videoAdPresenter = videoRetainedAdPresenterRepository.get(publisherId, adSpaceId);
        } else {
            videoRetainedAdPresenterRepository.put(videoAdPresenter);
        }
        return videoAdPresenter;
    }

    private void initWithAdPresenter(@NonNull VideoAdPresenter videoAdPresenter) {
        // The close button stays disabled when the extra is absent.
        videoAdPresenter.enableCloseButton(getIntent().getBooleanExtra(EXTRA_ENABLE_CLOSE_BUTTON, false));
        videoAdPresenter.addListener(listener);
        final AdContentView adContentView = videoAdPresenter.getAdContentView(this);
        // If no view is supplied, onError destroys the presenter, because the field was already
        // assigned in onCreate.
        if (adContentView != null) {
            setContentView(adContentView);
        } else {
            onError("Video Ad is not available to provide View for presentation");
        }
    }

    @Override
    protected void onDestroy() {
        // On a configuration change the presenter is kept, so it can still be retrieved from the
        // retained repository.
        if (!isChangingConfigurations() && videoAdPresenter != null) {
            videoAdPresenter.destroy();
        }
        super.onDestroy();
    }

    private void onError(@NonNull String message) {
        // onError can run before any presenter is assigned, for example when injection fails,
        // hence the null check.
        if (videoAdPresenter != null) {
            videoAdPresenter.destroy();
        }
        logError(message);
        finish();
    }

    private void logError(@NonNull String message) {
        // Falls back to Log.e when no logger was injected.
        if (logger != null) {
            logger.error(LogDomain.WIDGET, message);
        } else {
            Log.e(LOG_TAG, message);
        }
    }

    /**
     * super is not called, so back presses go only to the presenter and are ignored while none is
     * held.
     */
    public void onBackPressed() {
        Objects.onNotNull(videoAdPresenter,
                videoAdPresenter -> videoAdPresenter.onBackPressed()
        );
    }
}
