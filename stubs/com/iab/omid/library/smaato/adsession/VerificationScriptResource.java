// Stand-in for the IAB Open Measurement SDK (an outside measurement service, not rebuilt here): only the members that the SDK calls.
package com.iab.omid.library.smaato.adsession;

import java.net.URL;

/** A verification script: its URL, with the vendor and parameters when given. */
public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        return new VerificationScriptResource(null, resourceUrl, null);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(String vendorKey, URL resourceUrl) {
        return new VerificationScriptResource(vendorKey, resourceUrl, null);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }
}
