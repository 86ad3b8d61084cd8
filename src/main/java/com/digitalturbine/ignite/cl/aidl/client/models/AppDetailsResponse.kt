/*
 * The success reply with one application's details and an optional task id.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class AppDetailsResponse(val taskId: String?, val application: Application) : Response()
