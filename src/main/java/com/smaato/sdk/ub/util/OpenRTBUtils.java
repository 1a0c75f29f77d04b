/*
 * Turns device and network state into values for OpenRTB bid requests: a device type read from a
 * resource, a numeric connection-type code, and a fullscreen ad size chosen from the system
 * orientation and a phone flag.
 */
package com.smaato.sdk.ub.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdDimension;
import com.smaato.sdk.core.network.NetworkConnectionType;
import com.smaato.sdk.ub.R;

public final class OpenRTBUtils {

    private OpenRTBUtils() {
    }

    /**
     * The value comes from an integer resource, so it follows whichever resource variant the
     * system resolves for the context's configuration.
     */
    public static int getDeviceType(@NonNull Context context) {
        return context.getResources().getInteger(R.integer.smaato_sdk_unified_bidding_devicetype);
    }

    // Maps the network connection type to its OpenRTB connection type code
    public static int getConnectionType(@NonNull NetworkConnectionType networkConnectionType) {

        // OTHER maps to 3, out of the enum's order; any unlisted constant returns 0.
        switch (networkConnectionType) {
            case ETHERNET:
                return 1;
            case WIFI:
                return 2;
            case CARRIER_2G:
                return 4;
            case CARRIER_3G:
                return 5;
            case CARRIER_4G:
                return 6;
            case OTHER:
                return 3;
            default:
                return 0;
        }
    }

    @NonNull
    public static AdDimension specifyFullscreenAdDimension(boolean isPhone) {
        // Reads the system Resources configuration, not the caller's context. Any non-landscape
        // orientation, including undefined, takes the portrait branch; for example, portrait with
        // isPhone false gives FULLSCREEN_PORTRAIT_TABLET.
        final Configuration systemConfiguration = Resources.getSystem().getConfiguration();

        if (systemConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isPhone) {
                return AdDimension.FULLSCREEN_LANDSCAPE;
            } else {
                return AdDimension.FULLSCREEN_LANDSCAPE_TABLET;
            }
        } else if (isPhone) {
            return AdDimension.FULLSCREEN_PORTRAIT;
        } else {
            return AdDimension.FULLSCREEN_PORTRAIT_TABLET;
        }
    }
}
