/*
 * Saves through the shared tracker, using whatever regulation and choice data the refs hold when
 * invoke runs.
 */
package consent

import kotlin.jvm.internal.Ref

class ConsentSaveFlow(private val regulationRef: Ref.ObjectRef<Regulation>, private val policyRef: Ref.ObjectRef<ChoiceData>) {
    suspend fun invoke() {
        ConsentRepository.tracker.save(regulationRef.element, policyRef.element)
    }
}
