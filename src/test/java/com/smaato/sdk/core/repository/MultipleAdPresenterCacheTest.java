/*
 * Checks the per-key limit of MultipleAdPresenterCache. Each key may hold up to perKeyCapacity
 * presenters, and put answers false once that is reached or when the presenter reports itself
 * invalid. trim removes impressed presenters so their places can be reused. FakePresenter supplies
 * presenters whose validity is fixed at construction and whose interactor the test drives through
 * AdStateMachine events by hand. JUnit builds a new test instance per method, so each test starts
 * with an empty cache from the field.
 */
package com.smaato.sdk.core.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.AdObject;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.config.ConfigurationRepository;
import com.smaato.sdk.core.ui.AdContentView;

import org.junit.Test;

public class MultipleAdPresenterCacheTest {

    /**
     * Built over a default ConfigurationRepository; the tests read perKeyCapacity from the cache
     * rather than fixing a number, so they hold for whatever capacity that configuration yields.
     */
    private final MultipleAdPresenterCache cache = new MultipleAdPresenterCache(new ConfigurationRepository());

    @Test
    public void putRefusesPastTheCapacityOfTheKey() {
        // With a capacity of 3, for example, three puts succeed, remainingCapacity falls to 0 and
        // the fourth put is refused.
        int capacity = cache.perKeyCapacity();
        for (int i = 0; i < capacity; i++) {
            assertTrue(cache.put("space", new FakePresenter(true)));
        }
        assertEquals(0, cache.remainingCapacity("space"));
        assertFalse(cache.put("space", new FakePresenter(true)));
        // other keys have a capacity of their own; invalid presenters are never cached
        assertTrue(cache.put("other", new FakePresenter(true)));
        assertFalse(cache.put("third", new FakePresenter(false)));
        // The refused put leaves "third" untouched, so its remaining capacity is still the full
        // per-key value.
        assertEquals(capacity, cache.remainingCapacity("third"));
    }

    @Test
    public void trimDropsImpressedPresentersAndFreesTheirPlace() {
        FakePresenter shown = new FakePresenter(true);
        FakePresenter next = new FakePresenter(true);
        assertTrue(cache.put("space", shown));
        assertTrue(cache.put("space", next));
        // Starts at 2 because shown and next already fill two places; this fills "space" to
        // capacity, which needs a capacity of at least 2.
        for (int i = 2; i < cache.perKeyCapacity(); i++) {
            assertTrue(cache.put("space", new FakePresenter(true)));
        }
        // Only shown receives INITIALISE, ADDED_ON_SCREEN and IMPRESSION, in that order, so it is
        // the one presenter trim should remove.
        for (AdStateMachine.Event event : new AdStateMachine.Event[]{
                AdStateMachine.Event.INITIALISE, AdStateMachine.Event.ADDED_ON_SCREEN, AdStateMachine.Event.IMPRESSION}) {
            shown.interactor.onEvent(event);
        }

        // the impressed presenter counts against the capacity until trimmed
        assertFalse(cache.put("space", new FakePresenter(true)));
        cache.trim("space");
        // Exactly one place is freed, since only shown is dropped; get then returns next, the
        // presenter put right after it.
        assertEquals(1, cache.remainingCapacity("space"));
        assertSame(next, cache.get("space"));
        assertTrue(cache.put("space", new FakePresenter(true)));
    }

    /**
     * Minimal AdPresenter with fixed ids and a real AdInteractor over an empty AdObject and a
     * fresh state machine; getAdContentView throws because these tests never render.
     */
    private static final class FakePresenter implements AdPresenter {
        /**
         * Package-visible so the test can push state machine events into it directly.
         */
        final AdInteractor<AdObject> interactor = new AdInteractor<>(new AdObject() { }, AdStateMachine.create());
        private final boolean valid;

        FakePresenter(boolean valid) {
            this.valid = valid;
        }

        @Override
        public AdContentView getAdContentView(Context context) {
            throw new UnsupportedOperationException();
        }

        @Override
        public AdInteractor<? extends AdObject> getAdInteractor() {
            return interactor;
        }

        @Override
        public String getPublisherId() {
            return "publisher";
        }

        @Override
        public String getAdSpaceId() {
            return "space";
        }

        @Override
        public String getSessionId() {
            return "session";
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public void destroy() {
        }
    }
}
