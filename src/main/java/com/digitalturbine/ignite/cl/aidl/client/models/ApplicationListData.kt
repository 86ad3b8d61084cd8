/*
 * Holds a list of applications under the field applications.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class ApplicationListData(val applications: List<Application>)
