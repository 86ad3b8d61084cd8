/*
 * A no-op callback object usable wherever a () -> Unit is expected.
 */
package app.callbacks

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
