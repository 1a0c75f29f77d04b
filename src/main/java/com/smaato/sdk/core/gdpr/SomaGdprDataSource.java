package com.smaato.sdk.core.gdpr;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.smaato.sdk.sys.LocationAware;

/**
 * Gives the GDPR data of the moment: the consent that the app's CMP stored under the IAB v1 keys,
 * turned into decisions on personal data.
 */
public final class SomaGdprDataSource {

    @NonNull
    private final IabCmpDataStorage cmpDataStorage;
    @NonNull
    private final SomaGdprUtils somaGdprUtils;

    public SomaGdprDataSource(@NonNull SharedPreferences defaultSharedPreferences,
                              @NonNull LocationAware locationAware) {
        this.cmpDataStorage = new IabCmpV1DataStorage(defaultSharedPreferences);
        this.somaGdprUtils = new SomaGdprV1Utils(locationAware);
    }

    @NonNull
    public SomaGdprData getSomaGdprData() {
        return somaGdprUtils.createSomaGdprData(cmpDataStorage.getCmpData());
    }
}
