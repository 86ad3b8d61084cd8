package com.digitalturbine.ignite.cl.aidl.internal.models

/** The service's version reply as it sends it: its version and the features it offers. */
class AIDLVersion(val major: Int, val minor: Int, val features: List<AIDLFeature>?)

/** One feature of the service: its type's name, its version and what it does. */
class AIDLFeature(var type: String, var versionCode: Int, var description: String?)
