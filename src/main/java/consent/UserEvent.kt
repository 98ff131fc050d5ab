/*
 * Serialises one tracked event name with its client timestamp into a JSON string.
 */
package consent

import org.json.JSONObject

data class UserEvent(
    override var clientTimestamp: Long,
    val event: String
) : JsonEvent() {
    override fun toJson(): String {
        val json = JSONObject()
        json.put("event", event)
        json.putOpt("clientTimestamp", clientTimestamp)
        return json.toString()
    }
}
