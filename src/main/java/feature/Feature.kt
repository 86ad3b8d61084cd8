/*
 * Pairs a feature type with a version code and an optional description. Each builder object is a
 * function from (versionCode, description) to a Feature of its own fixed type, so it can be passed
 * wherever an (Int, String?) -> Feature is expected.
 */
package feature

enum class FeatureType {
    FEATURE_UNKNOWN,
    FEATURE_TRACKING,
    FEATURE_VIEW,
    FEATURE_CLIENT,
    FEATURE_THEME,
    FEATURE_CACHE,
    FEATURE_NETWORK,
    FEATURE_RANK,
    FEATURE_AUTO_DOWNLOAD_SUBSIDIZED_UPDATE
}

/** A feature that the service announces in its version reply. */
class Feature(val type: FeatureType, val versionCode: Int, val description: String?)

/** Builds a [Feature] of one type from its version code and description. */
open class FeatureBuilder(private val type: FeatureType) : (Int, String?) -> Feature {
    /**
     * Makes a new Feature on each call, and the builder keeps nothing but its type.
     */
    override fun invoke(versionCode: Int, description: String?) = Feature(type, versionCode, description)
}

/**
 * Each builder matches one enum constant. For example, ThemeFeatureBuilder(3, null) gives a
 * Feature of type FEATURE_THEME with versionCode 3 and no description.
 */
object UnknownFeatureBuilder : FeatureBuilder(FeatureType.FEATURE_UNKNOWN)
object TrackingFeatureBuilder : FeatureBuilder(FeatureType.FEATURE_TRACKING)
object ViewFeatureBuilder : FeatureBuilder(FeatureType.FEATURE_VIEW)
object ClientFeatureBuilder : FeatureBuilder(FeatureType.FEATURE_CLIENT)
object ThemeFeatureBuilder : FeatureBuilder(FeatureType.FEATURE_THEME)
object CacheFeatureBuilder : FeatureBuilder(FeatureType.FEATURE_CACHE)
object NetworkFeatureBuilder : FeatureBuilder(FeatureType.FEATURE_NETWORK)
object RankFeatureBuilder : FeatureBuilder(FeatureType.FEATURE_RANK)
object AutoDownloadSubsidizedUpdateFeatureBuilder : FeatureBuilder(FeatureType.FEATURE_AUTO_DOWNLOAD_SUBSIDIZED_UPDATE)
