/*
 * Holds the shared storage, the style sheet repository and the portal config, adding no behavior
 * of its own; the loadStyleSheet extension reads through its repository.
 */
package consent.ui2

import androidx.lifecycle.ViewModel
import com.inmobi.cmp.data.storage.SharedStorage
import cmp.consent.config.PortalConfig
import t.ChoiceStyleSheetRepository

internal class ChoiceViewModel(
    val sharedStorage: SharedStorage,
    val choiceStyleSheetRepository: ChoiceStyleSheetRepository,
    val config: PortalConfig,
) : ViewModel()
