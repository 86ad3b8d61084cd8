/*
 * Holds a static no-op marker call restricted to the library group.
 */
package internal

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object ScopeMarker {

    /** No-op. */
    @JvmStatic
    internal fun markScope() {}
}
