package ccpa

/**
 * The core label group of a translation; built with no arguments by TranslationsText and
 * PortalConfig.
 */
class CoreUiLabels
