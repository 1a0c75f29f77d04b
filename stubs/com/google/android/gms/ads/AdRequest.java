// Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only the members that the adapters call.
package com.google.android.gms.ads;

/** Carries nothing: the stand-in answers every request the same way. */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
