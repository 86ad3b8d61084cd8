/*
 * Holds one snapshot of TCF consent settings and flattens it into a TcfValues, sorting each
 * setting by type into string, int and boolean maps keyed by TcfKey names. Nullable ints and the
 * TC string are written only when set. Every non-null String field and the boolean flag are always
 * written. Publisher restrictions are added last, keyed through TcfKey.fromId.
 */
package consent.tcf

/**
 * Every String field except tcString is non-null, so an empty string is still stored as a value
 * rather than left out.
 */
data class TcfKeys (

    val cmpSdkId: Int?,
    val cmpSdkVersion: Int?,
    val policyVersion: Int?,
    val gdprApplies: Int?,
    val publisherCc: String,
    val purposeOneTreatment: Int?,

    val useNonStandardStacks: Int?,
    val tcString: String?,
    val vendorConsents: String,
    val vendorLegitInterests: String,
    val purposeConsents: String,
    val purposeLegitInterests: String,
    val specialFeaturesOptIns: String,
    val publisherRestrictions: Map<Int, String>,
    val publisherConsent: String,
    val publisherLegitInterests: String,

    val publisherCustomPurposesConsents: String,
    val publisherCustomPurposesLegitInterests: String,

    val enableAdvertiserConsentMode: Boolean
) {
    /**
     * Builds three fresh maps on each call, so the returned TcfValues shares no mutable state with
     * this object. A null field produces no entry at all, so a missing key means the value was not
     * set. For example, cmpSdkId = null with gdprApplies = 1 leaves intValues holding only the
     * GDPR_APPLIES key.
     */
    fun toValues(): TcfValues {
        val stringValues = mutableMapOf<String, String>()
        val intValues = mutableMapOf<String, Int>()
        val booleanValues = mutableMapOf<String, Boolean>()

        // Inside run, this is the non-null Int, and the safe call skips the assignment when the
        // field is null.
        cmpSdkId?.run { intValues[TcfKey.CMP_SDK_ID.key()] = this }
        cmpSdkVersion?.run { intValues[TcfKey.CMP_SDK_VERSION.key()] = this }
        policyVersion?.run { intValues[TcfKey.POLICY_VERSION.key()] = this }
        gdprApplies?.run { intValues[TcfKey.GDPR_APPLIES.key()] = this }
        purposeOneTreatment?.run { intValues[TcfKey.PURPOSE_ONE_TREATMENT.key()] = this}
        tcString?.run { stringValues[TcfKey.TC_STRING.key()] = this }
        stringValues[TcfKey.PUBLISHER_CC.key()] = publisherCc
        useNonStandardStacks?.run { intValues[TcfKey.USE_NON_STANDARD_STACKS.key()] = this }
        stringValues[TcfKey.VENDOR_CONSENTS.key()] = vendorConsents
        stringValues[TcfKey.VENDOR_LEGIT_INTERESTS.key()] = vendorLegitInterests
        stringValues[TcfKey.PURPOSE_CONSENTS.key()] = purposeConsents
        stringValues[TcfKey.PURPOSE_LEGIT_INTERESTS.key()] = purposeLegitInterests
        stringValues[TcfKey.SPECIAL_FEATURES_OPT_INS.key()] = specialFeaturesOptIns
        stringValues[TcfKey.PUBLISHER_CONSENT.key()] = publisherConsent
        stringValues[TcfKey.PUBLISHER_LEGIT_INTERESTS.key()] = publisherLegitInterests
        stringValues[TcfKey.PUBLISHER_CUSTOM_PURPOSES_CONSENTS.key()] = publisherCustomPurposesConsents
        stringValues[TcfKey.PUBLISHER_CUSTOM_PURPOSES_LEGIT_INTERESTS.key()] = publisherCustomPurposesLegitInterests
        // This is the only boolean entry, and it goes to its own map so its type is kept.
        booleanValues[TcfKey.ENABLE_ADVERTISER_CONSENT_MODE.key()] = enableAdvertiserConsentMode

        // Each publisher restriction is stored under the key derived from its id.
        for ((k, v) in publisherRestrictions) {
            val key = TcfKey.fromId(k)
            // These writes come after the fixed keys, so a derived key equal to one of them
            // overwrites that earlier string.
            stringValues[key] = v
        }

        // The maps are handed over under read-only Map types, and TcfValues merges them.
        return TcfValues(stringValues, intValues, booleanValues)
    }

    // Reports the values under their IAB TCF key names.
    override fun toString(): String =
        "TCFKeys(IABTCF_CmpSdkID=$cmpSdkId, IABTCF_CmpSdkVersion=$cmpSdkVersion, IABTCF_PolicyVersion=$policyVersion" +
            ", IABTCF_gdprApplies=$gdprApplies, IABTCF_PublisherCC=$publisherCc, IABTCF_PurposeOneTreatment=$purposeOneTreatment" +
            ", IABTCF_UseNonStandardStacks=$useNonStandardStacks, IABTCF_TCString=$tcString, IABTCF_VendorConsents=$vendorConsents" +
            ", IABTCF_VendorLegitimateInterests=$vendorLegitInterests, IABTCF_PurposeConsents=$purposeConsents" +
            ", IABTCF_PurposeLegitimateInterests=$purposeLegitInterests, IABTCF_SpecialFeaturesOptIns=$specialFeaturesOptIns" +
            ", IABTCF_PublisherRestrictions=$publisherRestrictions, IABTCF_PublisherConsent=$publisherConsent" +
            ", IABTCF_PublisherLegitimateInterests=$publisherLegitInterests, IABTCF_PublisherCustomPurposesConsents=$publisherCustomPurposesConsents" +
            ", IABTCF_PublisherCustomPurposesLegitimateInterests=$publisherCustomPurposesLegitInterests, IABTCF_EnableAdvertiserConsentMode=" +
            "$enableAdvertiserConsentMode)"
}
