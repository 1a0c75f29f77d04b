/*
 * The view reports playback start, progress, end, errors, taps and closes back into this
 * presenter. The presenter updates the ad state machine, fires tracking requests and passes each
 * event to the video listeners and, when set, the rewarded listener. The constructor sends
 * INITIALISE and posts a time-to-live check on the UI handler, which destroy cancels. The view
 * reads position and isCloseButtonShown to resume playback and to set up its close control.
 */
package com.smaato.sdk.video.vast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkHttpRequest;
import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.repository.VideoAdPresenter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Presents a VAST video ad in a {@link VastVideoView}: the start of playback is the impression,
 * the close control is shown from the start when enabled, else once playback has ended. Each
 * tracking event's URLs are requested once; listeners are told on the main thread. Valid until it
 * is put on screen or its time to live runs out. As a {@link RewardedAdPresenter} (rewarded
 * video), the rewarded screen draws the close button when told by its listener.
 */
final class VastVideoAdPresenter implements VideoAdPresenter, RewardedAdPresenter {

    @NonNull
    private final Logger logger;
    @NonNull
    private final NetworkClient networkClient;
    @NonNull
    private final SomaApiContext somaApiContext;
    @NonNull
    final VastAd vastAd;
    /**
     * isValid and the TTL check act only in CREATED, and onPlaybackStarted acts only while
     * IMPRESSION is an allowed transition.
     */
    @NonNull
    private final StateMachine<AdStateMachine.Event, AdStateMachine.State> stateMachine = AdStateMachine.create();
    @NonNull
    private final AdInteractor<VastAd> adInteractor;
    /**
     * Copy-on-write so that listeners can be added or removed while tell is looping over them.
     */
    @NonNull
    private final List<VideoAdPresenter.Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Names of events already tracked, so repeated quartile or close calls request each event's
     * URLs only once.
     */
    @NonNull
    private final Set<String> trackedEvents = new HashSet<>();
    @NonNull
    private final Handler handler = Threads.newUiHandler();
    @NonNull
    private final Runnable ttlCheck = () -> {
        // Acts only while the state is still CREATED. Only the video listeners hear of the expiry;
        // the rewarded listener gets no call.
        if (stateMachine.getCurrentState() == AdStateMachine.State.CREATED) {
            stateMachine.onEvent(AdStateMachine.Event.EXPIRE_TTL);
            tell(VideoAdPresenter.Listener::onTTLExpired, null);
        }
    };
    @Nullable
    private volatile RewardedAdPresenter.Listener rewardedListener;
    private volatile boolean closeButtonEnabled;
    /**
     * Set when playback completes or fails. It makes the ad closable and turns the close event
     * from skip into closeLinear.
     */
    private boolean ended;
    /**
     * Playback position kept for the next view, e.g. after a configuration change.
     */
    int position;

    VastVideoAdPresenter(@NonNull Logger logger, @NonNull NetworkClient networkClient,
                         @NonNull SomaApiContext somaApiContext, @NonNull VastAd vastAd) {
        this.logger = logger;
        this.networkClient = networkClient;
        this.somaApiContext = somaApiContext;
        this.vastAd = vastAd;
        adInteractor = new AdInteractor<>(vastAd, stateMachine);
        stateMachine.onEvent(AdStateMachine.Event.INITIALISE);
        // The delay is the time left until the response's expiration timestamp, clamped at 0. For
        // example, an expiry 30 s away posts the check 30000 ms later, and an expiry already
        // passed posts it at once.
        handler.postDelayed(ttlCheck, Math.max(0,
                somaApiContext.getApiAdResponse().getExpiration().getTimestamp() - System.currentTimeMillis()));
    }

    @NonNull
    @Override
    public AdContentView getAdContentView(@NonNull Context context) {
        // Each call sends ADDED_ON_SCREEN and returns a new view, which starts from the stored
        // position.
        stateMachine.onEvent(AdStateMachine.Event.ADDED_ON_SCREEN);
        return new VastVideoView(context, this);
    }

    @NonNull
    @Override
    public AdInteractor<VastAd> getAdInteractor() {
        return adInteractor;
    }

    @NonNull
    @Override
    public String getPublisherId() {
        return somaApiContext.getApiAdRequest().getPublisherId();
    }

    @NonNull
    @Override
    public String getAdSpaceId() {
        return somaApiContext.getApiAdRequest().getAdSpaceId();
    }

    @NonNull
    @Override
    public String getSessionId() {
        return somaApiContext.getApiAdResponse().getSessionId();
    }

    @Override
    public boolean isValid() {
        // The expiration check also catches time running out before the posted TTL check has
        // fired.
        return stateMachine.getCurrentState() == AdStateMachine.State.CREATED
                && !somaApiContext.getApiAdResponse().getExpiration().isExpired();
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(ttlCheck);
        stateMachine.onEvent(AdStateMachine.Event.DESTROY);
    }

