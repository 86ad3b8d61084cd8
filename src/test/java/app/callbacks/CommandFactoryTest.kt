/*
 * Checks the commands CommandFactory builds for each Feature by feeding them JSON and recording,
 * in one shared list, what the completion listener and the response callbacks receive. A success
 * gives the listener's status first and then the decoded response. A failure gives an Error, or
 * for Search and Status a FAILED status followed by InstallationErrors, unless handled errors are
 * on and the code is 14. heard() must run between steps, because it empties the list.
 */
package app.callbacks

import android.os.Looper
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.AppDetailsResponse
import com.digitalturbine.ignite.cl.aidl.client.models.AppListResponse
import com.digitalturbine.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.PerformActionResponse
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfo
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfoResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import command.CommandCompletion.CommandCompleteListener
import command.CommandCompletion.CommandCompleteStatus.COMPLETED
import command.CommandCompletion.CommandCompleteStatus.FAILED
import command.CommandCompletion.CommandCompleteStatus.HANDLED_ERROR
import command.CommandCompletion.CommandCompleteStatus.SUCCESS
import ignite.service.Command
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommandFactoryTest {
    /**
     * Shared by the listener and every Rec, so the order of entries shows whether the status or
     * the callback came first.
     */
    private val log = mutableListOf<Any?>()
    private val listener = CommandCompleteListener { log += it }

    /**
     * Records each callback in a form plain lists can compare: responses and errors as they are,
     * and start and scheduled as text with the task id.
     */
    private inner class Rec<R, E, P> : IResponseCallback<R, E, P> {
        override fun onSuccess(response: R) { log += response }
        override fun onError(error: E) { log += error }
        override fun onStart(taskInfo: TaskInfo) { log += "start ${taskInfo.taskId}" }
        override fun onScheduled(taskInfo: TaskInfo) { log += "scheduled ${taskInfo.taskId}" }
    }

    private fun command(feature: Feature): Command = CommandFactory().createCommand(feature, null)

    /**
     * Wraps a payload as the envelope the commands read. jsonData holds the payload as a string,
     * next to taskId (t1 unless given) and partnerMetadata pm.
     */
    private fun env(json: String, taskId: String = "t1") =
        JSONObject().put("jsonData", json).put("taskId", taskId).put("partnerMetadata", "pm").toString()

    /** Runs the posted main-looper work and hands back what was heard, clearing it. */
    private fun heard(): List<Any?> {
        shadowOf(Looper.getMainLooper()).idle()
        return log.toList().also { log.clear() }
    }

    /**
     * Reused as the applications, packages and applicationsList payloads, and the checks expect
     * the order a, b to be kept.
     */
    private val twoApps = """[{"packageName":"a"},{"packageName":"b"}]"""

    @Test
    fun successRepliesBecomeResponsesAfterSuccess() {
        // partnerMetaData in the response comes from the envelope, not from the payload.
        command(Feature.FeatureList(listener, Rec(), false)).onCommandStarted(env("""{"applications":$twoApps}"""))
        heard().let {
            assertEquals(SUCCESS, it[0])
            val response = it[1] as AppListResponse
            assertEquals(listOf("a", "b"), response.applications.map { app -> app.packageName })
            assertEquals("pm", response.partnerMetaData)
        }
        command(Feature.FeatureUpdate(listener, Rec(), false))
            .onCommandStarted(env("""{"applicationSummary":{"packageName":"a"}}"""))
        assertEquals("a", (heard()[1] as AppDetailsResponse).application.packageName)
        // Details turns the package objects into a list of names and copies the envelope's taskId.
        command(Feature.FeatureDetails(listener, Rec(), false)).onCommandStarted(env("""{"packages":$twoApps}"""))
        (heard()[1] as AppsPackagesResponse).let {
            assertEquals(listOf("a", "b"), it.packages)
            assertEquals("t1", it.taskId)
        }
        // Uninstall reads taskId and partnerMetadata from the top level, with no jsonData.
        command(Feature.FeatureUninstall(listener, Rec(), false))
            .onCommandStarted("""{"taskId":"t9","partnerMetadata":"m9"}""")
        (heard()[1] as TaskInfoResponse).let {
            assertEquals("t9", it.taskId)
            assertEquals("m9", it.partnerMetaData)
        }
        command(Feature.FeatureSearch(listener, Rec(), false)).onCommandStarted(env("""{"packageName":"a"}"""))
        (heard()[1] as PerformActionResponse).let {
            assertEquals("t1", it.taskId)
            assertEquals("a", it.application.packageName)
        }
        // A null payload is dropped.
        command(Feature.FeatureList(listener, Rec(), false)).onCommandStarted(null)
        assertEquals(emptyList<Any?>(), heard())
    }

    @Test
    fun startAndScheduledRepliesCarryTheTaskInfo() {
        val command = command(Feature.FeatureSearch(listener, Rec(), false))
        // Cancelled reaches onStart and Failed reaches onScheduled, each with its own payload's
        // taskId. The listener hears nothing.
        command.onCommandCancelled("""{"taskId":"t2"}""")
        command.onCommandFailed("""{"taskId":"t3"}""")
        assertEquals(listOf("start t2", "scheduled t3"), heard())
        // A payload without taskId throws JSONException from the call itself rather than reaching
        // a callback.
        assertThrows(JSONException::class.java) { command.onCommandCancelled("""{"partnerMetadata":"x"}""") }
    }

    @Test
    fun failuresReachOnErrorUnlessHandled() {
        // The third argument true makes code 14 count as handled.
        val list = command(Feature.FeatureList(listener, Rec(), true))
        list.onFailure(env("""{"code":3,"message":"boom"}"""))
        (heard().single() as Error).let {
            assertEquals(3, it.code)
            assertEquals("boom", it.message)
            assertEquals("t1", it.taskId)
        }
        list.onFailure(env("""{"code":14,"message":"handled"}"""))
        // A handled code gives only HANDLED_ERROR to the listener and nothing to onError.
        assertEquals(listOf(HANDLED_ERROR), heard())
        // With handled errors off, code 14 still becomes an Error, even without a message.
        command(Feature.FeatureUninstall(listener, Rec(), false)).onFailure(env("""{"code":14}"""))
        assertEquals(14, (heard().single() as Error).code)

        val action = command(Feature.FeatureSearch(listener, Rec(), true))
        // Each entry in applicationsList becomes its own InstallationError after one FAILED
        // status, all with task id t4.
        action.onFailure(env("""{"code":5,"message":"x","applicationsList":$twoApps}""", "t4"))
        heard().let {
            assertEquals(FAILED, it[0])
            assertEquals(listOf("a", "b"), it.drop(1).map { e -> (e as InstallationError).application?.packageName })
            assertEquals("t4", (it[2] as InstallationError).taskId)
        }
        // Without applicationsList, one InstallationError with a null application is still sent.
        action.onFailure(env("""{"code":5,"message":"x"}"""))
        heard().let {
            assertEquals(2, it.size)
            assertEquals(null, (it[1] as InstallationError).application)
        }
        action.onFailure(env("""{"code":14,"message":"x"}"""))
        assertEquals(listOf(HANDLED_ERROR), heard())
    }

    @Test
    fun installAndCancelRepliesReachTheirCallbacks() {
        // Success carries an InstallationResponse with the payload's package and the envelope's
        // task id.
        val install = command(Feature.FeatureStatus(listener, Rec(), true))
        install.onCommandStarted(env("""{"packageName":"a"}"""))
        heard().let {
            assertEquals(SUCCESS, it[0])
            assertEquals("a", (it[1] as InstallationResponse).application.packageName)
            assertEquals("t1", (it[1] as InstallationResponse).taskId)
        }
        install.onCommandCancelled("""{"taskId":"t2"}""")
        install.onCommandFailed("""{"taskId":"t2"}""")
        assertEquals(listOf("start t2", "scheduled t2"), heard())
        install.onFailure(env("""{"code":5,"message":"x","applicationsList":$twoApps}"""))
        heard().let {
            assertEquals(FAILED, it[0])
            assertEquals(listOf("a", "b"), it.drop(1).map { e -> (e as InstallationError).application?.packageName })
        }
        install.onFailure(env("""{"code":14,"message":"x"}"""))
        // Here a handled code 14 ends with COMPLETED rather than HANDLED_ERROR.
        assertEquals(listOf(COMPLETED), heard())
        // Without handled errors code 14 is reported like any other.
        command(Feature.FeatureInstall(listener, Rec())).onFailure(env("""{"code":14,"message":"x"}"""))
        // Two entries are heard, rather than the single COMPLETED above.
        assertEquals(2, heard().size)
        // With no response callback, a success reaches only the listener.
        command(Feature.Listener(listener)).onCommandStarted(env("""{"packageName":"a"}"""))
        assertEquals(listOf(SUCCESS), heard())

        val cancel = command(Feature.FeatureCancel("t1", listener))
        // Unlike FeatureList, a null payload here still reports SUCCESS, and a failure with code 1
        // reports FAILED.
        cancel.onCommandStarted(null)
        cancel.onFailure("""{"code":1}""")
        assertEquals(listOf(SUCCESS, FAILED), heard())
    }
}
