/*
 * Holds a single application under the field applicationSummary.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class ApplicationSummaryData(val applicationSummary: Application)
