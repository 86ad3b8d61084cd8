package com.digitalturbine.ignite.cl.aidl.internal.models

import ignite.client.fromJson

/**
 * The envelope of a reply: the payload as a JSON string, with the task it belongs to.
 */
class Data(var jsonData: String, var taskId: String?, var partnerMetadata: String?) {
    companion object {
        @JvmStatic
        fun fromJson(json: String): Data = fromJson(json, Data::class)!!
    }
}
