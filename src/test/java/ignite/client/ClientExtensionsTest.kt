/*
 * Checks the client package's JSON helpers and its runSafely wrapper. fromJson and toJson are
 * exercised with Sample, which has a property of many kinds: strings, numbers, booleans, a renamed
 * key, nested objects and lists. Small is used for the renamed-key round trip and for how nulls
 * are written. The JSONObject getters are checked against present, explicit null and absent keys.
 * runSafely is checked for which exceptions it turns into the default value, which it logs, and
 * which it rethrows.
 */
package ignite.client

import android.os.RemoteException
import com.digitalturbine.ignite.cl.aidl.client.models.Application
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import ignite.connection.ConnectionObserver
import ignite.json.JsonName
import logging.LogOutput
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Only name is non-null, so it is the one key fromJson cannot do without. The document without it
 * throws JSONException rather than giving null.
 */
class Sample(
    var name: String,
    var count: Int?,
    var ratio: Double?,
    var flag: Boolean?,
    @JsonName("nick_name") var nick: String?,
    var tags: List<String>?,
    var app: Application?,
    var apps: List<Application>?,
    var counts: List<Int>?,
)

class Small(val name: String, val count: Int?, @JsonName("nick_name") val nick: String?, val app: Application?)

@RunWith(RobolectricTestRunner::class)
class ClientExtensionsTest {

    @Test
    fun fromJsonFillsEachKindOfProperty() {
        // One document sets every property. The 0.5 ratio and the objects inside the apps array
        // show that doubles and nested lists of objects are read, not only flat strings.
        val full = fromJson(
            """{"name":"n","count":2,"ratio":0.5,"flag":true,"nick_name":"k","nick":"no","tags":["x","y"],
               "app":{"packageName":"a"},"apps":[{"packageName":"b"},{"packageName":"c"}],"counts":[3,4]}""",
            Sample::class,
        )!!
        assertEquals(listOf("n", 2, 0.5, true, "k", listOf("x", "y"), "a"),
            listOf(full.name, full.count, full.ratio, full.flag, full.nick, full.tags, full.app?.packageName))
        assertEquals(listOf("b", "c"), full.apps?.map { it.packageName })
        assertEquals(listOf(3, 4), full.counts)
        // The round trip through toJson must give the same three lists back, so writing lists and
        // nested objects is checked as well as reading them.
        val back = fromJson(toJson(full, Sample::class).toString(), Sample::class)!!
        assertEquals(listOf(listOf("x", "y"), listOf("b", "c"), listOf(3, 4)), listOf(back.tags, back.apps?.map { it.packageName }, back.counts))

        // Keys set to null and keys left out both come back as null; only name is given a value
        // here.
        val empty = fromJson("""{"name":"n","count":null,"app":null}""", Sample::class)!!
        assertEquals(listOf(null, null, null, null, null, null, null),
            listOf(empty.count, empty.ratio, empty.flag, empty.nick, empty.tags, empty.app, empty.apps))
        // An empty array gives an empty list, not null, which keeps it apart from a missing key.
        assertEquals(emptyList<Application>(), fromJson("""{"name":"n","apps":[]}""", Sample::class)!!.apps)
        assertThrows(JSONException::class.java) { fromJson("""{"count":1}""", Sample::class) }
    }

    @Test
    fun toJsonWritesKeysByJsonNameAndReadsBack() {
        val json = toJson(Small("n", 2, "k", Application("a")), Small::class)
        assertEquals("k", json.getString("nick_name"))
        assertEquals("a", json.getJSONObject("app").getString("packageName"))
        val back = fromJson(json.toString(), Small::class)!!
        assertEquals(listOf("n", 2, "k", "a"), listOf(back.name, back.count, back.nick, back.app?.packageName))
        val empty = toJson(Small("n", null, null, null), Small::class)
        // Nulls are written differently by kind. The null Int count is left out entirely, while
        // the null object app is kept as an explicit JSON null.
        assertTrue(!empty.has("count") && empty.has("app") && empty.isNull("app"))
    }

    @Test
    fun getOrNullHelpersGiveNullForMissingAndNullKeys() {
        // n is an explicit null and x is absent. Every OrNull getter and optStringArray must give
        // null for either one, as the second assertion checks.
        val json = JSONObject("""{"i":1,"d":1.5,"b":true,"s":"x","n":null,"l":["p"]}""")
        assertEquals(listOf(1, 1.5, true, "x", listOf("p")),
            listOf(json.getIntOrNull("i"), json.getDoubleOrNull("d"), json.getBooleanOrNull("b"),
                json.getStringOrNull("s"), json.optStringList("l")))
        assertEquals(listOf(null, null, null, null, null),
            listOf(json.getIntOrNull("n"), json.getDoubleOrNull("x"), json.getBooleanOrNull("n"),
                json.getStringOrNull("x"), json.optStringArray("n")))
    }

    @Test
    fun runSafelySwallowsServiceFaultsAndRethrowsTheRest() {
        val lines = mutableListOf<String>()
        // This output records only error lines, so the single-line check further down counts
        // exactly what runSafely logged.
        val logger = Logger(object : LogOutput() {
            override fun error(message: String) { lines += message }
        }).apply { isEnabled = true }
        val observer = object : ConnectionObserver {
            override fun notifyError(error: Error) {}
        }
        // Traced contract of runSafely. A value passes through unchanged, and a null result is
        // replaced by the default d. A RemoteException is logged and yields d, and an
        // IllegalStateException also yields d. IgniteServiceSdkException and ArithmeticException
        // reach the caller.
        assertEquals("ok", observer.runSafely("d", logger) { "ok" })
        assertEquals("d", observer.runSafely<String?>("d", logger) { null })
        assertEquals("d", observer.runSafely("d", logger) { throw RemoteException("gone") })
        // A null logger is allowed. The exception is still turned into the default; it is just not
        // logged.
        assertEquals("d", observer.runSafely("d", null) { throw IllegalStateException() })
        // Exactly one error line, and it comes from the RemoteException message. The
        // IllegalStateException case had no logger to write to.
        assertTrue(lines.single().contains("gone"))
        assertThrows(IgniteServiceSdkException::class.java) {
            observer.runSafely("d", logger) { throw IgniteServiceSdkException("3 - bad") }
        }
        assertThrows(ArithmeticException::class.java) { observer.runSafely("d", logger) { throw ArithmeticException() } }
    }
}
