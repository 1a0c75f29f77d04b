/*
 * Wraps a loaded video ad and relays presenter events to whichever client listeners are set. When
 * shown, it passes the publisher id, the ad space id and the close-button flag to
 * SmaatoVideoActivity. The constructor registers an inner presenter listener. Each of its
 * callbacks dispatches through the shared handler to the matching client listener. The setters,
 * show and the availability check all run their work through that same handler, so the listener
 * fields and the close-button flag are always accessed via it. Presentation starts only while the
 * presenter reports itself valid.
 */
package com.smaato.sdk.video.ad;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.video.repository.VideoAdPresenter;
import com.smaato.sdk.video.widget.SmaatoVideoActivity;

/**
 * Video ad that was preloaded and can be displayed.
 */
final class VideoAd implements Video {

    @NonNull
    private final Context context;
    /**
     * The single handler that every read and write of this object's mutable state goes through,
     * both from the public methods and from the presenter callbacks.
     */
    @NonNull
    final Handler handler;
    @NonNull
    private final Logger logger;
    @NonNull
    private final VideoAdPresenter videoAdPresenter;
    @NonNull
    private final String publisherId;
    @NonNull
    private final String adSpaceId;
    @Nullable
    private final UserInfo userInfo;
    /**
     * Client callbacks, each replaceable at any time. Each dispatch wraps the field in
     * Objects.onNotNull, so a null here means the matching presenter event reaches no client.
     */
    @Nullable
    OnCloseListener onCloseListener;
    @Nullable
    OnStartListener onStartListener;
    @Nullable
    OnCompleteListener onCompleteListener;
    @Nullable
    OnClickListener onClickListener;
    @Nullable
    OnTtlExpiredListener onTTLExpiredListener;

    /**
     * Off by default. The value seen on the handler when show runs is the one handed to the
     * activity, so it must be set before show to take effect.
     */
    private boolean closeButtonEnabled = false;

    VideoAd(@NonNull final Context context,
            @NonNull Handler handler,
            @NonNull final Logger logger,
            @NonNull final VideoAdPresenter videoAdPresenter,
            @NonNull final String publisherId,
            @NonNull final String adSpaceId,
            @Nullable final UserInfo userInfo) {

        this.context = Objects.requireNonNull(context);
        this.handler = Objects.requireNonNull(handler);
        this.logger = Objects.requireNonNull(logger);
        this.videoAdPresenter = Objects.requireNonNull(videoAdPresenter);
        this.publisherId = Objects.requireNonNull(publisherId);
        this.adSpaceId = Objects.requireNonNull(adSpaceId);
        this.userInfo = userInfo;
        // The listener field is already assigned here even though it is declared below, because
        // field initializers run before the constructor body.
        videoAdPresenter.addListener(videoAdPresenterListener);
    }

    @NonNull
    @Override
    public String getPublisherId() {
        return publisherId;
    }

    @NonNull
    @Override
    public String getAdSpaceId() {
        return adSpaceId;
    }

    @Nullable
    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Bridges presenter events to client listeners. Each lambda reads the listener field when it
     * runs, not at construction, so a listener replaced later still receives subsequent events.
     */
    @NonNull
    private final VideoAdPresenter.Listener videoAdPresenterListener = new VideoAdPresenter.Listener() {
        @Override
        public void onStart() {
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onStartListener, listener -> listener.onStart(VideoAd.this)));
        }

        public void onAdViewed() {

        }

        @Override
        public void onAdClicked() {
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onClickListener, listener -> listener.onClick(VideoAd.this)));
        }

        public void onAdError() {

        }

        @Override
        public void onClose() {
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onCloseListener, listener -> listener.onClose(VideoAd.this)));
        }

        @Override
        public void onCompleted() {
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onCompleteListener, listener -> listener.onComplete(VideoAd.this)));
        }

        @Override
        public void onTTLExpired() {
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onTTLExpiredListener, listener -> listener.onTtlExpired(VideoAd.this)));
        }
    };

    @Override
    public void setCloseButtonEnabled(boolean enabled) {
        // Only stores the flag. A presentation that has already started is unaffected, because
        // show reads the value once and passes it to the activity.
        Threads.runOnHandlerThreadBlocking(handler, () -> closeButtonEnabled = enabled);
    }

    @Override
    public void show() {
        Threads.runOnHandlerThreadBlocking(handler, () -> {
            // When the presenter is no longer valid (already shown or expired, per the log text),
            // no activity is started and the call only logs at debug level.
            if (videoAdPresenter.isValid()) {
                SmaatoVideoActivity.start(context, publisherId, adSpaceId, closeButtonEnabled);
            } else {
                logger.debug(LogDomain.AD, "Video is already shown on screen or expired. Please request new one.");
            }
        });
    }

    @Override
    public boolean isAvailableForPresentation() {
        // Uses the blocking variant so the presenter's validity, checked on the handler, can be
        // returned to the caller.
        return Threads.runOnHandlerThreadBlocking(handler, videoAdPresenter::isValid);
    }

    @Override
    @NonNull
    public Video setOnCloseListener(@Nullable OnCloseListener onCloseListener) {
        Threads.runOnHandlerThreadBlocking(handler, () -> { this.onCloseListener = onCloseListener; });
        // Returns this so the setters can be chained, e.g.
        // video.setOnStartListener(a).setOnCloseListener(b).
        return this;
    }

    @Override
    @NonNull
    public Video setOnStartListener(@Nullable OnStartListener onStartListener) {
        Threads.runOnHandlerThreadBlocking(handler, () -> { this.onStartListener = onStartListener; });
        return this;
    }

    @Override
    @NonNull
    public Video setOnCompleteListener(@Nullable OnCompleteListener onCompleteListener) {
        Threads.runOnHandlerThreadBlocking(handler, () -> { this.onCompleteListener = onCompleteListener; });
        return this;
    }

    @Override
    @NonNull
    public Video setOnClickListener(@Nullable OnClickListener onClickListener) {
        Threads.runOnHandlerThreadBlocking(handler, () -> { this.onClickListener = onClickListener; });
        return this;
    }

    @Override
    @NonNull
    public Video setOnTtlExpiredListener(@Nullable OnTtlExpiredListener onTtlExpiredListener) {
        Threads.runOnHandlerThreadBlocking(handler, () -> { this.onTTLExpiredListener = onTtlExpiredListener; });
        return this;
    }
}
