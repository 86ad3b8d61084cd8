package lookup

/** The place a lookup comes from, when it has no location in a file. */
enum class NoLookupLocation { FROM_JAVA }
