package com.smaato.sdk.core.ad;

import androidx.annotation.Nullable;

import com.smaato.sdk.core.KeyValuePairs;

/**
 * Holds the key-value pairs that a module shares between its requests.
 */
public class SharedKeyValuePairsHolder {

    @Nullable
    private volatile KeyValuePairs keyValuePairs;

    @Nullable
    public KeyValuePairs getKeyValuePairs() {
        return keyValuePairs;
    }

    public void setKeyValuePairs(@Nullable KeyValuePairs keyValuePairs) {
        this.keyValuePairs = keyValuePairs;
    }
}
