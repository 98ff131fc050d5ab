package com.cyratra.android.plugins

/**
 * A sealed class representing external plugins available in the SDK.
 *
 * This class enumerates the supported external plugins and provides their class names
 * for dynamic loading and instantiation at runtime.
 *
 * Each plugin is represented as a singleton subclass and exposes its fully qualified class name.
 */
sealed class TBLExternalPlugin(val className: String) {
    /**
     * Represents the Taboola ADX plugin.
     */
    object TaboolaAdxPlugin : TBLExternalPlugin("com.cyratra.taboola_adx.TaboolaAdxPlugin")

    /**
     * Represents the Taboola Meta plugin.
     *
     * Enables integration with Meta audience network demand.
     */
    object TaboolaMetaPlugin : TBLExternalPlugin("com.cyratra.taboola_meta.TaboolaMetaPlugin")
}
