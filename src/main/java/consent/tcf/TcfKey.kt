/*
 * Gives each TCF field a fixed key string through key(), and builds the keys of publisher
 * restrictions from an id. The key strings are the IAB TCF names, which are not the enum constant
 * names.
 */
package consent.tcf

/**
 * The TCF fields under their IAB TCF key names.
 */
enum class TcfKey(private val id: String) {
    CMP_SDK_ID("IABTCF_CmpSdkID"),
    CMP_SDK_VERSION("IABTCF_CmpSdkVersion"),
    POLICY_VERSION("IABTCF_PolicyVersion"),
    GDPR_APPLIES("IABTCF_gdprApplies"),
    PUBLISHER_CC("IABTCF_PublisherCC"),
    PURPOSE_ONE_TREATMENT("IABTCF_PurposeOneTreatment"),
    USE_NON_STANDARD_STACKS("IABTCF_UseNonStandardStacks"),
    TC_STRING("IABTCF_TCString"),
    VENDOR_CONSENTS("IABTCF_VendorConsents"),
    VENDOR_LEGIT_INTERESTS("IABTCF_VendorLegitimateInterests"),
    PURPOSE_CONSENTS("IABTCF_PurposeConsents"),
    PURPOSE_LEGIT_INTERESTS("IABTCF_PurposeLegitimateInterests"),
    SPECIAL_FEATURES_OPT_INS("IABTCF_SpecialFeaturesOptIns"),
    PUBLISHER_CONSENT("IABTCF_PublisherConsent"),
    PUBLISHER_LEGIT_INTERESTS("IABTCF_PublisherLegitimateInterests"),
    PUBLISHER_CUSTOM_PURPOSES_CONSENTS("IABTCF_PublisherCustomPurposesConsents"),
    PUBLISHER_CUSTOM_PURPOSES_LEGIT_INTERESTS("IABTCF_PublisherCustomPurposesLegitimateInterests"),
    ENABLE_ADVERTISER_CONSENT_MODE("IABTCF_EnableAdvertiserConsentMode");

    /**
     * It returns the key string, not the enum name; for example, GDPR_APPLIES gives
     * IABTCF_gdprApplies.
     */
    fun key(): String = id

    /**
     * Restriction keys vary with the id, so they are built rather than listed; for example,
     * fromId(2) gives IABTCF_PublisherRestrictions2.
     */
    companion object {
        // The key of one publisher restriction: the restrictions key followed by its id.
        fun fromId(id: Int): String = "IABTCF_PublisherRestrictions$id"
    }
}
