/*
 * Builds the visit JSON. putOpt leaves out any key whose value is null, so the fields are all
 * optional. Extra fields from JsonEvent are then added through putExtras.
 */
package consent

import org.json.JSONObject

class VisitPayload(
    val existingCmpStatus: String?,
    val reTrigger: Boolean?,
    val regulation: String?,
    val gbcEnabled: Boolean?,
    val accountId: String?
) : JsonEvent() {
    override fun toJson(): String {
        val json = JSONObject()
        json.putOpt("existingCmpStatus", existingCmpStatus)
        json.putOpt("regulation", regulation)

        if (reTrigger != null)
            json.putOpt("reTrigger", reTrigger)

        json.putOpt("gbcEnabled", gbcEnabled)
        json.putOpt("accountId", accountId)
        putExtras(json)

        return json.toString()
    }
}
