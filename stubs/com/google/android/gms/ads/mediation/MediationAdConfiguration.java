// Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only the members that the adapters call.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** What the host hands an adapter with each load. */
public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;
    private final boolean testRequest;

    public MediationAdConfiguration(Context context, Bundle serverParameters, boolean testRequest) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.testRequest = testRequest;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public boolean isTestRequest() {
        return testRequest;
    }
}
