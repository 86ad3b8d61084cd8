/*
 * Converts between milliseconds and seconds. Milliseconds are truncated, so 1999 becomes 1.
 */
package time

fun millisToSeconds(millis: Long): Long {
    return millis / 1000
}

fun secondsToMillis(seconds: Long): Long {
    return seconds * 1000
}