    @MainThread
    @Override
    public void onBackPressed() {
        // Back does nothing until closing is allowed, that is, until close has been enabled or
        // playback has ended.
        if (isClosable()) {
            onCloseClicked();
        }
    }

    @Override
    public void enableCloseButton(boolean enable) {
        closeButtonEnabled = enable;
    }

    @Override
    public void addListener(@NonNull VideoAdPresenter.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull VideoAdPresenter.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setListener(@Nullable RewardedAdPresenter.Listener listener) {
        rewardedListener = listener;
    }

    boolean isClosable() {
        return closeButtonEnabled || ended;
    }

    /**
     * Whether the view shows its own close control: not on a rewarded screen, which has its own.
     */
    boolean isCloseButtonShown() {
        return rewardedListener == null && isClosable();
    }

    void onPlaybackStarted() {
        // Only a start that the state machine allows as an impression fires the Impression and
        // start tracking and the listener calls; otherwise nothing happens.
        if (stateMachine.isTransitionAllowed(AdStateMachine.Event.IMPRESSION)) {
            stateMachine.onEvent(AdStateMachine.Event.IMPRESSION);
            track("Impression");
            track("start");
            // Video listeners get onStart and onAdViewed, while the rewarded listener gets only
            // onStart.
            tell(listener -> {
                listener.onStart();
                listener.onAdViewed();
            }, listener -> listener.onStart(this));
        }
    }

    void onProgress(long positionMillis, long durationMillis) {
        // A zero or negative duration tracks no quartile.
        if (durationMillis > 0) {
            final String[] quartiles = {"firstQuartile", "midpoint", "thirdQuartile"};
            // Each pass tracks every quartile already reached, and track drops the repeats.
            // Example: at 16000 ms of 30000 ms, 64000 ≥ 30000 and ≥ 60000 but < 90000, so
            // firstQuartile and midpoint are tracked.
            for (int i = 0; i < quartiles.length && positionMillis * 4 >= durationMillis * (i + 1); i++) {
                track(quartiles[i]);
            }
        }
    }

    void onPlaybackCompleted() {
        ended = true;
        track("complete");
        // After completion the rewarded listener is also told to show its close button, since the
        // rewarded screen draws its own.
        tell(VideoAdPresenter.Listener::onCompleted, listener -> {
            listener.onCompleted(this);
            listener.onShowCloseButton();
        });
    }

    void onPlaybackError() {
        ended = true;
        logger.error(LogDomain.AD, "Video %s could not be played", vastAd.mediaFileUrl);
        tell(VideoAdPresenter.Listener::onAdError, listener -> {
            listener.onAdError(this);
            listener.onShowCloseButton();
        });
    }

    /**
     * Tracks the click and opens the click-through URL.
     */
    void onClicked(@NonNull Context context) {
        // Without a click-through URL a tap does nothing: no CLICK event, no tracking and no
        // listener call.
        if (vastAd.clickThroughUrl == null) {
            return;
        }
        stateMachine.onEvent(AdStateMachine.Event.CLICK);
        track("ClickTracking");
        tell(VideoAdPresenter.Listener::onAdClicked, listener -> listener.onAdClicked(this));
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vastAd.clickThroughUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            logger.error(LogDomain.AD, "No app opens the click-through URL %s", vastAd.clickThroughUrl);
        }
    }

    @Override
    public void onCloseClicked() {
        // Closing before the end is tracked as skip, and closing after completion or an error as
        // closeLinear.
        track(ended ? "closeLinear" : "skip");
        tell(VideoAdPresenter.Listener::onClose, listener -> listener.onClose(this));
    }

    private void tell(@NonNull Consumer<VideoAdPresenter.Listener> event,
                      @Nullable Consumer<RewardedAdPresenter.Listener> rewardedEvent) {
        // Video listeners are told before the rewarded one, and a null rewardedEvent leaves the
        // rewarded listener out.
        for (VideoAdPresenter.Listener listener : listeners) {
            event.accept(listener);
        }
        // The volatile field is read once, so a concurrent setListener(null) cannot clear it
        // between the check and the call.
        final RewardedAdPresenter.Listener listener = rewardedListener;
        if (listener != null && rewardedEvent != null) {
            rewardedEvent.accept(listener);
        }
    }

    private void track(@NonNull String event) {
        // add returns false for an event that was already tracked, so its URLs are requested once.
        // Each GET is started with no per-request callback.
        if (trackedEvents.add(event)) {
            for (String url : vastAd.getTrackingUrls(event)) {
                networkClient.performNetworkRequest(new NetworkHttpRequest.Builder()
                        .setUrl(url).setMethod(NetworkRequest.Method.GET).build(), null).start();
            }
        }
    }
}
