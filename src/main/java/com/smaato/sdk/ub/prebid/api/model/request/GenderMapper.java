/*
 * Maps a Gender to its one-letter request code: MALE gives M, FEMALE gives F and OTHER gives O.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.Gender;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;

final class GenderMapper implements Function<Gender, String> {

    private final UserDataMapper mapper;

    private GenderMapper(UserDataMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public final String apply(Gender gender) {
        // A null gender throws NullPointerException here, before the switch is reached. Any
        // constant not listed below throws IllegalArgumentException.
        switch (Objects.requireNonNull(gender)) {
            case MALE:
                return "M";
            case FEMALE:
                return "F";
            case OTHER:
                return "O";
            default:
                throw new IllegalArgumentException("Unable to parse unknown Gender: %s" + gender.name());
        }
    }

    public static GenderMapper create(UserDataMapper mapper) {
        return new GenderMapper(mapper);
    }
}
