/*
 * Tracks whether one ad presenter can still be served: attaching subscribes the entry to the
 * presenter's interactor state changes, and reaching an impressed or to-be-deleted state
 * unsubscribes and clears the presenter. Availability needs a held presenter that reports itself
 * valid; otherwise the entry counts as ready for removal.
 */
package com.smaato.sdk.core.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.util.StateMachine;

final class CacheEntry {

    @NonNull
    final StateMachine.Listener<AdStateMachine.State> stateListener = (oldState, newState, metadata) -> {
        // After an impression or deletion mark, the entry stops listening and drops its presenter,
        // so getPresenter then returns null.
        switch (newState) {
            case IMPRESSED:
            case TO_BE_DELETED:
                // Makes a repeated terminal state a no-op.
                if (this.presenter != null) {
                    this.presenter.getAdInteractor().removeStateListener(this.stateListener);
                    presenter = null;
                }
                break;
        }
    };

    @Nullable
    AdPresenter presenter;

    CacheEntry(@NonNull AdPresenter presenter) {
        attach(presenter);
    }

    final boolean isAvailable() {
        return presenter != null && presenter.isValid();
    }

    /**
     * Also true once the presenter was dropped after an impression or deletion mark, not only when
     * it became invalid.
     */
    final boolean isReadyToBeRemoved() {
        return !isAvailable();
    }

    final void attach(@NonNull AdPresenter presenter) {
        this.presenter = presenter;
        presenter.getAdInteractor().addStateListener(stateListener);
    }

    @Nullable
    final AdPresenter getPresenter() {
        return presenter;
    }
}
