/*
 * Turns a publisher and ad space pair into a video ad request, sends it to the repository, and
 * reports the outcome to the caller's listener. Request building, including merging user info with
 * the SDK-wide values, happens before anything reaches the repository. A bad request is reported
 * as INVALID_REQUEST without contacting the repository. Repository results are mapped to a Video
 * or to a VideoAdError, and each listener callback is handed to Threads.runOnUi.
 */
package com.smaato.soma.sdk.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.soma.sdk.core.Gender;
import com.smaato.soma.sdk.core.LatLng;
import com.smaato.soma.sdk.core.SomaSdk;
import com.smaato.soma.sdk.core.ad.AdFormat;
import com.smaato.soma.sdk.core.ad.AdLoaderException;
import com.smaato.soma.sdk.core.ad.AdRequest;
import com.smaato.soma.sdk.core.ad.AdSettings;
import com.smaato.soma.sdk.core.ad.UserInfo;
import com.smaato.soma.sdk.core.ad.UserInfoProvider;
import com.smaato.soma.sdk.core.log.LogDomain;
import com.smaato.soma.sdk.core.log.Logger;
import com.smaato.soma.sdk.core.util.Objects;
import com.smaato.soma.sdk.core.util.Threads;
import com.smaato.soma.sdk.video.ad.VideoAdError;
import com.smaato.soma.sdk.video.ad.VideoError;
import com.smaato.soma.sdk.video.ad.VideoFactory;
import com.smaato.soma.sdk.video.repository.VideoAdPresenter;
import com.smaato.soma.sdk.video.repository.VideoRepository;

import java.lang.ref.WeakReference;

final class SmaatoSdkVideoInstance {
    @NonNull
    private final VideoRepository repository;
    @NonNull
    private final VideoFactory videoFactory;
    @NonNull
    private final VideoErrorMapper videoErrorMapper;
    @NonNull
    private final UserInfoProvider userInfoProvider;
    @NonNull
    private final Logger logger;

    SmaatoSdkVideoInstance(@NonNull VideoFactory videoFactory, @NonNull VideoRepository repository, @NonNull VideoErrorMapper videoErrorMapper, @NonNull UserInfoProvider userInfoProvider, @NonNull Logger logger) {
        this.videoFactory = Objects.requireNonNull(videoFactory);
        this.repository = Objects.requireNonNull(repository);
        this.videoErrorMapper = Objects.requireNonNull(videoErrorMapper);
        this.userInfoProvider = Objects.requireNonNull(userInfoProvider);
        this.logger = Objects.requireNonNull(logger);
    }

    /**
     * Gives no return value; the outcome arrives only through one listener callback, or through
     * none if the listener is null or has been garbage collected.
     */
    void loadAd(@NonNull Context context, @NonNull String publisherId, @NonNull String adSpaceId, @Nullable UserInfo userInfo, @NonNull SmaatoSdkVideo.LoadListener loadListener) {
        // A null listener leaves nothing to notify, so the request is only logged and dropped.
        if (isMissingParameter(loadListener, "loadListener")) {
            return;
        }
        final AdRequest adRequest = buildAdRequest(publisherId, adSpaceId, userInfo);

        // Because of the short circuit, when the request could not be built the context is not
        // checked and no missing context is logged; both cases end in the same INVALID_REQUEST
        // callback.
        if (adRequest == null || isMissingParameter(context, "context")) {
            Threads.runOnUi(() -> loadListener.onAdFailedToLoad(new VideoAdError(VideoError.INVALID_REQUEST, publisherId, adSpaceId, userInfo)));
            return;
        }

        // The repository callback keeps only a weak reference to the listener, so the caller must
        // hold the listener strongly until a result arrives, or the result is dropped silently.
        final WeakReference<SmaatoSdkVideo.LoadListener> loadListenerRef = new WeakReference<>(loadListener);
        // The Video built on success gets the application context, not the context the caller
        // passed in.
        final Context applicationContext = context.getApplicationContext();
        repository.loadAd(adRequest, new VideoRepository.Listener() {

            @Override
            public void onAdLoadSuccess(@NonNull VideoAdPresenter adPresenter, @NonNull AdRequest adRequest) {
                // The Video is built inside the posted task, with a new UI handler that it later
                // uses for all of its own thread hops.
                Objects.onNotNull(loadListenerRef.get(), listener -> Threads.runOnUi(() -> listener.onAdLoaded(videoFactory.buildVideo(applicationContext, Threads.newUiHandler(), logger, adPresenter, adRequest))));
            }

            @Override
            public void onAdLoadError(@NonNull AdLoaderException exception, @NonNull AdRequest adRequest) {
                // The loader's error type is translated by VideoErrorMapper, and the original
                // publisher, ad space and user info are echoed back in the error.
                Objects.onNotNull(loadListenerRef.get(), listener -> Threads.runOnUi(() ->
                        listener.onAdFailedToLoad(new VideoAdError(videoErrorMapper.map(exception.getErrorType()), publisherId, adSpaceId, userInfo))
                ));
            }
        });
    }

