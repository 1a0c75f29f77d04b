// Stand-in for the MoPub SDK (an outside ad service, not rebuilt here): only the members that the adapters call.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    UNSPECIFIED,
    ADAPTER_CONFIGURATION_ERROR,
    NO_FILL,
    NETWORK_TIMEOUT,
    INTERNAL_ERROR,
    EXPIRED
}
