/*
 * A sealed set of request kinds, each carrying the listener that hears how the request ended and,
 * for most, a callback typed for that request's reply. Because the class is sealed, an exhaustive
 * when over Feature has to name every subclass, so adding a kind makes each such when handle it.
 * Listener, FeatureCancel and FeatureInstall carry no handledErrorsEnabled flag, and all the
 * others do. The callbacks of FeatureUninstall and FeatureDetails are non-null, while the other
 * typed callbacks may be null, so their replies can go unheard.
 */
package app.callbacks

import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.AppDetailsResponse
import com.digitalturbine.ignite.cl.aidl.client.models.AppListResponse
import com.digitalturbine.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationProgress
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.PerformActionResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfoResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import command.CommandCompletion.CommandCompleteListener

/**
 * A request to the service with what its replies go to; CommandFactory picks its handler.
 */
sealed class Feature {

    /** An install whose caller hears only how it completed. */
    class Listener(val listener: CommandCompleteListener) : Feature()

    /**
     * It has no typed callback, so a cancel is heard only as a CommandCompleteStatus.
     */
    class FeatureCancel(val taskId: String, val callback: CommandCompleteListener) : Feature()

    /**
     * A request whose callback, which may be null, receives an AppListResponse with the
     * applications.
     */
    class FeatureList(
        val commandCompleteListener: CommandCompleteListener,
        val callback: IResponseCallback<AppListResponse, Error, Progress>?,
        val handledErrorsEnabled: Boolean,
    ) : Feature()

    /** Task info. */
    class FeatureUninstall(
        val commandCompleteListener: CommandCompleteListener,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>,
        val handledErrorsEnabled: Boolean,
    ) : Feature()

    /** The inventory's packages. */
    class FeatureDetails(
        val commandCompleteListener: CommandCompleteListener,
        val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>,
        val handledErrorsEnabled: Boolean,
    ) : Feature()

    /** One application's details. */
    class FeatureUpdate(
        val commandCompleteListener: CommandCompleteListener,
        val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        val handledErrorsEnabled: Boolean,
    ) : Feature()

    /** An install. */
    class FeatureStatus(
        val commandCompleteListener: CommandCompleteListener,
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val handledErrorsEnabled: Boolean,
    ) : Feature()

    /** An install whose errors are all reported. */
    class FeatureInstall(
        val commandCompleteListener: CommandCompleteListener,
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
    ) : Feature()

    /** An action on an application, such as launching it. */
    class FeatureSearch(
        val commandCompleteListener: CommandCompleteListener,
        val callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
        val handledErrorsEnabled: Boolean,
    ) : Feature()
}
