/*
 * Implements Video on top of a VideoAdPresenter. The constructor subscribes an inner listener to
 * the presenter, and that listener relays presenter events to the publisher's listeners on the
 * given handler's thread. Listener fields and the close-button flag are read and written only
 * inside handler-thread tasks, and the setters and show block the caller until those tasks finish.
 * Publisher listeners are held weakly, so a listener that nothing else references stops receiving
 * events.
 */
package com.smaato.soma.sdk.video.ad;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.soma.sdk.core.ad.UserInfo;
import com.smaato.soma.sdk.core.log.LogDomain;
import com.smaato.soma.sdk.core.log.Logger;
import com.smaato.soma.sdk.core.util.Objects;
import com.smaato.soma.sdk.core.util.Threads;
import com.smaato.soma.sdk.core.util.fi.Supplier;
import com.smaato.soma.sdk.video.repository.VideoAdPresenter;
import com.smaato.soma.sdk.video.widget.SmaatoVideoActivity;

import java.lang.ref.WeakReference;

final class VideoAd implements Video {

    @NonNull
    private final String publisherId;
    @NonNull
    private final String adSpaceId;
    @Nullable
    private final UserInfo userInfo;
    @NonNull
    private final Context context;
    @NonNull
    private final Handler handler;
    @NonNull
    private final VideoAdPresenter videoAdPresenter;
    @NonNull
    private final Logger logger;
    /**
     * Bridges presenter callbacks to publisher listeners; each relay reads the weak reference at
     * delivery time and does nothing if it has been cleared or never set.
     */
    @NonNull
    private final VideoAdPresenter.Listener videoAdPresenterListener = new VideoAdPresenter.Listener() {

        @Override
        public void onStart() {
            // The relay runs on the handler thread, so it sees listener fields in the state left
            // by the blocking setters below.
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onStartListener.get(), listener -> listener.onStart(VideoAd.this)));
        }

        @Override
        public void onClose() {
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onCloseListener.get(), listener -> listener.onClose(VideoAd.this)));
        }

        @Override
        public void onCompleted() {
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onCompleteListener.get(), listener -> listener.onComplete(VideoAd.this)));
        }

        // The viewed and error presenter events are accepted but not passed on to any publisher
        // listener.
        public void onAdViewed() {
        }

        @Override
        public void onAdClicked() {
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onClickListener.get(), listener -> listener.onClick(VideoAd.this)));
        }

        public void onAdError() {
        }

        @Override
        public void onTTLExpired() {
            Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(onTTLExpiredListener.get(), listener -> listener.onTtlExpired(VideoAd.this)));
        }
    };
    /**
     * Each listener field starts as an empty weak reference, never as null, so the relays can call
     * get without a null check.
     */
    @NonNull
    private WeakReference<OnCloseListener> onCloseListener = new WeakReference<>(null);
    @NonNull
    private WeakReference<OnStartListener> onStartListener = new WeakReference<>(null);
    @NonNull
    private WeakReference<OnCompleteListener> onCompleteListener = new WeakReference<>(null);
    @NonNull
    private WeakReference<OnClickListener> onClickListener = new WeakReference<>(null);
    @NonNull
    private WeakReference<OnTtlExpiredListener> onTTLExpiredListener = new WeakReference<>(null);
    /**
     * Defaults to false; it is passed to SmaatoVideoActivity.start only at the moment show runs.
     */
    private boolean closeButtonEnabled = false;

    VideoAd(@NonNull Context context, @NonNull Handler handler, @NonNull Logger logger, @NonNull VideoAdPresenter videoAdPresenter, @NonNull String publisherId, @NonNull String adSpaceId, @Nullable UserInfo userInfo) {

        this.context = Objects.requireNonNull(context);
        this.handler = Objects.requireNonNull(handler);
        this.logger = Objects.requireNonNull(logger);
        this.videoAdPresenter = Objects.requireNonNull(videoAdPresenter);
        this.publisherId = Objects.requireNonNull(publisherId);
        this.adSpaceId = Objects.requireNonNull(adSpaceId);
        this.userInfo = userInfo;
        // Subscribing here means events from the presenter reach this object for as long as the
        // presenter keeps the listener.
        videoAdPresenter.addListener(videoAdPresenterListener);
    }

    @Override
    @NonNull
    public String getPublisherId() {
        return publisherId;
    }

    @Override
    @NonNull
    public String getAdSpaceId() {
        return adSpaceId;
    }

    @Override
    @Nullable
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void setCloseButtonEnabled(boolean isActive) {
        // Runs the write on the handler thread and waits for it, so a later show on any thread
        // sees the new value.
        Threads.runOnHandlerThreadBlocking(handler, (Supplier<Void>) () -> {
            closeButtonEnabled = isActive;
            return null;
        });
    }

    @Override
    public void show() {
        Threads.runOnHandlerThreadBlocking(handler, (Runnable) () -> {
            // Presents only while the presenter reports itself valid; otherwise it only logs at
            // debug level and no activity starts.
            if (videoAdPresenter.isValid()) {
                SmaatoVideoActivity.start(context, publisherId, adSpaceId, closeButtonEnabled);
            } else {
                logger.debug(LogDomain.AD, "Video is already shown on screen or expired. Please request new one.");
            }
        });
    }

    @Override
    public boolean isAvailableForPresentation() {
        // Blocks the calling thread until the handler thread has read the presenter's validity.
        return Threads.runOnHandlerThreadBlocking(handler, (Supplier<Boolean>) videoAdPresenter::isValid);
    }

    @Override
    @NonNull
    public Video setOnCloseListener(@Nullable OnCloseListener listener) {
        // The listener is wrapped in a WeakReference, so the caller must keep its own strong
        // reference for callbacks to keep arriving.
        Threads.runOnHandlerThreadBlocking(handler, (Supplier<Void>) () -> {
            onCloseListener = new WeakReference<>(listener);
            return null;
        });
        // Returning this allows chained calls such as
        // video.setOnCloseListener(a).setOnStartListener(b).
        return this;
    }

    @Override
    @NonNull
    public Video setOnStartListener(@Nullable OnStartListener listener) {
        Threads.runOnHandlerThreadBlocking(handler, (Supplier<Void>) () -> {
            onStartListener = new WeakReference<>(listener);
            return null;
        });
        return this;
    }

    @Override
    @NonNull
    public Video setOnCompleteListener(@Nullable OnCompleteListener listener) {
        Threads.runOnHandlerThreadBlocking(handler, (Supplier<Void>) () -> {
            onCompleteListener = new WeakReference<>(listener);
            return null;
        });
        return this;
    }

    @Override
    @NonNull
    public Video setOnClickListener(@Nullable OnClickListener listener) {
        Threads.runOnHandlerThreadBlocking(handler, (Supplier<Void>) () -> {
            onClickListener = new WeakReference<>(listener);
            return null;
        });
        return this;
    }

    @Override
    @NonNull
    public Video setOnTtlExpiredListener(@Nullable OnTtlExpiredListener listener) {
        Threads.runOnHandlerThreadBlocking(handler, (Supplier<Void>) () -> {
            onTTLExpiredListener = new WeakReference<>(listener);
            return null;
        });
        return this;
    }
}
