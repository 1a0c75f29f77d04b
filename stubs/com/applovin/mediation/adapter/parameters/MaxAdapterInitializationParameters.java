// Stand-in for the AppLovin MAX SDK (an outside ad service, not rebuilt here): only the members that the adapter calls.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters extends MaxAdapterParameters {
}
