/*
 * Builds the list rows for a consent screen from the TC model's consent data and the portal
 * config, and picks the privacy encoding mode. Purposes, special features, special purposes,
 * features and publisher stacks are each filtered. Each is then kept only when a use count is
 * above zero. The count adds top-level publisher configs (no parentId), the core config's id lists
 * and, for purposes only, non-IAB vendors. Stacks listed in publisherStacksSelectedIds hide their
 * purposes and features from the purpose list and appear as stack rows with an on, off or partial
 * label instead. The disabled id sets are state kept across calls of getPurposeAndFeatureItems and
 * are filled on first need.
 */
package consent.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.GoogleVendorList
import app.model.TcModel
import ccpa.CustomLink
import ccpa.StackInfo
import com.inmobi.cmp.core.model.portalconfig.PrivacyEncodingMode
import cmp.consent.config.PortalConfig
import gbc.GbcPurposeResponse
import gvl.PublisherConfig
import repository.ConsentRepository
import repository.TranslationRepository
import items.PurposeItem
import items.PurposeItemType
import items.RowType

/**
 * None of the list builders here write to tcModel or portalConfig, so each call rebuilds its rows
 * from the current contents of those objects.
 */
class ConsentViewModel(
    val tcModel: TcModel,
    val portalConfig: PortalConfig,
    val googleVendorList: GoogleVendorList,
    val allVendors: PublisherConfig?,
    val consentRepository: ConsentRepository,
    val translationsTextRepository: TranslationRepository,
    val initScreenCustomLinks: List<CustomLink>,
    val vendorSpecialPurposeIds: List<Int>,
    val vendorFeaturesIds: List<Int>,
    val publisherStacksSelectedIds: List<Int>,
    @Suppress("UNUSED_PARAMETER") updateState: Int?,
    val gbcPurposeResponse: GbcPurposeResponse,
) : ViewModel() {

    /**
     * GdprConsentSaveLambda passes this to PageNavigator.navigateToPage together with
     * Regulation.GDPR.
     */
    val screenId: Int = 2
    /**
     * Holds purpose ids of the selected publisher stacks.
     * getPurposeAndFeatureItems fills it once and reuses it on later calls.
     */
    var disabledPurposeIds: MutableSet<Int> = mutableSetOf()
    /**
     * Filled lazily in the same way as disabledPurposeIds, but from the featureIds of the selected
     * stacks; only the special feature step of getPurposeAndFeatureItems reads it.
     */
    var disabledFeatureIds: MutableSet<Int> = mutableSetOf()
    var buttonEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Get purpose and special feature items that have an entry in the TC model consents
     */
    fun getPurposeAndFeatureItems(): List<PurposeItem> {
        // Purposes and special features are gathered in separate lists, so the result always lists
        // every purpose before any special feature.
        val purposes = mutableListOf<PurposeItem>()

        // 1. Add purposes listed in the purpose consents, except those of the selected publisher stacks
        tcModel.consentData?.purposes?.let { allPurposes ->
            allPurposes.filter { (_, purpose) ->
                tcModel.purposeConsents.contains(purpose.id)
            }.filterNot { (_, purpose) ->
                if (disabledPurposeIds.isEmpty()) {
                    // The fill runs inside the filter, so it happens while the first purpose is
                    // checked. If no selected stack yields a purpose id, the set stays empty and
                    // the loop runs again for each later purpose, adding nothing. Stacks are
                    // looked up by the string form of the id, so id 7 is read under key "7".
                    publisherStacksSelectedIds.forEach { sid ->
                        tcModel.consentData?.stacks?.get(sid.toString())?.purposeIds?.let {
                            disabledPurposeIds.addAll(it)
                        }
                    }
                }
                // A purpose that belongs to any selected stack is left out of the purpose rows.
                disabledPurposeIds.contains(purpose.id)
            }.forEach { (_, purpose) ->
                // Only show purposes used by vendors, non-IAB vendors or the core config
                val purposeId = purpose.id
                // Counts how many sources use this purpose, and a duplicate inside one list counts
                // each time. For example, purpose 3 listed in two top-level publisher configs, by
                // one non-IAB vendor and once in coreConfig.purposeIds gives 2 + 1 + 1 = 4.
                var consentCount = 0

                // Only top-level entries count; an entry with a parentId is skipped, so a child
                // config never adds to the total.
                tcModel.consentData?.publisherConfigs?.values
                    ?.filter { it.parentId == null }
                    ?.let { parentEntries ->
                        parentEntries.forEach { pc ->
                            consentCount += pc.purposeIds.count { it == purposeId }
                        }
                    }

                portalConfig.nonIabVendorsInfo.vendors.forEach { v ->
                    consentCount += v.nonIabPurposeConsentIds.count { it == purposeId }
                }

                // The size of this filtered list is the number of times the id appears in the core
                // config, which may be 0.
                val countReqId = portalConfig.coreConfig.purposeIds.filter { it == purposeId }

                consentCount = consentCount + countReqId.count()

                // A purpose that has a consent entry but no use in any source gets no row.
                if (consentCount > 0) {
                    // The consent value is read again from purposeConsents, which the first filter
                    // showed has an entry for this id.
                    purposes.add(
                        PurposeItem(
                            purpose,
                            tcModel.purposeConsents[purpose.id],
                            purpose = PurposeItemType.PURPOSE,
                            consentedVendorCount = consentCount,
                            description = translationsTextRepository.getCommonText().description,
                        ),
                    )
                }
            }
        }

        // 2. Add special features listed in the feature consents, except those of the selected publisher stacks
        val specialFeatures = mutableListOf<PurposeItem>()

        // Special features take the purpose path, except that non-IAB vendors are not counted;
        // only top-level publisher configs and coreConfig.specialFeatureIds are counted.
        tcModel.consentData?.specialFeatures?.let { allFeatures ->
            allFeatures.filter { (_, feature) ->
                tcModel.featureConsents.contains(
                    feature.id,
                )
            }.filterNot { (_, feature) ->
                if (disabledFeatureIds.isEmpty()) {
                    // Fills disabledFeatureIds once from the featureIds of the selected stacks,
                    // using the same string-key lookup as the purpose set.
                    publisherStacksSelectedIds.forEach { sid ->
                        tcModel.consentData?.stacks?.get(sid.toString())?.featureIds?.let {
                            disabledFeatureIds.addAll(it)
                        }
                    }
                }
                disabledFeatureIds.contains(feature.id)
            }.forEach { (_, feature) ->
                val featureId = feature.id
                var consentCount = 0

                tcModel.consentData?.publisherConfigs?.values
                    ?.filter { it.parentId == null }
                    ?.let { parentEntries ->
                        parentEntries.forEach { pc ->
                            consentCount += pc.featureIds.count { it == featureId }
                        }
                    }

                val countReqId = portalConfig.coreConfig.specialFeatureIds.filter { it == featureId }

                consentCount = consentCount + countReqId.count()

                // A zero count means the feature gets no row, even though the TC model holds a
                // consent for it.
                if (consentCount > 0) {
                    specialFeatures.add(
                        PurposeItem(
                            feature,
                            tcModel.featureConsents[feature.id],
                            purpose = PurposeItemType.SPECIAL_FEATURE,
                            consentedVendorCount = consentCount,
                            description = translationsTextRepository.getCommonText().description,
                        ),
                    )
                }
            }
        }

        // 3. Combine: purposes with consent status, then special features
        val allItems = mutableListOf<PurposeItem>()
        // Within each group, the order follows the iteration order of the consent data maps.
        allItems.addAll(purposes)
        allItems.addAll(specialFeatures)

        return allItems
    }

    /**
     * Get special purpose and feature items used by vendors or the core config
     */
    fun getSpecialPurposeAndFeatureItems(): List<PurposeItem> {
        // Unlike the consent list, entries here are chosen by membership in the vendor id lists or
        // the core config, not by TC model consents, and no selected-stack filter applies.
        val specialPurposes = mutableListOf<PurposeItem>()

        // 1. Add special purposes of the vendors or the core config
        tcModel.consentData?.specialPurposes?.let { allSpecialPurposes ->
            allSpecialPurposes.filter {
                // A special purpose passes if either a vendor or the core config names it. The
                // count below must still be above zero, so one named only in
                // vendorSpecialPurposeIds and absent from every top-level publisher config gets no
                // row.
                vendorSpecialPurposeIds.contains(it.value.id) || portalConfig.coreConfig.specialPurposeIds.contains(
                    it.value.id,
                )
            }.forEach { (_, purpose) ->
                val purposeId = purpose.id
                var consentCount = 0

                tcModel.consentData?.publisherConfigs?.values
                    ?.filter { it.parentId == null }
                    ?.let { parentEntries ->
                        parentEntries.forEach { pc ->
                            consentCount += pc.specialPurposeIds.count { it == purposeId }
                        }
                    }

                // An id that passed the filter through the core config always gets at least 1 from
                // this line, so it always gets a row.
                val countReqId = portalConfig.coreConfig.specialPurposeIds.filter { it == purposeId }

                consentCount = consentCount + countReqId.count()

                if (consentCount > 0) {
                    // No consent value is passed here, unlike for purpose and special feature
                    // rows.
                    specialPurposes.add(
                        PurposeItem(
                            purpose,
                            purpose = PurposeItemType.SPECIAL_PURPOSE,
                            consentedVendorCount = consentCount,
                            description = translationsTextRepository.getCommonText().description,
                        ),
                    )
                }
            }
        }

        // 2. Add features of the vendors or the core config
        val features = mutableListOf<PurposeItem>()

        // Features match on vendorFeaturesIds or coreConfig.featureIds. They are counted from each
        // top-level config's vendorFeatureIds plus coreConfig.featureIds.
        tcModel.consentData?.features?.let { allFeatures ->
            allFeatures.filter { vendorFeaturesIds.contains(it.value.id) || portalConfig.coreConfig.featureIds.contains(it.value.id) }.forEach { (_, feature) ->
                val featureId = feature.id
                var consentCount = 0

                tcModel.consentData?.publisherConfigs?.values
                    ?.filter { it.parentId == null }
                    ?.let { parentEntries ->
                        parentEntries.forEach { pc ->
                            consentCount += pc.vendorFeatureIds.count { it == featureId }
                        }
                    }

                val countReqId = portalConfig.coreConfig.featureIds.filter { it == featureId }

                consentCount = consentCount + countReqId.count()

                if (consentCount > 0) {
                    features.add(
                        PurposeItem(
                            feature,
                            purpose = PurposeItemType.FEATURES,
                            consentedVendorCount = consentCount,
                            description = translationsTextRepository.getCommonText().description,
                        ),
                    )
                }
            }
        }

        // 3. Combine: special purposes, then features
        val allItems = mutableListOf<PurposeItem>()
        // Special purposes come before features in the result.
        allItems.addAll(specialPurposes)
        allItems.addAll(features)

        return allItems
    }

    /**
     * Get publisher stacks
     * Shows selected stacks that have a purpose used by a vendor, with a status label from their consents
     */
    fun getPublisherStacks(): List<StackInfo> {
        // A selected stack becomes a row only if at least one of its purposes appears in the
        // purposeIds of a top-level publisher config; its features alone never make it visible.
        val publisherStacks = mutableListOf<StackInfo>()

        tcModel.consentData?.stacks?.let { allStacks ->
            allStacks.filter { (_, stack) -> publisherStacksSelectedIds.contains(stack.stackId) }.forEach { (_, stack) ->
                var isVisible = false
                stack.purposeIds.forEach { purposeId ->
                    tcModel.consentData?.publisherConfigs?.let { publisherConfigs ->
                        publisherConfigs.values.filter { it.parentId == null }.forEach { pc ->
                            if (purposeId in pc.purposeIds) {
                                // Once set, the flag stays true; the loops still run over the
                                // remaining purposes and configs.
                                isVisible = true
                            }
                        }
                    }
                }

                if (isVisible) {
                    val id = stack.stackId
                    val name = stack.label
                    val stackId = stack.stackId

                    // Getting toggle value based on the TC model consents only
                    val purposeFeatureList = mutableSetOf<Boolean>()
                    // The consent values of the stack's purposes and features are gathered into a
                    // set of booleans. An id with no entry in the consent maps adds nothing.
                    val stackItem = tcModel.consentData?.stacks?.get(stackId.toString())

                    stackItem?.purposeIds?.forEach { purposeId ->
                        if (purposeId in tcModel.purposeConsents) {
                            purposeFeatureList.add(
                                tcModel.purposeConsents[purposeId] ?: false,
                            )
                        }
                    }

                    stackItem?.featureIds?.forEach { featureId ->
                        if (featureId in tcModel.featureConsents) {
                            purposeFeatureList.add(tcModel.featureConsents[featureId] ?: false)
                        }
                    }

                    // Partial when the stack mixes granted and denied items
                    val toggleValue: String =
                        if (purposeFeatureList.contains(true) && purposeFeatureList.contains(false)) {
                            // For example, purposes 1 and 2 with consents true and false give the
                            // set {true, false} and the partial label. All true gives the on
                            // label. All false, or an empty set when no id has an entry, gives the
                            // off label.
                            translationsTextRepository.getStatusLabels().partialLabel
                        } else if (purposeFeatureList.contains(true)) {
                            translationsTextRepository.getStatusLabels().onLabel
                        } else {
                            translationsTextRepository.getStatusLabels().offLabel
                        }
                    // The stack's stackId serves both as the row id and as the key for the consent
                    // lookup above.
                    publisherStacks.add(StackInfo(id, name, toggleValue))
                }
            }
        }

        return publisherStacks
    }

    /**
     * Sets the privacy encoding mode from the core config, falling back to TCF and GPP
     */
    fun updatePrivacyEncodingMode() {
        // A null encoding mode, or one matching neither GPP's nor TCF's value, falls through to
        // TCF_AND_GPP. The second argument is true in every branch.
        if (portalConfig.coreConfig.encodingMode != null && portalConfig.coreConfig.encodingMode == PrivacyEncodingMode.GPP.value) {
            consentRepository.setPrivacyEncodingMode(PrivacyEncodingMode.GPP, true)
        } else if (portalConfig.coreConfig.encodingMode != null && portalConfig.coreConfig.encodingMode == PrivacyEncodingMode.TCF.value) {
            consentRepository.setPrivacyEncodingMode(PrivacyEncodingMode.TCF, true)
        } else {
            consentRepository.setPrivacyEncodingMode(PrivacyEncodingMode.TCF_AND_GPP, true)
        }
    }

    // Row linking to all vendors, only for the "ALL_VENDORS" row type when the vendor id is among the given ids
    fun createAllVendorsItem(
        rowType: String,
        parentVendorIds: Set<Int>,
        vendorId: Int,
    ): PurposeItem? {
        // allVendors serves as the row's reference and its name as the description. The row type
        // is NON_SWITCH, and the check on allVendors lets its name be read without a null check.
        return if (rowType == "ALL_VENDORS" && allVendors != null && parentVendorIds.contains(vendorId)) {
            PurposeItem(
                itemRef = allVendors,
                rowType = RowType.NON_SWITCH,
                purpose = PurposeItemType.PURPOSE_PARTNER,
                description = allVendors.name,
            )
        } else {
            null
        }
    }
}