    /**
     * Logs the parameter name when the value is null, so a caller can tell which argument was
     * missing.
     */
    private boolean isMissingParameter(@Nullable Object parameter, @NonNull String parameterName) {
        if (parameter == null) {
            logger.error(LogDomain.AD, "Missing required parameter: %s", parameterName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any exception from the builders or from user info resolution is logged by its message and
     * turned into null, which loadAd reports as INVALID_REQUEST.
     */
    @Nullable
    private AdRequest buildAdRequest(@NonNull final String publisherId, @NonNull final String adSpaceId, @Nullable UserInfo userInfo) {
        try {
            final AdSettings adSettings = new AdSettings.Builder()
                    .setPublisherId(publisherId)
                    .setAdSpaceId(adSpaceId)
                    .setAdFormat(AdFormat.VIDEO)
                    .build();
            // Without per-request info, the provider supplies the user info; otherwise the
            // supplied info is merged field by field with the SomaSdk defaults.
            final UserInfo mergedUserInfo = userInfo == null
                    ? userInfoProvider.buildUserInfo()
                    : mergeUserInfoWithStatic(userInfo);
            return new AdRequest.Builder()
                    .setAdSettings(adSettings)
                    .setUserInfo(mergedUserInfo)
                    .build();
        } catch (Exception e) {
            logger.error(LogDomain.AD, e.getMessage());
            return null;
        }
    }

    /**
     * Each field takes the request value when it is non-null and otherwise falls back to the
     * SomaSdk static value. For example, with age 30 and null keywords, the result keeps age 30
     * and takes keywords from SomaSdk.getKeywords().
     */
    @NonNull
    private static UserInfo mergeUserInfoWithStatic(@NonNull UserInfo userInfo) {
        final String keywords = userInfo.getKeywords() != null ? userInfo.getKeywords() : SomaSdk.getKeywords();
        final String searchQuery = userInfo.getSearchQuery() != null ? userInfo.getSearchQuery() : SomaSdk.getSearchQuery();
        final Gender gender = userInfo.getGender() != null ? userInfo.getGender() : SomaSdk.getGender();
        final Integer age = userInfo.getAge() != null ? userInfo.getAge() : SomaSdk.getAge();
        final LatLng latLng = userInfo.getLatLng() != null ? userInfo.getLatLng() : SomaSdk.getLatLng();
        final String region = userInfo.getRegion() != null ? userInfo.getRegion() : SomaSdk.getRegion();
        final String zip = userInfo.getZip() != null ? userInfo.getZip() : SomaSdk.getZip();
        final String language = userInfo.getLanguage() != null ? userInfo.getLanguage() : SomaSdk.getLanguage();
        // Coppa is ORed instead of falling back, so either source being true yields true; for
        // example, request false and static true gives true.
        final boolean coppa = userInfo.getCoppa() || SomaSdk.getCoppa();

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
}
