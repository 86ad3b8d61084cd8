package clock

/** The wall clock. */
class SystemClock {
    /** The current time in milliseconds since the epoch. */
    fun currentTime(): Long = System.currentTimeMillis()
}
