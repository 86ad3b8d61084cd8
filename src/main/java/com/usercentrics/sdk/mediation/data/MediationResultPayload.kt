package com.usercentrics.sdk.mediation.data

// The payload published with a mediation result.
class MediationResultPayload
