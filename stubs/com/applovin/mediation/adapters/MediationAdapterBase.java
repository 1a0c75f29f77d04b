// Stand-in for the AppLovin MAX SDK (an outside ad service, not rebuilt here): only the members that the adapter calls.
package com.applovin.mediation.adapters;

import android.content.Context;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

/** Base of a MAX adapter: its context is the SDK's application and its reward is one unit of an empty label. */
public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk sdk;

    protected MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    protected Context getApplicationContext() {
        return sdk.getApplicationContext();
    }

    protected MaxReward getReward() {
        return new MaxReward(1, "");
    }
}
