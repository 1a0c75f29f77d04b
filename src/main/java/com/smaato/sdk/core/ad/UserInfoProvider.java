package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.SmaatoSdk;

/**
 * Makes the {@link UserInfo} of a request from what the publisher set on {@link SmaatoSdk}.
 */
public final class UserInfoProvider {

    @NonNull
    public UserInfo buildUserInfo() {
        return new UserInfo.Builder()
                .setKeywords(SmaatoSdk.getKeywords())
                .setSearchQuery(SmaatoSdk.getSearchQuery())
                .setGender(SmaatoSdk.getGender())
                .setAge(SmaatoSdk.getAge())
                .setLatLng(SmaatoSdk.getLatLng())
                .setRegion(SmaatoSdk.getRegion())
                .setZip(SmaatoSdk.getZip())
                .setLanguage(SmaatoSdk.getLanguage())
                .setCoppa(SmaatoSdk.getCoppa())
                .build();
    }
}
