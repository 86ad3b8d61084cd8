/*
 * Checks IgniteServiceClient over IgniteServiceClient2 against a service installed on the
 * Robolectric device through the Device helpers. connected() sets a client id, installs the
 * service as a system app, connects callback a and idles the main looper. It then returns both the
 * client and the installed service object. Every callback writes a line to one shared log, so each
 * test compares the whole sequence of connection events and request replies after idling.
 */
package ignite

import android.os.Bundle
import android.os.Looper
import com.digitalturbine.ignite.cl.IgniteRemoteService
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.common.RequestConfig
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfo
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import com.digitalturbine.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import ignite.client.IgniteServiceClient2
import ignite.errors.ClientSecretException
import ignite.service.IgniteServiceClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IgniteServiceClientTest {
    /**
     * Device edits this application's package manager, and the tests read bound and unbound
     * connections from its shadow.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val log = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Prefixes each event with the given name, so the log shows which callback heard it.
     */
    private fun connection(name: String) = object : IConnectionCallback {
        override fun onConnected() { log += "$name connected" }
        override fun onDisconnected() { log += "$name disconnected" }
        override fun onDisconnected(message: String?) { log += "$name disconnected: $message" }
    }

    /**
     * success turns the response into the text logged. Errors log the code, the message and the
     * package for an InstallationError, or null otherwise.
     */
    private fun <R, E : Error, P> replies(name: String, success: (R) -> Any?) = object : IResponseCallback<R, E, P> {
        override fun onSuccess(response: R) { log += "$name ${success(response)}" }
        override fun onError(error: E) {
            log += "$name error ${error.code} ${error.message} ${(error as? InstallationError)?.application?.packageName}"
        }
        override fun onStart(taskInfo: TaskInfo) { log += "$name start ${taskInfo.taskId}" }
        override fun onScheduled(taskInfo: TaskInfo) { log += "$name scheduled ${taskInfo.taskId}" }
    }

    private fun connected(secret: String = "secret"): Pair<IgniteServiceClient, IgniteRemoteService> {
        // Must come before IgniteServiceClient2 is built, which throws ClientSecretException when
        // no client id is set.
        Device.setClientId(app, "client-1")
        val standIn = Device.installService(app)
        val service = IgniteServiceClient(IgniteServiceClient2(app, secret))
        service.connect(connection("a"))
        idle()
        return service to standIn
    }

    @Test
    fun connectBindsAndTheLastDisconnectUnbinds() {
        val (service, _) = connected()
        val client2 = service.connection as IgniteServiceClient2
        val b = connection("b")
        service.connect(b)
        idle()
        assertTrue(service.isConnected())
        // With a still connected, disconnecting b leaves the binding in place.
        service.disconnect(b)
        idle()
        assertTrue(shadowOf(app).unboundServiceConnections.isEmpty())
        // Removing the last callback unbinds once, and the client itself is the service connection
        // that gets unbound.
        service.disconnect(client2.callbacks.single())
        idle()
        assertEquals(listOf(client2), shadowOf(app).unboundServiceConnections)
        assertFalse(service.isConnected())
        // Each connect and disconnect reaches only its own callback, in call order.
        assertEquals(listOf("a connected", "b connected", "b disconnected", "a disconnected"), log)
    }

    @Test
    fun connectFailsWithoutClientIdServiceOrAcceptedSecret() {
        assertThrows(ClientSecretException::class.java) { IgniteServiceClient2(app, "secret") }
        Device.setClientId(app, "client-1")
        // A service installed as a non-system app is never bound, and the callback gets the
        // generic failure message.
        Device.installService(app, "com.example.other", system = false)
        IgniteServiceClient(IgniteServiceClient2(app, "secret")).connect(connection("no system service"))
        idle()
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        // With an empty secret the service answers Unknown client, which reaches a as a disconnect
        // and leaves the client unconnected.
        val (refused, standIn) = connected(secret = "")
        assertFalse(refused.isConnected())
        // Once the service is unavailable, connecting fails with the same generic message.
        standIn.available = false
        IgniteServiceClient(IgniteServiceClient2(app, "secret")).connect(connection("no version"))
        idle()
        assertEquals(
            listOf("no system service disconnected: Connection failed to unknown reason.", "a disconnected: Unknown client",
                "no version disconnected: Connection failed to unknown reason."), log
        )
    }

    @Test
    fun requestsEndInTheirCallbacksFromTheServiceState() {
        val (service, standIn) = connected()
        // Drops the connection events so that only request replies are compared.
        log.clear()
        service.getApplications(replies("list") { r -> r.applications.map { it.packageName } })
        service.getApplicationDetails("com.example.chess", replies("details") { r -> r.application.packageName })
        service.getApplicationDetails("com.unknown", replies("details") { r -> r.application.packageName })
        val metadata = Bundle()
        // The RequestConfig is written into the metadata bundle as JSON under requestConfig.
        service.install(replies("install") { r -> "${r.taskId} ${r.application.packageName}" }, metadata,
            arrayOf("com.example.chess"), RequestConfig(silent = true, campaign = "spring"))
        assertEquals("""{"campaign":"spring","silent":true}""", JSONObject(metadata.getString("requestConfig")!!).toString())
        // Several packages share one task: start and scheduled come once, then one error per
        // failing package and a success for the rest, in package order. Chess gets 409 because the
        // first install already added it.
        service.install(replies("install2") { r -> "${r.taskId} ${r.application.packageName}" },
            arrayOf("com.example.chess", "com.unknown", "com.example.words"), RequestConfig())
        // By this point the inventory holds chess and words.
        service.getInventory(replies("inventory") { r -> r.packages }, Bundle(), Bundle())
        service.performAction("com.example.chess", "launch", Bundle(), replies("action") { r -> r.taskId })
        service.performAction("com.example.puzzle", "launch", Bundle(), replies("action") { r -> r.taskId })
        service.getTaskInfo("task-2", replies("task") { r -> r.taskId }, Bundle())
        // After the cancel, the same task lookup fails with 404.
        service.cancelTask("task-2", Bundle())
        service.getTaskInfo("task-2", replies("task") { r -> r.taskId }, Bundle())
        // No reply arrives before the looper is idled, and the replies then come in request order.
        idle()
        assertEquals(
            listOf(
                "list [com.example.words, com.example.chess, com.example.puzzle]",
                "details com.example.chess",
                "details error 404 Unknown package com.unknown null",
                "install start task-1", "install scheduled task-1", "install task-1 com.example.chess",
                "install2 start task-2", "install2 scheduled task-2",
                "install2 error 409 Already installed com.example.chess",
                "install2 error 404 Unknown package com.unknown",
                "install2 task-2 com.example.words",
                "inventory [com.example.chess, com.example.words]",
                "action launch-com.example.chess",
                "action error 404 Not installed com.example.puzzle null",
                "task task-2",
                "task error 404 Unknown task task-2 null",
            ),
            log
        )
        // The installed set shows that the refused packages were not added.
        assertEquals(setOf("com.example.chess", "com.example.words"), standIn.installed)
    }

    @Test
    fun aRequestAfterAnErrorReplyIsSent() {
        val (service, _) = connected()
        log.clear()
        // An error reply must not hold back later requests, so the second query still gets its
        // answer.
        service.getApplicationDetails("com.unknown.app", replies("details") { r -> r.application.packageName })
        service.getApplicationDetails("com.example.words", replies("details") { r -> r.application.packageName })
        idle()
        assertEquals(listOf("details error 404 Unknown package com.unknown.app null", "details com.example.words"), log)
    }

    @Test
    fun versionIsParsedRaisedOrNullWhenNotConnected() {
        Device.setClientId(app, "client-1")
        // Without a connection, version() returns null instead of throwing.
        assertNull(IgniteServiceClient(IgniteServiceClient2(app, "secret")).version())
        val (service, standIn) = connected()
        val version = service.version()!!
        assertEquals(listOf(2, 2), listOf(version.major, version.minor))
        standIn.available = false
        // When the service is unavailable, the exception message joins the code and the text with
        // a dash.
        val e = assertThrows(IgniteServiceSdkException::class.java) { service.version() }
        assertEquals("503 - Service unavailable", e.message)
    }
}
