package com.smaato.sdk.core.gdpr;

import androidx.annotation.NonNull;

/**
 * Decides, from what a CMP stored, which personal data the SDK may use.
 */
public interface SomaGdprUtils {

    @NonNull
    SomaGdprData createSomaGdprData(@NonNull CmpData cmpData);
}
