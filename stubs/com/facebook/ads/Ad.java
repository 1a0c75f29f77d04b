// Stand-in for the Facebook Audience Network SDK (an outside ad service, not rebuilt here): only the members that the adapters call.
package com.facebook.ads;

public interface Ad {
}
