/*
 * Reads device state for ad requests from Android system services. Location comes from the last
 * known fixes of the enabled providers, gated by the SDK's GPS switch and the location
 * permissions. SystemInfo is a snapshot of the network kind, the carrier name and the http.agent
 * system property. Each call queries the services afresh and nothing is cached. A missing system
 * service gives null values rather than an exception.
 */
package com.smaato.sdk.core.datacollector;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.LatLng;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.network.NetworkConnectionType;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.PermissionChecker;
import com.smaato.sdk.sys.LocationAware;

/**
 * Collects data about the device for ad requests.
 */
public class DataCollector implements LocationAware {

    /**
     * Used only to look up the location, telephony and connectivity services.
     */
    @NonNull
    private final Context context;
    @NonNull
    private final PermissionChecker permissionChecker;

    public DataCollector(@NonNull Context context, @NonNull PermissionChecker permissionChecker) {
        this.context = Objects.requireNonNull(context);
        this.permissionChecker = Objects.requireNonNull(permissionChecker);
    }

    /**
     * The newest last known location of the enabled providers, or null when GPS is disabled in
     * SmaatoSdk, the app holds no location permission or no provider knows a location.
     */
    @Nullable
    public LatLng getLocationData() {
        if (!SmaatoSdk.isGPSEnabled()) {
            return null;
        }
        // Either the fine or the coarse permission is enough; nothing is read only when both are
        // missing.
        if (!permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        try {
            // getProviders(true) lists only enabled providers. The loop keeps the fix with the
            // largest getTime. For example, a gps fix at 1000 ms and a network fix at 1500 ms
            // yield the network one. Providers without a fix are skipped, so if none has one, the
            // result is null.
            for (String provider : locationManager.getProviders(true)) {
                final Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            // the permission was revoked meanwhile
            return null;
        }
        // Only latitude and longitude are kept; accuracy and time are dropped.
        return newest == null ? null : new LatLng(newest.getLatitude(), newest.getLongitude());
    }

    /**
     * The device's data now: the kind of network, the carrier and the user agent; whether ad
     * tracking is limited is not known without Google Play services.
     */
    @NonNull
    public SystemInfo getSystemInfo() {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The limit-ad-tracking value is always null here. The carrier is null only without a
        // telephony service, and the user agent is null when the property is unset.
        return new SystemInfo(null, getNetworkConnectionType(),
                telephonyManager == null ? null : telephonyManager.getNetworkOperatorName(), System.getProperty("http.agent"));
    }

    @Nullable
    private NetworkConnectionType getNetworkConnectionType() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network, or a network that is not connected all give
        // null.
        final NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkConnectionType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkConnectionType.ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // Any mobile subtype not listed, including an unknown one, falls to CARRIER_3G.
                // For example, an HSPA connection reports 3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkConnectionType.CARRIER_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkConnectionType.CARRIER_4G;
                    default:
                        return NetworkConnectionType.CARRIER_3G;
                }
            default:
                // Active networks that are neither Wi-Fi, Ethernet nor mobile report OTHER.
                return NetworkConnectionType.OTHER;
        }
    }
}
