package observable

import com.usercentrics.sdk.UpdatedConsentPayload
import listener.ValueListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ValueObservableTest {

    // Nothing in the code adds listeners or reads the kept value, so both are reached by reflection.
    private fun field(name: String) = ValueObservable::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun publishingWithNoListenersKeepsTheLatestValue() {
        val observable = ConsentUpdateObservable()
        val latest = UpdatedConsentPayload()
        observable.publish(UpdatedConsentPayload())
        observable.publish(latest)
        assertSame(latest, field("value").get(observable))
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun listenersReceiveTheValueAndNullListenersAreSkipped() {
        val observable = ConsentUpdateObservable()
        val received = mutableListOf<UpdatedConsentPayload>()
        val listeners = field("listeners").get(observable) as MutableList<ValueListener<UpdatedConsentPayload>?>
        listeners += null
        listeners += object : ValueListener<UpdatedConsentPayload> {
            override fun onValue(value: UpdatedConsentPayload) { received += value }
        }
        val payload = UpdatedConsentPayload()
        observable.publish(payload)
        assertEquals(listOf(payload), received)
        assertNull(field("value").get(observable))
    }
}
