package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.util.StateMachine;

/**
 * Makes a new ad state machine on each lookup.
 */
final class StateMachineFactory {

    private StateMachineFactory() {
    }

    @NonNull
    static ClassFactory<StateMachine> create() {
        return di -> AdStateMachine.create();
    }
}
