/*
 * Binds a list of DisclosureInfo entries to list_item_disclosure rows, one row per entry. Each
 * bind fills the five value texts from the entry. It then applies ConsentManager's theme text and
 * background colors and its body and title typefaces, each only when set. Settings that are absent
 * leave whatever styling the row already has.
 */
package consent.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.cmp.R
import core.ConsentManager

internal class DisclosureAdapter(
    val disclosures: List<DisclosureInfo>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = disclosures.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates Regulation holders; any
        // other holder type here would throw ClassCastException.
        val disclosureHolder = holder as Regulation
        val disclosure = disclosures[position]

        disclosureHolder.nameValue.text = disclosure.name
        disclosureHolder.typeValue.text = disclosure.type
        disclosureHolder.maxAgeValue.text = disclosure.maxAge
        disclosureHolder.domainValue.text = disclosure.domain
        disclosureHolder.purposesValue.text = disclosure.purposes

        // The theme is read again on every bind, so a change to ConsentManager.themeConfig shows
        // on rows bound after it.
        ConsentManager.themeConfig?.let {
            it.textColor?.toInt()?.let { color ->
                disclosureHolder.nameValue.setTextColor(color)
                disclosureHolder.nameLabel.setTextColor(color)

                disclosureHolder.typeValue.setTextColor(color)
                disclosureHolder.typeLabel.setTextColor(color)

                disclosureHolder.maxAgeValue.setTextColor(color)
                disclosureHolder.maxAgeLabel.setTextColor(color)

                disclosureHolder.domainValue.setTextColor(color)
                disclosureHolder.domainLabel.setTextColor(color)

                disclosureHolder.purposesValue.setTextColor(color)

                disclosureHolder.titleView.setTextColor(color)
            }

            it.backgroundColor?.toInt()?.let { color ->
                disclosureHolder.container.setBackgroundColor(color)
            }
        }

        // The body typeface goes to the values and labels, while the title typeface goes only to
        // titleView.
        ConsentManager.uiTypefaces?.let {
            it.bodyTypeface?.let { bodyTypeface ->
                disclosureHolder.nameValue.typeface = bodyTypeface
                disclosureHolder.nameLabel.typeface = bodyTypeface

                disclosureHolder.typeValue.typeface = bodyTypeface
                disclosureHolder.typeLabel.typeface = bodyTypeface

                disclosureHolder.maxAgeValue.typeface = bodyTypeface
                disclosureHolder.maxAgeLabel.typeface = bodyTypeface

                disclosureHolder.domainValue.typeface = bodyTypeface
                disclosureHolder.domainLabel.typeface = bodyTypeface

                disclosureHolder.purposesValue.typeface = bodyTypeface
            }
            it.titleTypeface?.let { titleTypeface ->
                disclosureHolder.titleView.typeface = titleTypeface
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_disclosure, parent, false)
        return Regulation(view)
    }
}
