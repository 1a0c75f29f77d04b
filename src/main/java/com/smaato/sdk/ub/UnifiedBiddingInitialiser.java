/*
 * SDK initialisation observer that starts unified bidding with the core SDK's publisher id. If
 * that id is null, it logs under the core log domain and leaves unified bidding uninitialised, so
 * prebid calls keep failing with NOT_INITIALISED.
 */
package com.smaato.sdk.ub;

import android.util.Log;

import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.framework.SdkInitialisationObserver;
import com.smaato.sdk.core.log.LogDomain;

public class UnifiedBiddingInitialiser implements SdkInitialisationObserver {
    @Override
    public void onInitialised() {
        final String publisherId = SmaatoSdk.getPublisherId();
        if (publisherId == null) {
            Log.e(LogDomain.CORE.name(), "SmaatoSdk is not initialized properly. Check Logcat to find out the reason");
            return;
        }
        UnifiedBidding.init(publisherId);
    }
}
