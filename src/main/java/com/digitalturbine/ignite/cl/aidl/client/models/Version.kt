package com.digitalturbine.ignite.cl.aidl.client.models

/** The service's version. */
class Version(val version: String)
