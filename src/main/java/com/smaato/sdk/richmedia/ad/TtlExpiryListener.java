/*
 * Adapts an InterstitialAdController to AdInteractor.TtlListener, forwarding every TTL expiry to
 * the controller's onTtlExpired without regard to which interactor expired; instances are created
 * only through create.
 */
package com.smaato.sdk.richmedia.ad;

import com.smaato.sdk.core.ad.AdInteractor;

final class TtlExpiryListener implements AdInteractor.TtlListener {
    private final InterstitialAdController owner;

    private TtlExpiryListener(InterstitialAdController owner) {
        this.owner = owner;
    }

    @Override
    public void onTTLExpired(AdInteractor interactor) {
        owner.onTtlExpired();
    }

    public static AdInteractor.TtlListener create(InterstitialAdController owner) {
        return new TtlExpiryListener(owner);
    }
}
