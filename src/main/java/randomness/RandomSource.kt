package randomness

import kotlin.random.Random

/** Random numbers for ids. */
class RandomSource private constructor(private val random: Random) {
    /** A random number from [from] until [until], [until] left out. */
    fun nextInt(from: Int, until: Int): Int = random.nextInt(from, until)

    companion object {
        val instance = RandomSource(Random.Default)
    }
}
