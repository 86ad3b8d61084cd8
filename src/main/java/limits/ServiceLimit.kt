package limits

/**
 * The most data processors kept per stored service.
 */
object ServiceLimit {
    fun maxServiceCount(): Int = 3
}
