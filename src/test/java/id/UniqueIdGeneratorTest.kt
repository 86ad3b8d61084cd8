/*
 * Checks that a generated id begins with the epoch milliseconds, read between two clock samples,
 * followed by one to four more characters.
 */
package id

import org.junit.Assert.assertTrue
import org.junit.Test

class UniqueIdGeneratorTest {

    @Test
    fun idStartsWithTheCurrentTime() {
        val before = System.currentTimeMillis()
        val id = UniqueIdGenerator.generateId()
        val after = System.currentTimeMillis()
        val time = id.substring(0, before.toString().length).toLong()
        assertTrue(id, time in before..after)
        assertTrue(id, id.length in before.toString().length + 1..before.toString().length + 4)
    }
}
