/*
 * Loads video ads. loadAd checks the listener and context, builds an ad request from the publisher
 * id, ad space id, display size and user info, and hands it to the repository. Repository
 * callbacks are moved onto the UI thread. There a success becomes a Video built by the factory,
 * and a failure becomes a VideoAdError carrying the mapped error type. Caller user info is merged
 * field by field with SDK-wide values, and without it the provider builds one. Any exception while
 * building the request is logged and reported as an invalid request.
 */
package com.smaato.sdk.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.Gender;
import com.smaato.sdk.core.LatLng;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.AdSettings;
import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.ad.UserInfoProvider;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.video.ad.Video;
import com.smaato.sdk.video.ad.VideoAdError;
import com.smaato.sdk.video.ad.VideoError;
import com.smaato.sdk.video.ad.VideoFactory;
import com.smaato.sdk.video.repository.VideoAdPresenter;
import com.smaato.sdk.video.repository.VideoRepository;

final class SmaatoSdkVideoInstance {
    @NonNull
    private final VideoRepository repository;
    @NonNull
    final VideoErrorMapper videoErrorMapper;
    @NonNull
    private final UserInfoProvider userInfoProvider;
    @NonNull
    final VideoFactory videoFactory;
    @NonNull
    final Logger logger;


    SmaatoSdkVideoInstance(@NonNull VideoFactory videoFactory,
                           @NonNull VideoRepository repository,
                           @NonNull VideoErrorMapper videoErrorMapper,
                           @NonNull UserInfoProvider userInfoProvider,
                           @NonNull Logger logger) {
        this.videoFactory = Objects.requireNonNull(videoFactory);
        this.repository = Objects.requireNonNull(repository);
        this.videoErrorMapper = Objects.requireNonNull(videoErrorMapper);
        this.userInfoProvider = Objects.requireNonNull(userInfoProvider);
        this.logger = Objects.requireNonNull(logger);
    }

    /**
     * Each caller field wins when non-null and otherwise falls back to the SmaatoSdk value. For
     * example, caller age null and SDK age 30 gives 30, while caller keywords "news" override any
     * SDK keywords.
     */
    @NonNull
    private static UserInfo mergeUserInfoWithStatic(@NonNull UserInfo userInfo) {
        final String keywords = userInfo.getKeywords() != null ? userInfo.getKeywords() : SmaatoSdk.getKeywords();
        final String searchQuery = userInfo.getSearchQuery() != null ? userInfo.getSearchQuery() : SmaatoSdk.getSearchQuery();
        final Gender gender = userInfo.getGender() != null ? userInfo.getGender() : SmaatoSdk.getGender();
        final Integer age = userInfo.getAge() != null ? userInfo.getAge() : SmaatoSdk.getAge();
        final LatLng latLng = userInfo.getLatLng() != null ? userInfo.getLatLng() : SmaatoSdk.getLatLng();
        final String region = userInfo.getRegion() != null ? userInfo.getRegion() : SmaatoSdk.getRegion();
        final String zip = userInfo.getZip() != null ? userInfo.getZip() : SmaatoSdk.getZip();
        final String language = userInfo.getLanguage() != null ? userInfo.getLanguage() : SmaatoSdk.getLanguage();
        // Coppa is a primitive boolean, so there is no null fallback. The OR means a caller cannot
        // switch off a flag set SDK-wide.
        final boolean coppa = userInfo.getCoppa() || SmaatoSdk.getCoppa();

        return new UserInfo.Builder()
                .setKeywords(keywords)
                .setSearchQuery(searchQuery)
                .setGender(gender)
                .setAge(age)
                .setLatLng(latLng)
                .setRegion(region)
                .setZip(zip)
                .setLanguage(language)
                .setCoppa(coppa)
                .build();
    }

    void loadAd(@NonNull Context context,
                @NonNull String publisherId,
                @NonNull String adSpaceId,
                @Nullable UserInfo userInfo,
                @NonNull SmaatoSdkVideo.LoadListener loadListener) {
        // With no listener there is nobody to notify, so the call only logs and returns.
        if (isMissingParameter(loadListener, "loadListener")) {
            return;
        }

        final AdRequest adRequest = buildAdRequest(publisherId, adSpaceId, userInfo);

        // A failed request build and a null context are both reported as INVALID_REQUEST on the UI
        // thread. The error carries the caller's original userInfo, possibly null, not the merged
        // one.
        if (adRequest == null || isMissingParameter(context, "context")) {
            Threads.runOnUi(() -> loadListener.onAdFailedToLoad(
                    new VideoAdError(VideoError.INVALID_REQUEST, publisherId, adSpaceId, userInfo)));
            return;
        }

        // Only the application context is captured by the asynchronous callback, so the passed
        // context is not held while the load is in progress.
        final Context applicationContext = context.getApplicationContext();
        repository.loadAd(adRequest, new VideoRepository.Listener() {
            @Override
            public void onAdLoadSuccess(@NonNull VideoAdPresenter adPresenter, @NonNull AdRequest adRequest) {
                // The Video is built inside the UI-thread task with a fresh UI handler, so
                // construction and onAdLoaded both happen on the main thread.
                Objects.onNotNull(loadListener, listener -> Threads.runOnUi(() -> {
                    final Video video = videoFactory.buildVideo(
                            applicationContext,
                            Threads.newUiHandler(),
                            logger,
                            adPresenter,
                            adRequest
                    );
                    listener.onAdLoaded(video);
                }));
            }

            @Override
            public void onAdLoadError(@NonNull AdLoaderException e, @NonNull AdRequest adRequest) {
                // The loader's error type is translated into a VideoError by the mapper. The
                // publisher id, ad space id and userInfo passed to loadAd are attached so the
                // listener can tell which request failed.
                Objects.onNotNull(loadListener, listener -> Threads.runOnUi(() ->
                        listener.onAdFailedToLoad(new VideoAdError(
                                videoErrorMapper.map(e.getErrorType()),
                                publisherId,
                                adSpaceId,
                                userInfo)
                                )));
            }
        });
    }

    /**
     * Returns true and logs the parameter name when the value is null. Otherwise it returns false
     * without side effects.
     */
    private boolean isMissingParameter(@Nullable final Object parameter, @NonNull final String name) {
        if (parameter == null) {
            logger.error(LogDomain.AD, "Missing required parameter: %s", name);
            return true;
        }
        return false;
    }

    /**
     * The ad size is the display width and height in dp. Any exception from the builders or the
     * user info provider is logged with its message and becomes null, which loadAd reports as
     * INVALID_REQUEST.
     */
    @Nullable
    private AdRequest buildAdRequest(@NonNull String publisherId, @NonNull String adSpaceId, @Nullable UserInfo userInfo) {
        try {
            final AdSettings adSettings = new AdSettings.Builder()
                    .setPublisherId(publisherId)
                    .setAdSpaceId(adSpaceId)
                    .setAdFormat(AdFormat.VIDEO)
                    .setWidth(UIUtils.getDisplayWidthInDp())
                    .setHeight(UIUtils.getDisplayHeightInDp())
                    .build();

            // Null caller info uses the provider's user info; otherwise caller fields are merged
            // with the SDK-wide values.
            final UserInfo finalUserInfo = userInfo == null ? userInfoProvider.buildUserInfo()
                    : mergeUserInfoWithStatic(userInfo);

            return new AdRequest.Builder()
                    .setAdSettings(adSettings)
                    .setUserInfo(finalUserInfo)
                    .build();
        } catch (Exception ex) {
            logger.error(LogDomain.AD, ex.getMessage());
            return null;
        }
    }
}
