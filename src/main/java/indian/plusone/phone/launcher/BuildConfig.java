package indian.plusone.phone.launcher;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "indian.plusone.phone.launcher";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "free";
    public static final int VERSION_CODE = 99;
    public static final String VERSION_NAME = "1.9.7";
    public static final String APPNEXT_PLACEMENT_ID = "YOUR_APPNEXT_PLACEMENT_ID";
    public static final String _PLACEMENT_BANNER = "YOUR_PLACEMENT_BANNER";
    public static final String _PLACEMENT_BANNER2 = "YOUR_PLACEMENT_BANNER2";
    public static final String _PLACEMENT_INTERSTIAL = "YOUR_PLACEMENT_INTERSTITIAL";
    public static final String _PLACEMENT_INTERSTIAL2 = "YOUR_PLACEMENT_INTERSTITIAL2";
    public static final String _PLACEMENT_MEDIUM_RECT = "YOUR_PLACEMENT_MEDIUM_RECT";
    public static final Long _SearchNativeAd = 0L;
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final String APPID = "YOUR_APP_ID";
    public static final Long _SettingBanner = 0L;
    public static final Long _ThemeBanner = 0L;
    public static final Long _SettingIntrestial = 0L;
    public static final Long _ThemeIntrestial = 0L;
    public static final String _SettingBannerIron = "bannerSettings";
    public static final String _ThemeBannerIron = "bannerTheme";
    public static final String _SettingIntrestialIron = "SettingScreen_interstitial";
    public static final String _ThemeIntrestialIron = "ThemeScreen_interstitial";
}
