/*
 * Pairs a stack's numeric id with its label and state text.
 */
package ccpa

data class StackInfo(
    val id: Int = 0,
    val label: String = "",
    val state: String = ""
)
