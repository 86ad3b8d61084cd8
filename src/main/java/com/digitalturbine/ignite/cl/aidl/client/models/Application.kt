/*
 * An application known by its package name, which can be reassigned.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class Application(var packageName: String)
