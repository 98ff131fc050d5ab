package consent

import org.json.JSONObject

/**
 * An event sent as JSON; putExtras adds the fields every event carries.
 */
abstract class JsonEvent {
    open var clientTimestamp: Long = 0

    abstract fun toJson(): String

    protected fun putExtras(json: JSONObject) {
        json.put("clientTimestamp", clientTimestamp)
    }
}
