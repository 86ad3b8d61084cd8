/*
 * Checks how a TcfKeys snapshot becomes the map of IABTCF_ keys, and how TcfValues merges its
 * typed maps when a key appears in more than one of them.
 */
package consent.tcf

import org.junit.Assert.assertEquals
import org.junit.Test

class TcfKeysTest {

    @Test
    fun snapshotTurnsIntoTypedValuesWithAbsentNullablesLeftOut() {
        // cmpSdkVersion, useNonStandardStacks and tcString are null and get no entry in the
        // expected map, while empty strings such as vendorLegitInterests are kept.
        val keys = TcfKeys(
            cmpSdkId = 5, cmpSdkVersion = null, policyVersion = 4, gdprApplies = 1, publisherCc = "DE",
            purposeOneTreatment = 0, useNonStandardStacks = null, tcString = null, vendorConsents = "101",
            vendorLegitInterests = "", purposeConsents = "11", purposeLegitInterests = "01",
            specialFeaturesOptIns = "1", publisherRestrictions = mapOf(2 to "0_1", 7 to "2"),
            publisherConsent = "1", publisherLegitInterests = "0", publisherCustomPurposesConsents = "",
            publisherCustomPurposesLegitInterests = "1", enableAdvertiserConsentMode = false
        )
        // Each publisher restriction gets its own key by appending its map key, so 2 gives
        // IABTCF_PublisherRestrictions2 with value 0_1.
        val expected = mapOf(
            "IABTCF_CmpSdkID" to 5, "IABTCF_PolicyVersion" to 4, "IABTCF_gdprApplies" to 1,
            "IABTCF_PurposeOneTreatment" to 0, "IABTCF_PublisherCC" to "DE", "IABTCF_VendorConsents" to "101",
            "IABTCF_VendorLegitimateInterests" to "", "IABTCF_PurposeConsents" to "11",
            "IABTCF_PurposeLegitimateInterests" to "01", "IABTCF_SpecialFeaturesOptIns" to "1",
            "IABTCF_PublisherConsent" to "1", "IABTCF_PublisherLegitimateInterests" to "0",
            "IABTCF_PublisherCustomPurposesConsents" to "", "IABTCF_PublisherCustomPurposesLegitimateInterests" to "1",
            "IABTCF_PublisherRestrictions2" to "0_1", "IABTCF_PublisherRestrictions7" to "2",
            "IABTCF_EnableAdvertiserConsentMode" to false
        )
        assertEquals(expected, keys.toValues().mergedValues)
    }

    @Test
    fun mergeLetsBooleansBeatStringsAndStringsBeatInts() {
        // The maps are given as strings, ints, then booleans. Key a is in all three and ends as
        // true, b is a string and an int and ends as s, and c appears only as an int and stays 1.
        val merged = TcfValues(mapOf("a" to "s", "b" to "s"), mapOf("a" to 1, "b" to 1, "c" to 1), mapOf("a" to true)).mergedValues
        assertEquals(mapOf("a" to true, "b" to "s", "c" to 1), merged)
    }
}
