package com.smaato.sdk.core;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.ad.UserInfoProvider;

/**
 * The publisher's settings of the SDK as they are now.
 */
public final class SdkConfiguration {

    @NonNull
    public UserInfo getUserInfo() {
        return new UserInfoProvider().buildUserInfo();
    }
}
