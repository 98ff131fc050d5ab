/*
 * Shows publisher custom links as underlined text rows, one per CustomLink. The adapter passes the
 * optional link color to each bind and gives the optional typeface to each holder when it is
 * created. Tapping a row whose url is non-empty opens that url with an ACTION_VIEW intent started
 * from the adapter's context.
 */
package consent.ui2

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ccpa.CustomLink
import com.inmobi.cmp.R

internal class PublisherLinkAdapter(
    val items: List<CustomLink>,
    val context: Context,
    val linkColor: Int?,
    val linkTypeface: Typeface?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val linkHolder = holder as PublisherLinkViewHolder
        val link = items[position]
        linkHolder.bindItem(context, link, linkColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_publisher_link, parent, false)
        // The typeface is fixed per holder, while the color is passed on each bind.
        return PublisherLinkViewHolder(view, linkTypeface)
    }

    class PublisherLinkViewHolder(
        rootView: View,
        val typeface: Typeface?
    ) : RecyclerView.ViewHolder(rootView) {

        val titleView: TextView = rootView.findViewById(R.id.tv_publisher_link_name)

        fun bindItem(context: Context, item: CustomLink, linkColor: Int?){

            val content = SpannableString(item.linkText)

            // The underline spans the whole text; for a link text of "Privacy" it covers offsets 0
            // to 7.
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            titleView.text = content

            // A null color or typeface leaves the layout's default for that row.
            linkColor?.let { titleView.setTextColor(it) }
            typeface?.let { titleView.typeface = it }

            // Links with an empty url get no click handler, and a recycled row drops its old one.
            if (item.url.isNotEmpty()) {
                itemView.setOnClickListener {
                    openLink(context, item, it)
                }
            } else {
                itemView.setOnClickListener(null)
            }
        }

        companion object {

            /**
             * Parses the link's url as it stands into a view intent and starts it from the given
             * context, so the system chooses which app handles it.
             */
            fun openLink(context: Context, item: CustomLink, view: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(item.url)
                context.startActivity(intent)
            }
        }
    }
}
