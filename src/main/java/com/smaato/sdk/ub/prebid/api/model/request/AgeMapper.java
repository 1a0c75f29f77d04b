/*
 * Turns a year into an age by subtracting it from the current year, which it reads from the time
 * provider of the shared UserDataMapper.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.util.fi.Function;

final class AgeMapper implements Function<Integer, Integer> {

    private final UserDataMapper mapper;

    private AgeMapper(UserDataMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public final Integer apply(Integer yearOfBirth) {
        return mapper.timeProvider.getCurrentYear() - yearOfBirth;
    }

    public static AgeMapper create(UserDataMapper mapper) {
        return new AgeMapper(mapper);
    }
}
