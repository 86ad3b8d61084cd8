/*
 * The success reply listing applications; its partner metadata stays null.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class AppListResponse(val applications: List<Application>) : Response()
