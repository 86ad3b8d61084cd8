/*
 * An empty type filling the progress slot of non-install callbacks.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class Progress
