package id

import clock.SystemClock
import randomness.RandomSource

/**
 * The random part is not zero-padded, so id lengths vary.
 */
internal object UniqueIdGenerator {
    // Current time followed by a random number from 0 until 10000
    internal fun generateId() = SystemClock().currentTime().toString() + RandomSource.instance.nextInt(0, 10000)
}
