/*
 * Merges three typed maps into one map that is computed once at construction.
 */
package consent.tcf

class TcfValues (

    private val stringValues: Map<String, String>,
    private val intValues: Map<String, Int>,
    private val booleanValues: Map<String, Boolean>
) {

    /**
     * When keys collide, booleans replace strings and strings replace ints.
     */
    val mergedValues:Map<String, Any> = intValues + stringValues + booleanValues
}
