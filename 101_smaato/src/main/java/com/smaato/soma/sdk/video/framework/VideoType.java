/*
 * Lists the string values allowed for the videotype request parameter. Only INTERSTITIAL is used
 * by the default provider.
 */
package com.smaato.soma.sdk.video.framework;

import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoType {
    @NonNull
    String INTERSTITIAL = "interstitial";
    @NonNull
    String REWARDED = "rewarded";
}
