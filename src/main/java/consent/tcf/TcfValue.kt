/*
 * Wraps one typed value (text, number, flag, config object or record) in a sealed type, so that a
 * when over it is checked for exhaustiveness.
 */
package consent.tcf

import se.ConfigObject
import se.TcfRecord

sealed class TcfValue {
    class StringValue(val value: String): TcfValue()
    class IntValue(val value: Int): TcfValue()
    /**
     * This is the only variant whose value may be null.
     */
    class LongValue(val value: Long?): TcfValue()
    class BooleanValue(val value: Boolean): TcfValue()
    class ObjectValue(val value: ConfigObject): TcfValue()
    class TcfConfigValue(val value: TcfConfig): TcfValue()
    class RecordValue(val value: TcfRecord): TcfValue()
}
