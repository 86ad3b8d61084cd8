package com.digitalturbine.ignite.cl.aidl.client.models

/** The service's version. */
class Version(val major: Int, val minor: Int)
