/*
 * A value observable for mediation result payloads, holding one unheard value.
 */
package observable

import com.usercentrics.sdk.mediation.data.MediationResultPayload

internal class MediationResultObservable: ValueObservable<MediationResultPayload>()
