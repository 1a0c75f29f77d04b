/*
 * Wires rich media ads into the container through registry(), and also acts as a view tracker
 * listener that reports impressions to one InterstitialAdController. Two static helpers convert
 * each edge of a Rect between pixels and density-independent pixels.
 */
package com.smaato.sdk.richmedia.ad;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenterNameShaper;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.richmedia.ad.tracker.ViewTrackerListener;

public class RichMediaModule implements ViewTrackerListener {

    /**
     * publisherId becomes appId and adSpaceId becomes secret in RegistryInitializer. Only the
     * shaper and publisherId are checked here, so a null in either is rejected before the registry
     * is built.
     */
    @NonNull
    public static DiRegistry registry(
            @NonNull AdPresenterNameShaper adPresenterNameShaper,
            @NonNull String publisherId,
            @NonNull String adSpaceId) {
        Objects.requireNonNull(adPresenterNameShaper);
        Objects.requireNonNull(publisherId);
        return DiRegistry.of(RegistryInitializer.create(adPresenterNameShaper, publisherId, adSpaceId));
    }

    /**
     * The controller that receives impressions; create() sets it once and it never changes.
     */
    private final InterstitialAdController adPresenter;

    private RichMediaModule(InterstitialAdController adPresenter) {
        this.adPresenter = adPresenter;
    }

    /**
     * The tracked ad view has been viewed: the wrapped controller counts the impression.
     */
    @Override
    public void onViewed() {
        InterstitialAdController.onImpressionTracked(adPresenter);
    }

    public static ViewTrackerListener create(InterstitialAdController adPresenter) {
        return new RichMediaModule(adPresenter);
    }

    /**
     * Each of the four edges is converted separately through UIUtils, so the result's width and
     * height come from the converted edges rather than from converting the size itself.
     */
    @NonNull
    public static Rect pxToDp(@NonNull Context context, @NonNull Rect pxRect) {
        return new Rect(
                UIUtils.pxToDp(context, pxRect.left),
                UIUtils.pxToDp(context, pxRect.top),
                UIUtils.pxToDp(context, pxRect.right),
                UIUtils.pxToDp(context, pxRect.bottom));
    }

    /**
     * The input rect is read as dp values, and each edge is scaled to pixels with
     * UIUtils.dpToPixels; the edges are converted independently, as in pxToDp.
     */
    @NonNull
    public static Rect dpToPx(@NonNull Context context, @NonNull Rect pxRect) {
        return new Rect(
                UIUtils.dpToPixels(context, pxRect.left),
                UIUtils.dpToPixels(context, pxRect.top),
                UIUtils.dpToPixels(context, pxRect.right),
                UIUtils.dpToPixels(context, pxRect.bottom));
    }

    /**
     * Gives the interactor function its own interface type so the container can register and look
     * it up by this type instead of a generic Function.
     */
    interface InterstitialPresenterFunction extends Function<InterstitialAdObject, InterstitialAdInteractor> { }
}
