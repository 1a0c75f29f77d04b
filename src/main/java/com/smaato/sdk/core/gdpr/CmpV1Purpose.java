package com.smaato.sdk.core.gdpr;

/**
 * Purposes of the IAB consent framework v1 with their ids, the 1-based positions in the purposes
 * string.
 */
public enum CmpV1Purpose {
    INFORMATION_STORAGE_AND_ACCESS(1),
    AD_SELECTION_DELIVER_REPORTING(3);

    public final int id;

    CmpV1Purpose(int id) {
        this.id = id;
    }
}
