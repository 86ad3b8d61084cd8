/*
 * Holds a list of applications under the field packages.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class ApplicationPackageListData(val packages: List<Application>)
