/*
 * Holds one disclosure record, with every field defaulting to empty or zero.
 */
package ccpa

data class Disclosure(
        val identifier: String = "",
        val type: String = "",
        val maxAgeSeconds: Int = 0,
        val domain: String = "",
        val purposes: MutableList<Int> = mutableListOf()
)
