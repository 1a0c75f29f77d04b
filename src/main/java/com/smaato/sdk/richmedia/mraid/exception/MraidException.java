/*
 * Checked exception that carries only a message string, handed straight to Exception.
 */
package com.smaato.sdk.richmedia.mraid.exception;

import android.support.annotation.NonNull;

public final class MraidException extends Exception {

    public MraidException(@NonNull final String s) {
        super(s);
    }
}
