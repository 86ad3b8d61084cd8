/*
 * Checks ConsentUpdateObservable: a listener added after publishing is sent only the latest
 * payload, and then each payload published later, in order. A null listener is accepted without
 * disturbing delivery to the others.
 */
package observable

import com.usercentrics.sdk.UpdatedConsentPayload
import listener.ValueListener
import org.junit.Assert.assertEquals
import org.junit.Test

class ValueObservableTest {

    private fun listener(received: MutableList<UpdatedConsentPayload>) = object : ValueListener<UpdatedConsentPayload> {
        override fun onValue(value: UpdatedConsentPayload) { received += value }
    }

    @Test
    fun aLateListenerGetsTheLatestKeptValue() {
        val observable = ConsentUpdateObservable()
        val latest = UpdatedConsentPayload()
        observable.publish(UpdatedConsentPayload())
        observable.publish(latest)
        val received = mutableListOf<UpdatedConsentPayload>()
        observable.addListener(listener(received))
        // The earlier payload is not replayed, only the last one published.
        assertEquals(listOf(latest), received)
    }

    @Test
    fun listenersGetEachLaterValueAndNullListenersAreSkipped() {
        val observable = ConsentUpdateObservable()
        val received = mutableListOf<UpdatedConsentPayload>()
        val kept = UpdatedConsentPayload()
        observable.publish(kept)
        // Adding null must not throw, and later listeners must still receive values.
        observable.addListener(null)
        observable.addListener(listener(received))
        val payloads = listOf(UpdatedConsentPayload(), UpdatedConsentPayload())
        payloads.forEach(observable::publish)
        // kept arrives first, on adding the listener, and the two new payloads follow in the order
        // they were published.
        assertEquals(listOf(kept) + payloads, received)
    }
}
