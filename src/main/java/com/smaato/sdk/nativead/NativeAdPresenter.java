/*
 * Turns the ad response's native JSON into assets, a click URL and two tracker lists, then
 * downloads the icon and images and records impressions and clicks on the app's own views. Image
 * downloads and tracker GETs all go through one network client listener, and onResponse tells them
 * apart by whether the task is in imageTasks. The AdInteractor's state machine gets INITIALISE at
 * construction, then ADDED_ON_SCREEN, IMPRESSION, CLICK, EXPIRE_TTL and DESTROY as they happen.
 * setListener starts the time-to-live timer, and an impression or destroy cancels it.
 */
package com.smaato.sdk.nativead;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.AdObject;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.deeplink.LinkResolver;
import com.smaato.sdk.core.deeplink.UrlResolveListener;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkHttpRequest;
import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.network.execution.NetworkLayerException;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.fi.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Presents a native ad of the ad server's OpenRTB native JSON: loads its image drawables, and
 * fires its impression and click trackers (GET) when the app's views show and are clicked.
 */
final class NativeAdPresenter implements AdPresenter, NativeAdRenderer {

    @NonNull
    private final Logger logger;
    @NonNull
    private final NetworkClient networkClient;
    @NonNull
    private final Resources resources;
    @NonNull
    private final SomaApiContext somaApiContext;
    @NonNull
    private final NativeAdAssets assets;
    @NonNull
    private final String clickUrl;
    @NonNull
    private final List<String> clickTrackers;
    @NonNull
    private final List<String> impressionTrackers;
    /**
     * Its AdObject is an empty anonymous instance, so only the state machine's events carry
     * meaning here.
     */
    @NonNull
    private final AdInteractor<AdObject> interactor = new AdInteractor<>(new AdObject() { }, AdStateMachine.create());
    /** The image of each running image request. */
    @NonNull
    private final Map<Task, NativeAdAssets.Image> imageTasks = new ConcurrentHashMap<>();
    /**
     * The number of image requests still waiting for a response. The response that brings it to
     * zero runs onImagesLoaded.
     */
    @NonNull
    private final AtomicInteger pendingImages = new AtomicInteger();
    @NonNull
    private final Handler handler = Threads.newUiHandler();
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly what setListener posted.
     */
    @NonNull
    private final Runnable ttlExpiry = this::onTtlExpired;
    @Nullable
    private Runnable onImagesLoaded;
    @Nullable
    private NativeAd nativeAd;
    /**
     * Volatile because destroy clears it while network callbacks may read it on other threads.
     */
    @Nullable
    private volatile NativeAd.Listener listener;
    /**
     * Makes sure the impression trackers and onAdImpressed fire at most once.
     */
    private boolean impressed;
    private volatile boolean destroyed;

    private NativeAdPresenter(@NonNull Logger logger, @NonNull NetworkClient networkClient, @NonNull Resources resources,
                              @NonNull SomaApiContext somaApiContext, @NonNull NativeAdAssets assets, @NonNull String clickUrl,
                              @NonNull List<String> clickTrackers, @NonNull List<String> impressionTrackers) {
        this.logger = logger;
        this.networkClient = networkClient;
        this.resources = resources;
        this.somaApiContext = somaApiContext;
        this.assets = assets;
        this.clickUrl = clickUrl;
        this.clickTrackers = clickTrackers;
        this.impressionTrackers = impressionTrackers;
        interactor.onEvent(AdStateMachine.Event.INITIALISE);
        // Every request this presenter starts reports here, whether it is an image or a tracker.
        networkClient.setListener(new NetworkClient.Listener() {
            @Override
            public void onRequestSuccess(@NonNull NetworkClient client, @NonNull Task task, @NonNull NetworkResponse response) {
                // Any status other than 200 is treated like a failure, with a null body, so the
                // image keeps no drawable.
                onResponse(task, response.getResponseCode() == 200 ? response.getBody() : null);
            }

            @Override
            public void onRequestError(@NonNull NetworkClient client, @NonNull Task task, @NonNull NetworkLayerException exception) {
                logger.error(LogDomain.AD, "Native ad request failed: %s", exception.getMessage());
                // An error still goes through onResponse so the pending-image count reaches zero.
                onResponse(task, null);
            }
        });
    }

