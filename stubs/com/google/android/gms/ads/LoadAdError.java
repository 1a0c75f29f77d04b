// Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only the members that the adapters call.
package com.google.android.gms.ads;

/** Only a parameter type here: the stand-in's loads never fail. */
public class LoadAdError {
}
