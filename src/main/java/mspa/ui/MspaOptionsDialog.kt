/*
 * Shows a dialog of consent switches in up to three sections (personal, sensitive and child
 * sensitive purposes), built from the view model's payload, and turns the user's choices into one
 * consent click. onCreate obtains the view model. onViewCreated binds the views, fills each list
 * through createAdapter and hides empty sections, then adds the Gbc child fragment when its flag
 * is on. Switch changes come back through onItemChanged and are written into viewModel.payload in
 * place. Either button waits for a LiveData result, then dismisses the dialog and finishes the
 * host activity.
 */
package mspa.ui

import gbc.GbcFlags
import gbc.GbcFragment
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.cmp.R
import consent.AcceptanceState
import consent.ConsentAction
import consent.ConsentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.PurposeText
import payload.PurposeGroupIds
import base.BaseDialogFragment
import purposes.PurposeAdapter
import purposes.PurposeItem
import purposes.PurposeItemType

/**
 * MSPA options dialog listing purposes, sensitive purposes and child sensitive purposes as switches.
 */
internal class MspaOptionsDialog : BaseDialogFragment(), PurposeAdapter.PurposeAdapterListener {

    /**
     * Assigned only in onCreate and only while an activity is attached; onViewCreated,
     * onItemChanged and both button handlers read it, and reading it before assignment throws.
     */
    lateinit var viewModel: MspaViewModel
    /**
     * The view fields are null until onViewCreated binds them. Every use goes through a safe call,
     * so an id missing from the layout leaves that part untouched instead of failing.
     */
    var purposesLabel: TextView? = null
    var purposesList: RecyclerView? = null
    var sensitivePurposesList: RecyclerView? = null
    var childSensitivePurposesList: RecyclerView? = null
    var sensitivePurposesLabel: TextView? = null
    var childSensitivePurposesLabel: TextView? = null
    var saveAndExitButton: Button? = null
    var agreeToAllButton: Button? = null
    var fragmentContainer: FrameLayout? = null
    var mspaOptionsContainer: ConstraintLayout? = null
    var purposesDivider: View? = null
    var sensitivePurposesDivider: View? = null
    var childSensitivePurposesDivider: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let { 
            // The fragment's own store is used, so the instance lives as long as this dialog
            // rather than the activity.
            viewModel = androidx.lifecycle.ViewModelProvider(viewModelStore, MspaViewModelFactory()).get(MspaViewModel::class.java)
            viewModel.purposesFor(PurposeGroupIds.personalPurposeIds)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_mspa_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView?.text = getString(R.string.ccpa_privacy_title)

        purposesLabel = view.findViewById(R.id.tv_purposes_label1)
        purposesList = view.findViewById(R.id.rv_purposes_list)
        sensitivePurposesLabel = view.findViewById(R.id.tv_sensitive_purposes)
        childSensitivePurposesLabel = view.findViewById(R.id.tv_child_sensitive_purposes)
        saveAndExitButton = view.findViewById(R.id.btn_save_and_exit)
        agreeToAllButton = view.findViewById(R.id.btn_agree_to_all)
        sensitivePurposesList = view.findViewById(R.id.rv_sensitive_purposes_list)
        childSensitivePurposesList = view.findViewById(R.id.rv_child_sensitive_purposes_list)
        fragmentContainer = view.findViewById(R.id.gbc_fragment_container)
        mspaOptionsContainer = view.findViewById(R.id.mspa_options_container)
        purposesDivider = view.findViewById(R.id.purposes_divider)
        sensitivePurposesDivider = view.findViewById(R.id.sensitive_purposes_divider)
        childSensitivePurposesDivider = view.findViewById(R.id.child_sensitive_purposes_divider)

        // Close button
        closeButton?.setOnClickListener { 
            dismiss()
        }

        // Populate Purposes
        val personalPurposes = viewModel.purposesFor(PurposeGroupIds.personalPurposeIds)
        // A section with no rows hides its label, list and divider together, so no empty heading
        // is shown.
        if (personalPurposes.isNotEmpty()) {
            purposesList?.adapter = createAdapter(personalPurposes)
            purposesLabel?.visibility = android.view.View.VISIBLE
            purposesList?.visibility = android.view.View.VISIBLE
            purposesDivider?.visibility = android.view.View.VISIBLE
        } else {
            purposesLabel?.visibility = android.view.View.GONE
            purposesList?.visibility = android.view.View.GONE
            purposesDivider?.visibility = android.view.View.GONE
        }

        // Populate Sensitive Purposes
        val sensitiveItems = ArrayList<PurposeItem>()
        // Sensitive rows are not taken from purposesFor. Each top-level purpose whose id is in
        // sensitivePurposeIds contributes its sub-purposes, one row each. A null purposes list, a
        // null id or null subPurposes yields no rows.
        val sensitivePurposes = viewModel.payload.purposes?.filter {
            val purposeId = it.id
            purposeId != null && purposeId in PurposeGroupIds.sensitivePurposeIds
        }.orEmpty()
        sensitivePurposes.forEach { purpose ->
            purpose.subPurposes?.forEach { sub ->
                val id = sub.id ?: return@forEach
                val text = sub.text ?: ""
                sensitiveItems.add(
                    PurposeItem(
                        text = PurposeText(id, text),
                        consent = sub.consent,
                        type = PurposeItemType.MSPA_SENSITIVE_PURPOSE
                    )
                )
            }
        }
        if (sensitiveItems.isNotEmpty()) {
            sensitivePurposesList?.adapter = createAdapter(sensitiveItems)
            sensitivePurposesLabel?.visibility = android.view.View.VISIBLE
            sensitivePurposesList?.visibility = android.view.View.VISIBLE
            sensitivePurposesDivider?.visibility = android.view.View.VISIBLE
        } else {
            sensitivePurposesLabel?.visibility = android.view.View.GONE
            sensitivePurposesList?.visibility = android.view.View.GONE
            sensitivePurposesDivider?.visibility = android.view.View.GONE
        }

        // Populate Child Sensitive Purposes
        val childSensitivePurposes = viewModel.purposesFor(PurposeGroupIds.childSensitivePurposeIds)
        if (childSensitivePurposes.isNotEmpty()) {
            childSensitivePurposesList?.adapter = createAdapter(childSensitivePurposes)
            childSensitivePurposesLabel?.visibility = android.view.View.VISIBLE
            childSensitivePurposesList?.visibility = android.view.View.VISIBLE
            childSensitivePurposesDivider?.visibility = android.view.View.VISIBLE
        } else {
            childSensitivePurposesLabel?.visibility = android.view.View.GONE
            childSensitivePurposesList?.visibility = android.view.View.GONE
            childSensitivePurposesDivider?.visibility = android.view.View.GONE
        }

        // The Gbc child fragment is added when the flag is set and no restored one is there. The
        // container is shown only in that case.
        if (GbcFlags.enabled) {
            if (childFragmentManager.findFragmentByTag(GbcFragment.TAG) == null) {
                childFragmentManager
                    .beginTransaction()
                    .add(R.id.gbc_fragment_container, GbcFragment(), GbcFragment.TAG)
                    .addToBackStack(null)
                    .commit()
            }
            fragmentContainer?.visibility = android.view.View.VISIBLE
        } else {
            fragmentContainer?.visibility = android.view.View.GONE
        }

        bindButtons()

        // Apply theme colors
        themeConfig?.let { theme ->
            theme.backgroundColor?.let { mspaOptionsContainer?.setBackgroundColor(it) }
            // Each theme colour is optional; a null one leaves the colour from the layout in
            // place.
            theme.textColor?.let { color ->
                purposesLabel?.setTextColor(color)
                sensitivePurposesLabel?.setTextColor(color)
                childSensitivePurposesLabel?.setTextColor(color)
            }
            theme.buttonTextColor?.let { color ->
                saveAndExitButton?.setTextColor(color)
                agreeToAllButton?.setTextColor(color)
            }
            theme.buttonTintColor?.let { color ->
                saveAndExitButton?.backgroundTintList = ColorStateList.valueOf(color)
                agreeToAllButton?.backgroundTintList = ColorStateList.valueOf(color)
            }
        }

        // Apply fonts
        primaryFont?.let { font ->
            purposesLabel?.typeface = font
            sensitivePurposesLabel?.typeface = font
            childSensitivePurposesLabel?.typeface = font
        }
        secondaryFont?.let { font ->
            saveAndExitButton?.typeface = font
            agreeToAllButton?.typeface = font
        }

        // viewModelScope ties this work to the view model, so it can outlive the view and is
        // cancelled when the view model is cleared.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            PurposeLoader(viewModel)
        }
    }

    /**
     * All three sections share this dialog as listener and the same inherited theme colours and
     * font, and null values pass through unchanged. The item's type, not the adapter, tells
     * onItemChanged which part of the payload to update.
     */
    fun createAdapter(items: List<PurposeItem>): PurposeAdapter {
        return PurposeAdapter(
            list = items,
            listener = this,
            titleColor = themeConfig?.textColor,
            vendorColor = themeConfig?.accentColor,
            toggleTintColor = themeConfig?.switchColor,
            topCommunicationColor = themeConfig?.iconColor,
            font = secondaryFont
        )
    }

    fun bindButtons() {
        saveAndExitButton?.setOnClickListener { onSaveAndExitClicked() }
        agreeToAllButton?.setOnClickListener { onAgreeToAllClicked() }
    }

    /**
     * Row clicks are ignored; only switch changes matter here.
     */
    override fun onItemClicked(item: PurposeItem) {}

    /**
     * Keeps the payload in step with the switches by mutating it directly. Personal rows are
     * matched against top-level purposes by id. Sensitive rows are looked up only among the
     * sub-purposes of the purpose whose id is first in sensitivePurposeIds. That list must be
     * non-empty, since first() throws otherwise. An id with no match leaves the payload unchanged,
     * and any other item type also leaves it unchanged.
     */
    override fun onItemChanged(item: PurposeItem) {
        when (item.type) {
            PurposeItemType.MSPA_PERSONAL_PURPOSE -> {
                viewModel.payload.purposes
                    ?.firstOrNull { it.id == item.text.id }
                    ?.consent = item.consent
            }

            PurposeItemType.MSPA_SENSITIVE_PURPOSE -> {
                viewModel.payload.purposes
                    ?.firstOrNull { it.id == PurposeGroupIds.sensitivePurposeIds.first() }
                    ?.subPurposes
                    ?.firstOrNull { it.id == item.text.id }
                    ?.consent = item.consent
            }

            else -> {}
        }
    }

    private fun onSaveAndExitClicked() {
        // The as? cast yields null when no child fragment is registered under the tag, so reload
        // is skipped.
        if (GbcFlags.enabled) {
            (childFragmentManager.findFragmentByTag(GbcFragment.TAG) as? GbcFragment)?.reload()
        }

        // Consent values are read back from each adapter in list order. A hidden section has no
        // adapter and adds nothing, so the order in allBools is personal, then sensitive, then
        // child sensitive.
        val purposeBools = (purposesList?.adapter as? PurposeAdapter)?.items?.map { it.consent } ?: emptyList()
        val sensitiveBools = (sensitivePurposesList?.adapter as? PurposeAdapter)?.items?.map { it.consent } ?: emptyList()
        val childSensitiveBools = (childSensitivePurposesList?.adapter as? PurposeAdapter)?.items?.map { it.consent } ?: emptyList()
        
        val allBools = purposeBools + sensitiveBools + childSensitiveBools

        // This runs after the values have been copied into allBools, so whatever it clears cannot
        // change the state computed below.
        viewModel.resetSelections()

        // All switches off counts as accept all, all switches on as reject
        val acceptanceState = when {
            // The first matching branch wins, so an empty allBools (every section hidden) gives
            // ACCEPT_ALL. For example, [false, false] gives ACCEPT_ALL, [true, true] gives REJECT
            // and [true, false] gives ACCEPT_PARTIAL. A null entry, if consent allows one, fails
            // both tests and lands on ACCEPT_PARTIAL.
            allBools.all { it == false } -> AcceptanceState.ACCEPT_ALL
            allBools.all { it == true } -> AcceptanceState.REJECT
            else -> AcceptanceState.ACCEPT_PARTIAL
        }

        // The LiveData is observed with this fragment as lifecycle owner, so the callback is not
        // delivered once the dialog has been destroyed. Each emission closes the dialog.
        ConsentRepository.clickWithAcceptance(ConsentAction.SAVE_AND_EXIT, acceptanceState)
            .observe(this, Observer { message -> finishOnSave(message) })
    }

    /**
     * The dialog is dismissed before the host activity finishes. If the fragment is already
     * detached, activity is null and only the dismiss happens.
     */
    private fun finishOnSave(message: String) {
        dismiss()
        activity?.finish()
    }

    /**
     * Agree to all leaves the work to the view model and skips the switch values and
     * resetSelections. It ends the same way as save.
     */
    private fun onAgreeToAllClicked() {
        viewModel.agreeToAllResult().observe(this, Observer { msg -> finishOnAgree(msg) })
    }

    private fun finishOnAgree(message: String) {
        dismiss()
        activity?.finish()
    }

    companion object {
        /**
         * This is the fully qualified class name, so moving or renaming the class changes the tag.
         */
        val TAG: String = MspaOptionsDialog::class.java.name
    }
}