    /**
     * The presenter of the response's JSON: {@code {"native":{"assets":[..],"link":{"url":..,
     * "clicktrackers":[..]},"imptrackers":[..]}}}, whose assets are a title, images (type 1 the
     * icon, others the main images) and data (type 1 sponsored, 2 text, 3 rating, 12 cta).
     */
    @NonNull
    static NativeAdPresenter create(@NonNull Logger logger, @NonNull NetworkClient networkClient,
                                    @NonNull Resources resources, @NonNull SomaApiContext somaApiContext) throws JSONException {
        final ApiAdResponse response = somaApiContext.getApiAdResponse();
        final JSONObject json = new JSONObject(new String(response.getBody(), Charset.forName(response.getCharset())))
                .getJSONObject("native");
        final JSONArray assetArray = json.getJSONArray("assets");
        // the title at 0, the data by their type
        final String[] texts = new String[13];
        NativeAdAssets.Image icon = null;
        final List<NativeAdAssets.Image> images = new ArrayList<>();
        for (int i = 0; i < assetArray.length(); i++) {
            final JSONObject asset = assetArray.getJSONObject(i);
            if (asset.has("title")) {
                texts[0] = asset.getJSONObject("title").getString("text");
            } else if (asset.has("img")) {
                final JSONObject img = asset.getJSONObject("img");
                final NativeAdAssets.Image image = new NativeAdAssets.Image(Uri.parse(img.getString("url")));
                // optInt gives 0 when "type" is absent, so an image without a type counts as a
                // main image. With several type-1 images, the last one becomes the icon.
                if (img.optInt("type") == 1) {
                    icon = image;
                } else {
                    images.add(image);
                }
            } else if (asset.has("data")) {
                final JSONObject data = asset.getJSONObject("data");
                final int type = data.optInt("type");
                if (type > 0 && type < texts.length) {
                    // A repeated data type overwrites the earlier value.
                    texts[type] = data.getString("value");
                }
            }
        }
        // A missing "link" or "url" throws JSONException, so no presenter is built.
        final JSONObject link = json.getJSONObject("link");
        final NativeAdAssets assets = new NativeAdAssets(texts[0], texts[2], texts[1], texts[12],
                texts[3] == null ? null : Double.valueOf(texts[3]), icon, images);
        return new NativeAdPresenter(logger, networkClient, resources, somaApiContext, assets, link.getString("url"),
                strings(link.optJSONArray("clicktrackers")), strings(json.optJSONArray("imptrackers")));
    }

    @NonNull
    private static List<String> strings(@Nullable JSONArray array) throws JSONException {
        final List<String> strings = new ArrayList<>();
        // A null array gives an empty list, so a response without trackers fires nothing.
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }

    /**
     * Loads the drawables of the icon and the images, then runs the callback: on a network thread,
     * or at once when there are no images. An image that fails to load keeps no drawable.
     */
    void loadImages(@NonNull Runnable callback) {
        // Copied so the icon can be added without touching the assets' own list.
        final List<NativeAdAssets.Image> all = new ArrayList<>(assets.images());
        if (assets.icon() != null) {
            all.add(assets.icon());
        }
        if (all.isEmpty()) {
            // Runs on the caller's thread because no request is made.
            callback.run();
            return;
        }
        // The callback and the count are set before any task starts, so even a response that
        // arrives at once finds them.
        onImagesLoaded = callback;
        pendingImages.set(all.size());
        for (NativeAdAssets.Image image : all) {
            final Task task = networkClient.performNetworkRequest(get(image.uri().toString()), null);
            // The task is put in the map before it starts. Otherwise an early response would be
            // taken for a tracker, and the count would never reach zero.
            imageTasks.put(task, image);
            task.start();
        }
    }

    private void onResponse(@NonNull Task task, @Nullable byte[] body) {
        // Removing the task means each image response is counted only once.
        final NativeAdAssets.Image image = imageTasks.remove(task);
        if (image == null) {
            return; // a tracker
        }
        // decodeByteArray returns null for bytes that are not an image, which counts the same as a
        // failed download.
        final Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
        if (bitmap == null) {
            logger.error(LogDomain.AD, "Native ad image %s could not be loaded", image.uri());
        } else {
            image.drawable = new BitmapDrawable(resources, bitmap);
        }
        // With two images and an icon the count starts at 3, and the third response to finish runs
        // the callback on its delivery thread.
        if (pendingImages.decrementAndGet() == 0 && onImagesLoaded != null) {
            onImagesLoaded.run();
        }
    }

