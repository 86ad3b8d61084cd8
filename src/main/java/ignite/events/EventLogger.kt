package ignite.events

import android.content.Context
import android.util.Log

/** Writes the client's connection events (code and message) to the log, tagged with the host package. */
object EventLogger {
    fun log(context: Context, code: Int, message: String?) {
        Log.i("[Ignite Events]", "${context.packageName} $code ${message.orEmpty()}")
    }
}
