package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

/**
 * Gives the user's data as it is at the moment of the call.
 */
public interface UserInfoSupplier {

    @NonNull
    UserInfo get();
}
