// Stand-in for the AppLovin MAX SDK (an outside ad service, not rebuilt here): only the members that the adapter calls.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

import java.util.Map;

public interface MaxAdapterParameters {
    Bundle getServerParameters();

    Bundle getCustomParameters();

    Map<String, Object> getLocalExtraParameters();

    Boolean isAgeRestrictedUser();

    boolean isTesting();
}
