/*
 * Collects user interaction events on the shared tracker and sends them as payloads for the GBC,
 * MSPA and GDPR regulations. Each sending path copies tracker.events into a new list, clears the
 * shared list, then calls sendEvent, so the payload keeps its own events while later interactions
 * start a fresh batch. The two click methods also write consent status into tracker.storage and
 * return LiveData that emits the send result. recordVisit sends separately on an IO coroutine.
 */
package consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import consent.ActionTag.ACCEPT_ALL
import consent.ActionTag.PARTIAL_CONSENT
import consent.ActionTag.REJECT_ALL
import consent.ActionTag.SAVE_AND_EXIT
import consent.EventType.DONE
import consent.EventType.NAVIGATION
import consent.EventType.VISIT
import consent.Regulation.GBC
import consent.Regulation.GDPR
import consent.Regulation.MSPA
import core.ConsentManager
import gbc.GbcFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import prefs.StorageKey.GDPR_STATUS
import prefs.StorageKey.GPP_STRING
import prefs.StorageKey.LAST_VISIT_TIME
import prefs.StorageKey.MSPA_CONSENT_EXPLICITLY
import prefs.StorageKey.MSPA_STATUS
import prefs.StorageKey.NON_IAB_CONSENT_ENCODED
import prefs.StorageKey.SAVED_MSPA_JURISDICTION
import prefs.StorageKey.TC_STRING
import java.util.UUID

object ConsentRepository {
    /**
     * Generated once when the object is initialised; only this object can replace it.
     */
    var sessionId: UUID = UUID.randomUUID()
        private set
    var tracker = ConsentManager.createSession()

    suspend fun sendDone() {
        val gbcConsents = GbcFlags.consentPairs()
        // "All" when every GBC purpose is accepted, "Reject" when every one is rejected
        val status = when {
            GbcFlags.allAccepted() -> "All"
            GbcFlags.allRejected() -> "Reject"
            else -> "Partial"
        }
        // Copy before clearing, because the payload must still hold these events after the shared
        // list is emptied.
        val events = ArrayList<UserEvent>().apply { addAll(tracker.events) }
        val payload = GbcPayload(events, status, gbcConsents)
        tracker.events.clear()
        tracker.sendEvent(DONE, payload, GBC)
    }

    suspend fun navigateToPage(regulation: Regulation, page: Int) {
        trackEvent("goToPage", page.toString())
        // The batch is flushed only once two or more events are queued; with fewer, they stay for
        // a later send.
        if (tracker.events.size >= 2) {
            val events = ArrayList<UserEvent>().apply { addAll(tracker.events) }
            val payload = NavigationPayload(events)
            tracker.events.clear()
            tracker.sendEvent(NAVIGATION, payload, regulation)
        }
    }

    fun clickWithAcceptance(actionTag: ActionTag, acceptanceState: AcceptanceState): LiveData<String> {

        // Any tag outside the three named ones is reported as PARTIAL_CONSENT.
        val actionName: String = when(actionTag) {
            SAVE_AND_EXIT -> SAVE_AND_EXIT.toString()
            ACCEPT_ALL -> ACCEPT_ALL.toString()
            REJECT_ALL -> REJECT_ALL.toString()
            else -> PARTIAL_CONSENT.toString()
        }

        // Maps the state to a count for describe: CUSTOM gives 2, ACCEPT_ALL gives 1, every other
        // state gives 3.
        val acceptCount =  when(acceptanceState) {
            AcceptanceState.CUSTOM -> 2
            AcceptanceState.ACCEPT_ALL -> 1
            else -> 3
        }

        trackEvent(actionName, "click")
        // Read when the method is called, while the GPP string is read inside the block, only when
        // the LiveData becomes active.
        val jurisdiction = ConsentManager.prefs().getString(SAVED_MSPA_JURISDICTION)

        return liveData {
            val gpp = ConsentManager.prefs().getString(GPP_STRING)
            // The national value is attached only when the saved jurisdiction is exactly
            // "STATE_AND_NATIONAL".
            val advContext = if (jurisdiction == "STATE_AND_NATIONAL") ConsentManager.nationalValue else null
            val events = ArrayList<UserEvent>().apply { addAll(tracker.events) }
            val payload = ConsentPayload(
                events,
                acceptanceState.label,
                describe(acceptCount), gpp = gpp, jurisdiction = jurisdiction, advancedContext = advContext)

            // Records that MSPA consent was given explicitly, along with the chosen state, before
            // the events are sent.
            tracker.storage.also {
                it.put(MSPA_CONSENT_EXPLICITLY, true)
                it.put(MSPA_STATUS, acceptanceState.toString())
            }

            tracker.events.clear()
            // Observers receive the string returned by sendEvent.
            emit(tracker.sendEvent(DONE, payload, MSPA))
        }
    }

    fun clickAction(actionTag: ActionTag): LiveData<String> {
        // Only ACCEPT_ALL sets this to true; every other tag leaves it null.
        var customState: Boolean? = null

        val actionName: String = when(actionTag) {
            SAVE_AND_EXIT -> SAVE_AND_EXIT.toString()
            ACCEPT_ALL -> {
                customState = true
                ACCEPT_ALL.toString()
            }
            REJECT_ALL -> REJECT_ALL.toString()
            else -> PARTIAL_CONSENT.toString()
        }

        // Both strings are read at call time; inside the block, empty values become null so the
        // payload omits them.
        val tcStringRaw = ConsentManager.prefs().getString(TC_STRING)
        val gppStringRaw = ConsentManager.prefs().getString(GPP_STRING)

        trackEvent(actionName, "click")

        return liveData {
            val tcString = tcStringRaw.ifEmpty { null }
            val nonIabConsent = ConsentManager.prefs().getString(NON_IAB_CONSENT_ENCODED)
            val gpp = gppStringRaw.ifEmpty { null }

            val regulation = GDPR
            // ACCEPT_ALL forces status "All" and "none" for legitimate interest. Other tags take
            // both values from tracker.describe.
            val status = if (customState == true) "All" else tracker.describe(choiceData = null)
            val liString = if (customState == true) "none" else tracker.describe("legitimate")

            val events = ArrayList<UserEvent>().apply { addAll(tracker.events) }
            val payload = ConsentPayload(
                events,
                status,
                liString, tcString, gpp,
                nonIabPayload = nonIabConsent)

            tracker.events.clear()
            // The same status sent in the payload is also stored locally under GDPR_STATUS.
            tracker.storage.put(GDPR_STATUS, status)
            emit(tracker.sendEvent(DONE, payload, regulation))
        }
    }

    fun recordVisit(existingCmpStatus: String, regulation: Regulation, reTrigger: Boolean, lastVisitTime: Long) {
        // Fire-and-forget: the caller returns at once, and the visit is stored and sent later on
        // the IO dispatcher.
        GlobalScope.launch(Dispatchers.IO) {
            val payload = VisitPayload(existingCmpStatus, reTrigger, regulation.code, GbcFlags.gbcEnabled, tracker.cmpIdentity?.id)

            // The visit time is stored before the send, so it is kept even if sending fails.
            tracker.storage.put(LAST_VISIT_TIME, lastVisitTime)
            tracker.sendVisit(VISIT, payload, regulation)
        }
    }

    fun trackEvent(identifier: String, value: String) {
        tracker.track(identifier, value)
    }
}
