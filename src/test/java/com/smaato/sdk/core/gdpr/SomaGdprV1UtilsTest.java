/*
 * Each case writes subject-to-GDPR, consent string, parsed purposes and parsed vendors (with
 * CMPPresent set to true), reads them back through IabCmpV1DataStorage, and lets SomaGdprV1Utils
 * build a SomaGdprData. assertAllowed then checks isUsageAllowedFor for every PiiParam against the
 * set the case expects, so a param that is allowed by mistake fails just as one that is denied by
 * mistake does.
 */
package com.smaato.sdk.core.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.smaato.sdk.sys.LocationAware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Consent a CMP stored under the IAB v1 keys in the default SharedPreferences gives the PII
 * decisions.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SomaGdprV1UtilsTest {

    /**
     * 81 zeros followed by '1', so only the 82nd character (vendor 82) is set; NOT_VENDOR_82 is
     * the reverse.
     */
    private static final String VENDOR_82 = repeat('0', 81) + "1";
    private static final String NOT_VENDOR_82 = repeat('1', 81) + "0";

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void gdprDisabledAllowsEverything() {
        // A subject flag of "0" turns GDPR off and allows every param, even with empty consent
        // values.
        SomaGdprData data = gdprData("0", "", "", "");
        assertEquals(Boolean.FALSE, data.isGdprEnabled());
        assertAllowed(data, PiiParam.values());
    }

    @Test
    public void gdprEnabledWithoutConsentDeniesEverything() {
        // With no allowed params given, assertAllowed expects every param to be denied.
        assertAllowed(gdprData("1", null, null, null));
        // A consent string of "0" denies everything, even though all purposes and vendor 82 are
        // granted.
        SomaGdprData data = gdprData("1", "0", "11111", VENDOR_82);
        assertEquals(Boolean.TRUE, data.isGdprEnabled());
        assertEquals("0", data.getConsentString());
        assertAllowed(data);
    }

    @Test
    public void gdprEnabledWithConsentOneAllowsAllButGps() {
        Set<PiiParam> allButGps = EnumSet.complementOf(EnumSet.of(PiiParam.GPS));
        assertAllowed(gdprData("1", "1", "", ""), allButGps.toArray(new PiiParam[0]));
    }

    @Test
    public void gdprEnabledWithConsentStringNeedsVendor82AndPurposes() {
        // purposes 1 (storage and access) and 3 (ad selection) given
        assertAllowed(gdprData("1", "BOconsent", "10100", VENDOR_82), PiiParam.values());
        // purpose 3 only: the Google ad id and ad loading also need purpose 1
        assertAllowed(gdprData("1", "BOconsent", "00111", VENDOR_82),
                PiiParam.GPS, PiiParam.GENDER, PiiParam.AGE, PiiParam.ZIP, PiiParam.DEVICE_MODEL);
        // no consent for vendor 82, or a vendors string too short to hold it
        assertAllowed(gdprData("1", "BOconsent", "11111", NOT_VENDOR_82));
        // "1" has a single character, so there is no position 82 to read.
        assertAllowed(gdprData("1", "BOconsent", "11111", "1"));
        // purposes or vendors that are not a string of 0 and 1 are not checked
        assertAllowed(gdprData("1", "BOconsent", "", VENDOR_82), PiiParam.values());
        assertAllowed(gdprData("1", "BOconsent", "10100", "yes"), PiiParam.values());
    }

    @Test
    public void unknownGdprStatusAllowsUnlessConsentStringDenies() {
        // null, empty and "2" all leave the GDPR status unknown, and then consent "0" does not
        // deny anything.
        for (String subjectToGdpr : Arrays.asList(null, "", "2")) {
            SomaGdprData data = gdprData(subjectToGdpr, "0", "00000", NOT_VENDOR_82);
            assertNull(data.isGdprEnabled());
            assertAllowed(data, PiiParam.values());
        }
        assertAllowed(gdprData(null, "1", "", ""), PiiParam.values());
        assertAllowed(gdprData(null, "BOconsent", "10100", VENDOR_82), PiiParam.values());
        // With the status unknown, a consent string that leaves out vendor 82 still denies
        // everything.
        assertAllowed(gdprData(null, "BOconsent", "10100", NOT_VENDOR_82));
    }

    /**
     * Stores the values (null removes the key) and computes the decisions from them.
     */
    private SomaGdprData gdprData(String subjectToGdpr, String consent, String purposes, String vendors) {
        // commit() writes at once, so the storage created next reads these values.
        preferences.edit()
                .putString("IABConsent_SubjectToGDPR", subjectToGdpr)
                .putString("IABConsent_ConsentString", consent)
                .putString("IABConsent_ParsedPurposeConsents", purposes)
                .putString("IABConsent_ParsedVendorConsents", vendors)
                .putBoolean("IABConsent_CMPPresent", true)
                .commit();
        IabCmpDataStorage storage = new IabCmpV1DataStorage(preferences);
        // The anonymous LocationAware overrides nothing and relies on the interface's defaults.
        return new SomaGdprV1Utils(new LocationAware() { }).createSomaGdprData(storage.getCmpData());
    }

    private static void assertAllowed(SomaGdprData data, PiiParam... allowed) {
        // EnumSet.copyOf throws on an empty collection, so an empty argument list takes the noneOf
        // branch.
        Set<PiiParam> expected = allowed.length == 0 ? EnumSet.noneOf(PiiParam.class) : EnumSet.copyOf(Arrays.asList(allowed));
        for (PiiParam piiParam : PiiParam.values()) {
            // The param's name is the assertion message, so a failure shows which param was
            // decided wrongly.
            assertEquals(piiParam.name(), expected.contains(piiParam), data.isUsageAllowedFor(piiParam));
        }
    }

    private static String repeat(char c, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
