/*
 * Holds vendor ID blacklist, whitelist and Google whitelist; each starts empty.
 */
package cmp.consent.config

data class PremiumProperties(val vendorBlacklist: List<Int> = arrayListOf(), val vendorWhitelist: List<Int> = arrayListOf(), val googleWhitelist: List<Int> = arrayListOf())
