package ccpa

/**
 * A publisher link shown on the first CMP screen: its text and the url it opens.
 */
data class CustomLink(
    val linkText: String = "",
    val url: String = ""
)
