/*
 * Builds the rows of a consent vendor list from a TcModel, non-IAB vendor info and an optional
 * publisher, then narrows them by vendorFilter and a search text. searchItems is the main entry
 * point: it calls the build helpers for vendor rows and buildPurposeMap for purpose rows with
 * per-purpose vendor counts. vendorFilter is read on every call, so it must be set before
 * searching. getConsentStates reuses searchItems, while buildIdsDescription turns id sets into
 * bullet text on its own.
 */
package app.consent.vendors

import androidx.lifecycle.ViewModel
import cmp.consent.config.NonIabVendorsInfo
import cmp.consent.config.PortalConfig
import data.ItemRef
import data.PublisherConfig
import items.PurposeItem
import items.PurposeItemType
import items.RowType
import app.model.TcModel
import translations.TranslationRepository
import types.PurposeType
import types.VendorFilter

class VendorListViewModel(
    val tcModel: TcModel,
    val portalConfig: PortalConfig,
    val nonIabVendorsInfo: NonIabVendorsInfo,
    val translationsTextRepository: TranslationRepository,
    val publisher: PublisherConfig?,
    val vendorPurposeLegitimateInterestIds: List<Int>,
    val vendorSpecialPurposeIds: List<Int>,
    val vendorFeaturesIds: List<Int>,
    val vendorSpecialFeaturesIds: List<Int>,
) : ViewModel() {
    companion object {
        const val NO_FILTER = 0
    }

    var vendorFilter = VendorFilter.ALL_VENDORS
    var searchEnabled = false
    var selectedTab = 4

    fun buildIabVendors(): List<PurposeItem> {
        val purposes = mutableListOf<PurposeItem>()

        // Vendors with a deletedAt value and vendors with no purposeIds get no row.
        tcModel.consentData?.vendors?.filter { it.value.deletedAt == null }?.forEach { (_, company) ->
            if (company.purposeIds.isNotEmpty()) {
                purposes.add(
                    PurposeItem(
                        data = company,
                        consent = tcModel.vendorConsents[company.id],
                    ),
                )
            }
        }

        return purposes
    }

    fun buildNonIabVendors(): List<PurposeItem> {
        val purposes = mutableListOf<PurposeItem>()

        // A non-IAB vendor gets a row only when it has legitimate-interest purpose ids; toVendor
        // gives it the same data shape as IAB vendors.
        nonIabVendorsInfo.nonIabVendorList.forEach { company ->
            if (company.nonIabPurposeLegitimateInterestIds.isNotEmpty()) {
                purposes.add(
                    PurposeItem(
                        data = company.toVendor(),
                        consent = tcModel.nonIabVendorConsents[company.vendorId],
                        itemType = PurposeItemType.NON_IAB_VENDOR,
                    ),
                )
            }
        }

        return purposes
    }

    /**
     * Returns null when there is no publisher, and a missing publisher consent entry counts as
     * true.
     */
    fun buildPublisherItem(): PurposeItem? =
        publisher?.let { publisher ->
            PurposeItem(
                data = publisher,
                consent = tcModel.publisherConsents[publisher.id] ?: true,
                itemType = PurposeItemType.PUBLISHER_VENDOR,
            )
        }

    // Purpose 1 is only listed when the country code is "DE".
    fun buildPurposeMap(): Map<String, ItemRef>? =
        tcModel.consentData?.purposes?.filter {
            // Keeps only purposes whose id purposeConsents contains.
            tcModel.purposeConsents.contains(it.value.id)
        }?.let {
            if (tcModel.countryCode == "DE") it else it.filterNot { it.value.id == 1 }
        }

    fun searchItems(search: String = ""): List<PurposeItem> {
        var items = when (vendorFilter) {
            // Under ALL_VENDORS, non-IAB rows come before IAB rows, and the publisher row goes to
            // the front.
            VendorFilter.ALL_VENDORS -> buildNonIabVendors().toMutableList().apply {
                addAll(buildIabVendors())
                buildPublisherItem()?.let { add(0, it) }
            }
            VendorFilter.IAB_VENDORS -> buildIabVendors().toMutableList()
            VendorFilter.NON_IAB_VENDORS -> buildNonIabVendors().toMutableList()
            else -> mutableListOf()
        }

        // The title label sits ahead of the vendor rows; the purpose block is inserted ahead of it
        // later.
        items.add(
            0,
            PurposeItem(
                headerLabel = translationsTextRepository.translations().title,
                rowType = RowType.LABEL,
            ),
        )

        var purposeItems = mutableListOf<PurposeItem>()

        purposeItems.add(
            0,
            PurposeItem(
                headerLabel = translationsTextRepository.translations().description,
                rowType = RowType.LABEL,
            ),
        )

        // Only purposes used by at least one vendor of the current filter are listed.
        buildPurposeMap()?.forEach { (_, purpose) ->
            val purposeId = purpose.id
            // IAB vendors are counted only under ALL_VENDORS or IAB_VENDORS, and otherwise takeIf
            // yields null so the count starts at 0. Each matching id counts, so a vendor listing
            // an id twice counts twice. For example, purpose 3 with live vendors [1,3] and [3],
            // plus one non-IAB vendor [3] under ALL_VENDORS, gives 3.
            var vendorCount = tcModel.consentData?.vendors?.takeIf {
                vendorFilter == VendorFilter.ALL_VENDORS ||
                    vendorFilter == VendorFilter.IAB_VENDORS
            }?.filter { it.value.deletedAt == null }?.values?.sumOf { vendor ->
                vendor.purposeIds.count { it == purposeId }
            } ?: 0

            if (vendorFilter == VendorFilter.ALL_VENDORS ||
                vendorFilter == VendorFilter.NON_IAB_VENDORS
            ) {
                // Non-IAB counts come from portalConfig's list, not from the nonIabVendorsInfo
                // used by buildNonIabVendors.
                vendorCount += portalConfig.nonIabVendorsInfo.nonIabVendorList.sumOf { vendor ->
                    vendor.nonIabPurposeLegitimateInterestIds.count { it == purposeId }
                }
            }

            if (vendorCount > 0) {
                purposeItems.add(
                    PurposeItem(
                        data = purpose,
                        consent = tcModel.purposeConsents[purpose.id],
                        itemType = PurposeItemType.PURPOSE,
                        headerLabel = translationsTextRepository.labels().purposeLabel,
                        count = vendorCount,
                    ),
                )
            }
        }

        // Final order is the description label, purpose rows, the title label, then the vendor
        // rows.
        items.addAll(0, purposeItems)

        // A non-empty search removes every purpose row and keeps the other rows only when
        // data.name contains the text, ignoring case.
        if (search.isNotEmpty()) {
            items = items.filter {
                it.itemType != PurposeItemType.PURPOSE &&
                    it.data.name.contains(search, ignoreCase = true)
            }.toMutableList()
        }

        return items
    }

    fun buildIdsDescription(ids: Set<Int>, type: PurposeType): String {
        var description = ""

        // For VENDOR_SPECIFIC the allowed set is ids itself, so no id is dropped; the other types
        // keep only ids that are also in the matching constructor list.
        val (idsList, descriptionList) = when (type) {
            PurposeType.LEGITIMATE_INTERESTS ->
                vendorPurposeLegitimateInterestIds.toSet() to tcModel.consentData?.purposes
            PurposeType.SPECIAL_PURPOSE ->
                vendorSpecialPurposeIds.toSet() to tcModel.consentData?.specialPurposes
            PurposeType.FEATURES ->
                vendorFeaturesIds.toSet() to tcModel.consentData?.features
            PurposeType.SPECIAL_FEATURES ->
                vendorSpecialFeaturesIds.toSet() to tcModel.consentData?.specialFeatures
            PurposeType.VENDOR_SPECIFIC ->
                ids to tcModel.consentData?.vendorStacks
        }

        // Ids are taken in ascending order, and ids with no entry in the lookup map are skipped,
        // so the result can be empty. For example, ids {5,2} with FEATURES, vendorFeaturesIds [2]
        // and a features entry "2" yield one "• name." line.
        ids.toSortedSet().filter { it in idsList }.forEach { id ->
            descriptionList?.get(id.toString())?.let { purpose ->
                val indent = "•"
                description += "$indent ${purpose.name}.\n"
            }
        }

        return description
    }

    /**
     * Uses the current filter with no search text, and rows with null consent, such as labels, are
     * skipped. The set holds zero, one or two values, so a single value means every counted row
     * shares that consent.
     */
    fun getConsentStates(): Set<Boolean> {
        val states = mutableSetOf<Boolean>()
        searchItems().forEach { item ->
            states.add(item.consent ?: return@forEach)
        }
        return states
    }
}
