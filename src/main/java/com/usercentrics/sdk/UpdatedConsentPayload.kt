package com.usercentrics.sdk

// The payload published when the consents are updated.
class UpdatedConsentPayload
