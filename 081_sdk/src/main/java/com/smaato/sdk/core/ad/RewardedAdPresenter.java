package com.smaato.sdk.core.ad;

/**
 * Presents a rewarded ad.
 */
public interface RewardedAdPresenter extends AdPresenter {
}
