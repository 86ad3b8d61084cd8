package ignite

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.Bundle
import com.digitalturbine.ignite.cl.IgniteRemoteService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The Robolectric device: the host app's manifest meta-data, and the service's app beside it. */
object Device {
    private const val ACTION = "com.digitalturbine.ignite.cl.IgniteRemoteService"

    /** Puts the client id into the host app's manifest meta-data. */
    fun setClientId(app: Application, clientId: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("com.digitalturbine.ignite.aidl.CLIENT_ID", clientId) }
    }

    /** Installs the remote service's stand-in as another app, a system one, answering the bind action. */
    fun installService(app: Application, packageName: String = "com.example.installer", system: Boolean = true): IgniteRemoteService {
        val component = ComponentName(packageName, IgniteRemoteService::class.java.name)
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter(ACTION))
        if (system) shadowOf(app.packageManager).getInternalMutablePackageInfo(packageName).applicationInfo!!.apply {
            flags = flags or ApplicationInfo.FLAG_SYSTEM
        }
        val service = Robolectric.setupService(IgniteRemoteService::class.java)
        val intent = Intent().setComponent(component)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
        return service
    }
}
