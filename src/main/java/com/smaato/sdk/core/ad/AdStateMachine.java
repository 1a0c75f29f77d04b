/*
 * Builds the transition table for one presented ad and hands it to a StateMachine.Builder; each
 * call of create() starts from a new builder, and the machine begins in INIT. The forward path is
 * added as fixed transitions, then two loops add EXPIRE_TTL and DESTROY from several states at
 * once.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.StateMachine;

/**
 * The life of a presented ad: created, on screen, impressed, clicked; a click before the impression
 * leaves the impression to come, once. Any state may be marked for deletion.
 */
public final class AdStateMachine {

    public enum Event {
        INITIALISE,
        ADDED_ON_SCREEN,
        IMPRESSION,
        CLICK,
        EXPIRE_TTL,
        DESTROY
    }

    public enum State {
        INIT,
        CREATED,
        ON_SCREEN,
        CLICKED_BEFORE_IMPRESSION,
        IMPRESSED,
        CLICKED,
        COMPLETE,
        TO_BE_DELETED
    }

    private AdStateMachine() {
    }

    @NonNull
    public static StateMachine<Event, State> create() {
        // Trace of one ad: INITIALISE takes INIT to CREATED, ADDED_ON_SCREEN to ON_SCREEN, CLICK
        // to CLICKED_BEFORE_IMPRESSION, IMPRESSION to IMPRESSED, then CLICK to CLICKED. Each pair
        // of event and source state appears at most once in the whole table, so every step has a
        // single target.
        final StateMachine.Builder<Event, State> builder = new StateMachine.Builder<Event, State>()
                .setInitialState(State.INIT)
                .addTransition(Event.INITIALISE, State.INIT, State.CREATED)
                .addTransition(Event.ADDED_ON_SCREEN, State.CREATED, State.ON_SCREEN)
                .addTransition(Event.IMPRESSION, State.ON_SCREEN, State.IMPRESSED)
                .addTransition(Event.CLICK, State.ON_SCREEN, State.CLICKED_BEFORE_IMPRESSION)
                .addTransition(Event.IMPRESSION, State.CLICKED_BEFORE_IMPRESSION, State.IMPRESSED)
                .addTransition(Event.CLICK, State.IMPRESSED, State.CLICKED);
        // EXPIRE_TTL is accepted only before any click or impression; from
        // CLICKED_BEFORE_IMPRESSION, IMPRESSED or CLICKED there is no expiry transition.
        for (State state : new State[]{State.INIT, State.CREATED, State.ON_SCREEN}) {
            builder.addTransition(Event.EXPIRE_TTL, state, State.TO_BE_DELETED);
        }
        // This gives seven DESTROY transitions, one from each of the eight states except
        // TO_BE_DELETED, which has no outgoing transition in this table.
        for (State state : State.values()) {
            if (state != State.TO_BE_DELETED) {
                builder.addTransition(Event.DESTROY, state, State.TO_BE_DELETED);
            }
        }
        return builder.build();
    }
}
