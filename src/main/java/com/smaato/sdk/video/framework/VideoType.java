/*
 * Video type string constants; source retention keeps the annotation out of compiled classes, but
 * the constants stay usable.
 */
package com.smaato.sdk.video.framework;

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
