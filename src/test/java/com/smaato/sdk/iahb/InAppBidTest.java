/*
 * Checks how InAppBid.create picks signal data out of a bid response JSON. It follows seatbid,
 * then bid, then ext.signaldata, taking the first entry at each level, and getJson is null when
 * any step can't be followed.
 */
package com.smaato.sdk.iahb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBidTest {

    @Test
    public void createTakesTheSignalDataOfTheFirstBid() {
        // Three bids across two seats; only the first bid of the first seat counts, so "first" is
        // expected.
        final String json = "{\"seatbid\":[{\"bid\":[{\"ext\":{\"signaldata\":\"first\"}},"
                + "{\"ext\":{\"signaldata\":\"second\"}}]},{\"bid\":[{\"ext\":{\"signaldata\":\"third\"}}]}]}";
        assertEquals("first", InAppBid.create(json).getJson());
    }

    @Test
    public void createGivesNullWhenAStepIsMissing() {
        // Null input, text that is not JSON, an empty seatbid array, an empty bid list and a bid
        // without ext each give null.
        assertNull(InAppBid.create(null).getJson());
        assertNull(InAppBid.create("not json").getJson());
        assertNull(InAppBid.create("{\"seatbid\":[]}").getJson());
        assertNull(InAppBid.create("{\"seatbid\":[{\"bid\":[]}]}").getJson());
        assertNull(InAppBid.create("{\"seatbid\":[{\"bid\":[{}]}]}").getJson());
        assertNull(InAppBid.create("{\"seatbid\":[{\"bid\":[{\"ext\":{\"signaldata\":\"\"}}]}]}").getJson());
    }
}
