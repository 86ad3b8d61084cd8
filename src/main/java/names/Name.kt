package names

/** A simple (unqualified) name of a declaration. */
data class Name(val identifier: String)
