/*
 * Builds the user section of a bid request from the user info, optional key-value pairs and the
 * current GDPR data. Each personal field is let through only when the GDPR data allows that use.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.gdpr.PiiParam;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.util.UserData;

class UserDataMapper {

    @NonNull
    private final SomaGdprDataSource gdprDataSource;
    /**
     * Package-visible so that AgeMapper can read the current year from it.
     */
    @NonNull
    final CurrentTimeProvider timeProvider;

    UserDataMapper(@NonNull SomaGdprDataSource gdprDataSource, @NonNull CurrentTimeProvider timeProvider) {
        this.gdprDataSource = Objects.requireNonNull(gdprDataSource);
        this.timeProvider = Objects.requireNonNull(timeProvider);
    }

    @NonNull
    public final UserData mapUserData(@NonNull UserInfo userInfo, @Nullable KeyValuePairs keyValuePairs) {
        // Gender and age are each null when their use is not allowed. Otherwise the mapper is
        // applied through Objects.transformOrNull.
        final String gender = gdprDataSource.getSomaGdprData().isUsageAllowedFor(PiiParam.GENDER) ?
                Objects.transformOrNull(userInfo.getGender(), GenderMapper.create(this)) : null;
        final Integer age = gdprDataSource.getSomaGdprData().isUsageAllowedFor(PiiParam.AGE) ?
                Objects.transformOrNull(userInfo.getAge(), AgeMapper.create(this)) : null;
        // The key-value pairs may be null. The keywords and the consent string are passed through
        // without any GDPR check.
        return new UserData(gender, age, Objects.transformOrNull(keyValuePairs, PairsMapper.create(this)), userInfo.getKeywords(), gdprDataSource.getSomaGdprData().getConsentString());
    }
}