    /**
     * From now on the ad's events go to the listener; starts the ad's time to live.
     */
    void setListener(@NonNull NativeAd nativeAd, @NonNull NativeAd.Listener listener) {
        this.nativeAd = nativeAd;
        this.listener = listener;
        // The delay is the expiration time minus now, and never less than 0. For example, an ad
        // expiring in 5000 ms fires ttlExpiry after 5000 ms, and an ad already past its expiration
        // fires it right away.
        handler.postDelayed(ttlExpiry, Math.max(0, somaApiContext.getApiAdResponse().getExpiration().getTimestamp()
                - System.currentTimeMillis()));
    }

    @NonNull
    @Override
    public NativeAdAssets getAssets() {
        return assets;
    }

    @Override
    public void registerForImpression(@NonNull View view) {
        interactor.onEvent(AdStateMachine.Event.ADDED_ON_SCREEN);
        // A view that is already attached counts at once. Otherwise the impression waits for the
        // view's first attach.
        if (view.isAttachedToWindow()) {
            onImpression();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View attached) {
                // The listener removes itself so that a later re-attach does not trigger it again.
                attached.removeOnAttachStateChangeListener(this);
                onImpression();
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View detached) {
            }
        });
    }

    @Override
    public void registerForClicks(@NonNull Iterable<? extends View> views) {
        for (View view : views) {
            // setOnClickListener replaces any click listener the app had set on the view.
            view.setOnClickListener(this::onClick);
        }
    }

    private void onImpression() {
        // Also refuses after destroy, so no trackers fire for a destroyed ad.
        if (impressed || destroyed) {
            return;
        }
        impressed = true;
        // After an impression the ad no longer reports TTL expiry.
        handler.removeCallbacks(ttlExpiry);
        interactor.onEvent(AdStateMachine.Event.IMPRESSION);
        fire(impressionTrackers);
        notifyListener(listener -> listener.onAdImpressed(nativeAd));
    }

    private void onClick(@NonNull View view) {
        if (destroyed) {
            return;
        }
        interactor.onEvent(AdStateMachine.Event.CLICK);
        // The click trackers start before the click URL is resolved, so they fire whether or not
        // an app can open it.
        fire(clickTrackers);
        final Context context = view.getContext();
        new LinkResolver(context).resolve(clickUrl, new UrlResolveListener() {
            @Override
            public void onSuccess(@NonNull Consumer<Context> launcher) {
                // Launches with the clicked view's context.
                launcher.accept(context);
            }

            @Override
            public void onError() {
                logger.error(LogDomain.AD, "No app opens the native ad's click URL %s", clickUrl);
            }
        });
        notifyListener(listener -> listener.onAdClicked(nativeAd));
    }

    private void onTtlExpired() {
        interactor.onEvent(AdStateMachine.Event.EXPIRE_TTL);
        notifyListener(listener -> listener.onTtlExpired(nativeAd));
    }

    private void notifyListener(@NonNull Consumer<NativeAd.Listener> event) {
        // The listener is read once, so a destroy that runs at the same moment cannot null it
        // between the check and the call.
        final NativeAd.Listener current = listener;
        if (current != null && !destroyed) {
            event.accept(current);
        }
    }

    private void fire(@NonNull List<String> urls) {
        for (String url : urls) {
            // Fire-and-forget: responses reach onResponse and are dropped, since these tasks are
            // not in imageTasks.
            networkClient.performNetworkRequest(get(url), null).start();
        }
    }

    @NonNull
    private static NetworkRequest get(@NonNull String url) {
        return new NetworkHttpRequest.Builder().setUrl(url).setMethod(NetworkRequest.Method.GET).build();
    }

    /**
     * An empty view: the app shows a native ad's assets in views of its own.
     */
    @NonNull
    @Override
    public AdContentView getAdContentView(@NonNull Context context) {
        return new AdContentView(context) { };
    }

    @NonNull
    @Override
    public AdInteractor<? extends AdObject> getAdInteractor() {
        return interactor;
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
        // Becomes false at expiration even before onTtlExpired has run.
        return !destroyed && !somaApiContext.getApiAdResponse().getExpiration().isExpired();
    }

    /**
     * Stops the time to live; the ad's views record nothing more and the listener hears nothing more.
     */
    @Override
    public void destroy() {
        // destroyed is set first, so callbacks already in flight check it and stop before they
        // notify or fire trackers.
        destroyed = true;
        listener = null;
        handler.removeCallbacks(ttlExpiry);
        interactor.onEvent(AdStateMachine.Event.DESTROY);
    }
}
