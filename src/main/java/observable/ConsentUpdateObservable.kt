package observable

import com.usercentrics.sdk.UpdatedConsentPayload

/*
* An observable of updated consent payloads
*/
internal class ConsentUpdateObservable: ValueObservable<UpdatedConsentPayload>()
