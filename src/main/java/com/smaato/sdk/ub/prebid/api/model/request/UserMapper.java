/*
 * Turns the SDK's UserInfo and optional targeting pairs into a User. GDPR data from the data
 * source decides whether gender and age may be used, and also supplies the consent string. A
 * current-time provider turns age into a year of birth, and targeting keys are renamed and their
 * value sets flattened into strings.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.Gender;
import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.gdpr.PiiParam;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Joiner;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.core.util.fi.Function;

import java.util.Map;
import java.util.Set;

class UserMapper {

    @NonNull
    private final SomaGdprDataSource somaGdprDataSource;
    @NonNull
    private final CurrentTimeProvider currentTimeProvider;

    UserMapper(@NonNull SomaGdprDataSource somaGdprDataSource,
               @NonNull CurrentTimeProvider currentTimeProvider) {
        this.somaGdprDataSource = Objects.requireNonNull(somaGdprDataSource);
        this.currentTimeProvider = Objects.requireNonNull(currentTimeProvider);
    }

    @NonNull
    public final User map(@NonNull UserInfo userInfo, @Nullable KeyValuePairs keyValuePairs) {
        // Gender and year of birth are each gated separately on the current GDPR data. A missing
        // value or a denied use both end up as null, which User then omits.
        final String gender = somaGdprDataSource.getSomaGdprData().isUsageAllowedFor(PiiParam.GENDER) ? Objects.transformOrNull(userInfo.getGender(), this::mapGender) : null;
        // Each getSomaGdprData call reads the source again, so the three reads in this method are
        // separate lookups.
        final Integer yob = somaGdprDataSource.getSomaGdprData().isUsageAllowedFor(PiiParam.AGE) ? Objects.transformOrNull(userInfo.getAge(), this::calculateYob) : null;
        return new User(
                gender,
                yob,
                Objects.transformOrNull(keyValuePairs, this::mapKeyValuePairs),
                userInfo.getKeywords(),
                somaGdprDataSource.getSomaGdprData().getConsentString()
        );
    }

    @NonNull
    private Map<String, String> mapKeyValuePairs(@NonNull KeyValuePairs keyValuePairs) {
        // Each key gets a "cs_" prefix and its set of values is joined with commas. A key "sport"
        // with values {"golf", "tennis"} becomes "cs_sport" mapped to both words separated by a
        // comma. Their order follows the set's iteration order.
        final Function<Map.Entry<String, Set<String>>, String> keyMapping = entry -> String.format("cs_%s", entry.getKey());
        final Function<Map.Entry<String, Set<String>>, String> valuesMapping = entry -> Joiner.join(",", entry.getValue());
        return Maps.toMap(keyValuePairs.getAllKeyValuePairs().entrySet(), keyMapping, valuesMapping);
    }


    @NonNull
    private Integer calculateYob(int age) {
        // Works at whole-year precision: an age of 30 gives the current year minus 30, whatever
        // the birthday.
        return currentTimeProvider.getCurrentYear() - age;
    }

    @NonNull
    private String mapGender(@NonNull Gender gender) {
        // Maps the three genders to single letters: MALE to "M", FEMALE to "F" and OTHER to "O".
        switch (Objects.requireNonNull(gender)) {
            case MALE:
                return "M";
            case FEMALE:
                return "F";
            case OTHER:
                return "O";
        }
        // Reached only for a Gender constant outside the three handled cases. That exception then
        // propagates out of map, so no User is built.
        throw new IllegalArgumentException("Unable to parse unknown Gender: " + "%s" + gender.name());
    }
}
