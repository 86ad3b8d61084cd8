package names

/** A dot-separated fully qualified name; the root package is the empty name. */
data class FqName(val asString: String) {
    fun parent(): FqName = FqName(asString.substringBeforeLast('.', ""))
}
