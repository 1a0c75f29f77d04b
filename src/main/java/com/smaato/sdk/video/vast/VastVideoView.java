/*
 * Connects VideoView callbacks to the presenter. On prepare it resumes from the presenter's saved
 * position, starts playback, reports the start and begins polling progress. Completion and errors
 * stop the polling and refresh the close control. Detaching stops polling and playback and stores
 * the position back in the presenter for the next view.
 */
package com.smaato.sdk.video.vast;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.smaato.sdk.core.ui.AdContentView;

/**
 * Plays the media file of a {@link VastVideoAdPresenter}'s ad full size with a close control in the
 * top corner; a tap on the video opens the click-through URL.
 */
final class VastVideoView extends AdContentView {

    private static final long PROGRESS_INTERVAL_MILLIS = 250;

    @NonNull
    private final VastVideoAdPresenter presenter;
    @NonNull
    private final VideoView videoView;
    @NonNull
    private final ImageButton closeButton;
    @NonNull
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The VAST Duration is preferred; when it parsed as 0, the player's own duration is
            // used.
            final long duration = presenter.vastAd.durationMillis > 0 ? presenter.vastAd.durationMillis : videoView.getDuration();
            presenter.onProgress(videoView.getCurrentPosition(), duration);
            // Reposts itself until onEnded or onDetachedFromWindow removes it.
            postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    VastVideoView(@NonNull Context context, @NonNull VastVideoAdPresenter presenter) {
        super(context);
        this.presenter = presenter;
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        closeButton = new ImageButton(context);
        videoView.setOnPreparedListener(player -> {
            // Resumes where a previous view stopped; for the first view the position is still 0.
            videoView.seekTo(presenter.position);
            videoView.start();
            presenter.onPlaybackStarted();
            post(progress);
        });
        videoView.setOnCompletionListener(player -> {
            presenter.onPlaybackCompleted();
            onEnded();
        });
        videoView.setOnErrorListener((player, what, extra) -> {
            presenter.onPlaybackError();
            onEnded();
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // does not also call the completion listener.
            return true;
        });
        videoView.setOnClickListener(view -> presenter.onClicked(getContext()));
        videoView.setVideoURI(Uri.parse(presenter.vastAd.mediaFileUrl));
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // Hidden at first unless close was already enabled. Without a rewarded listener it appears
        // in onEnded once playback stops.
        closeButton.setVisibility(presenter.isCloseButtonShown() ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(view -> presenter.onCloseClicked());
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private void onEnded() {
        removeCallbacks(progress);
        closeButton.setVisibility(presenter.isCloseButtonShown() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progress);
        // The position is saved before stopPlayback releases the player.
        presenter.position = videoView.getCurrentPosition();
        videoView.stopPlayback();
        super.onDetachedFromWindow();
    }
}
