/*
 * Each install reply arrives as a Data envelope whose jsonData holds the typed body. The task id
 * and partner metadata come from the envelope, not the body. Success and failure build typed
 * objects and hand them to the dispatch helpers. The other two replies pass the raw payload on to
 * the start and scheduled JSON handlers. InstallationContext lets this handler be passed as itself
 * to the failure actions.
 */
package app.callbacks

import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.Application
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationProgress
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import com.digitalturbine.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.digitalturbine.ignite.cl.aidl.internal.models.Data
import command.CommandCompletion.CommandCompleteListener
import ignite.client.fromJson
import logging.Logger
import org.json.JSONException

/**
 * What the install replies report to: the completion listener and the caller's callback.
 */
interface InstallationContext {
    /**
     * It is told how the command ended, whether or not a response callback exists.
     */
    val commandCompleteListener: CommandCompleteListener
    val responseCallback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?
}

/**
 * Turns the JSON replies of an install request into callback events; success builds an
 * InstallationResponse, a failure one error per application it names.
 */
internal open class InstallCallbackHandler(
    private val logger: Logger?,
    override val commandCompleteListener: CommandCompleteListener,
    private val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
    handledErrorsEnabled: Boolean,
) : TaskResponseHandler(handledErrorsEnabled), InstallationContext {

    /**
     * It returns the constructor's callback, so code holding this as an InstallationContext
     * reaches the same callback.
     */
    override val responseCallback get() = callback

    override fun onCommandStarted(payload: String?) {
        logger?.debug("Installation success $payload")
        // A null payload returns without dispatching, so neither the callback nor the listener
        // hears of it. A body that does not parse throws JSONException instead.
        val data = Data.fromJson(payload ?: return)
        val application = fromJson(data.jsonData, Application::class)
            ?: throw JSONException("Unable to parse json")
        // The application comes from the body, and the task id and partner metadata from the
        // envelope.
        dispatchSuccess(
            InstallationResponse(data.taskId, application, data.partnerMetadata),
            callback,
            commandCompleteListener,
        )
    }

    /**
     * The raw payload, null included, goes to the start-reply handler without being parsed here.
     */
    override fun onCommandCancelled(payload: String?) {
        logger?.debug("Installation started $payload")
        handleStartJson(payload, callback)
    }

    /**
     * The raw payload goes to the scheduled-reply handler without being parsed here.
     */
    override fun onCommandFailed(payload: String?) {
        logger?.debug("Installation scheduled $payload")
        handleScheduledJson(payload, callback)
    }

    override fun onFailure(payload: String?) {
        logger?.error("Installation failed with error: $payload")
        // A null payload returns before any error is built, so no failure is reported.
        val data = Data.fromJson(payload ?: return)
        val error = fromJson(data.jsonData, AIDLInstallationError::class)
            ?: throw JSONException("Unable to parse json")
        // The task id comes from the envelope, as for the other errors.
        error.taskId = data.taskId
        // The error is dispatched with two actions built around this handler, one of which also
        // holds the error.
        dispatchError(error, InstallationFailureAction(this, error), FailureStatusAction(this))
    }
}
