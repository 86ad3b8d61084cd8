/*
 * A task's id with optional metadata, given to onStart and onScheduled.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class TaskInfo(val taskId: String, val partnerMetadata: String?)
