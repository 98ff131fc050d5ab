/*
 * Holds feature flags; visitEvents defaults to false but may be null.
 */
package cmp.consent.config

data class Features(
    val visitEvents: Boolean? = false,
)
