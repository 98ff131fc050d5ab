package indian.plusone.phone.launcher.android;

public final class R {
    private R(){}
    public static final class drawable {
        public static int day_1 = 2131230968;
        public static int day_2 = 2131230969;
        public static int day_3 = 2131230970;
        public static int day_4 = 2131230971;
        public static int day_5 = 2131230972;
        public static int day_6 = 2131230973;
        public static int day_7 = 2131230974;
        public static int app_amazon = 2131230850;
        public static int app_bbm = 2131230851;
        public static int app_booster_home = 2131230852;
        public static int app_browser = 2131230853;
        public static int app_calculator = 2131230854;
        public static int app_calender = 2131230855;
        public static int app_camera = 2131230856;
        public static int app_clean_master = 2131230857;
        public static int app_clock = 2131230858;
        public static int app_contact = 2131230859;
        public static int app_download = 2131230860;
        public static int app_email = 2131230862;
        public static int app_esfilemgr = 2131230863;
        public static int app_facebook = 2131230864;
        public static int app_filecommander = 2131230865;
        public static int app_filemanager = 2131230866;
        public static int app_firefox = 2131230867;
        public static int app_flashlight = 2131230868;
        public static int app_folder = 2131230869;
        public static int app_fxfilemgr = 2131230870;
        public static int app_gallery = 2131230871;
        public static int app_google = 2131230872;
        public static int app_google_chrome = 2131230873;
        public static int app_google_gmail = 2131230874;
        public static int app_google_maps = 2131230875;
        public static int app_google_music = 2131230876;
        public static int app_google_photos = 2131230877;
        public static int app_google_play = 2131230878;
        public static int app_google_play_games = 2131230879;
        public static int app_google_plus = 2131230880;
        public static int app_google_youtube = 2131230881;
        public static int app_imo = 2131230882;
        public static int app_instagram = 2131230883;
        public static int app_launcher_allapps = 2131230884;
        public static int app_launcher_setting = 2131230885;
        public static int app_launcher_theme = 2131230886;
        public static int app_launcher_torch = 2131230887;
        public static int app_line = 2131230888;
        public static int app_message = 2131230889;
        public static int app_messenger = 2131230890;
        public static int app_music = 2131230891;
        public static int app_mxplayer = 2131230892;
        public static int app_oifilemgr = 2131230893;
        public static int app_opera_browser = 2131230894;
        public static int app_phone = 2131230895;
        public static int app_pinterest = 2131230896;
        public static int app_power_saver = 2131230897;
        public static int app_radio = 2131230898;
        public static int app_record = 2131230899;
        public static int app_skype = 2131230900;
        public static int app_snapchat = 2131230901;
        public static int app_system_settings = 2131230902;
        public static int app_tumblr = 2131230903;
        public static int app_twitter = 2131230904;
        public static int app_uc_browser = 2131230905;
        public static int app_viber = 2131230906;
        public static int app_video = 2131230907;
        public static int app_vk = 2131230908;
        public static int app_vlc = 2131230909;
        public static int app_wechat = 2131230910;
        public static int app_whatsapp = 2131230911;
        public static int home_search_bar_bg = 2131231071;
        public static int home_search_bar_icon_arrow = 2131231072;
        public static int home_search_bar_icon_search = 2131231073;
        public static int home_search_bar_icon_voice = 2131231074;
        public static int home_wallpaper = 2131231075;
        public static int home_wallpaper_thumb = 2131231076;
        public static int ls_passcode_0 = 2131231154;
        public static int ls_passcode_1 = 2131231155;
        public static int ls_passcode_2 = 2131231156;
        public static int ls_passcode_3 = 2131231157;
        public static int ls_passcode_4 = 2131231158;
        public static int ls_passcode_5 = 2131231159;
        public static int ls_passcode_6 = 2131231160;
        public static int ls_passcode_7 = 2131231161;
        public static int ls_passcode_8 = 2131231162;
        public static int ls_passcode_9 = 2131231163;
        public static int ls_passcode_back = 2131231164;
        public static int ls_passcode_clear = 2131231165;
        public static int ls_pattern = 2131231166;
        public static int ls_pattern_touch = 2131231167;
        public static int ls_pattern_wrong = 2131231168;
        public static int system_calendar_1 = 2131231292;
        public static int system_calendar_10 = 2131231293;
        public static int system_calendar_11 = 2131231294;
        public static int system_calendar_12 = 2131231295;
        public static int system_calendar_13 = 2131231296;
        public static int system_calendar_14 = 2131231297;
        public static int system_calendar_15 = 2131231298;
        public static int system_calendar_16 = 2131231299;
        public static int system_calendar_17 = 2131231300;
        public static int system_calendar_18 = 2131231301;
        public static int system_calendar_19 = 2131231302;
        public static int system_calendar_2 = 2131231303;
        public static int system_calendar_20 = 2131231304;
        public static int system_calendar_21 = 2131231305;
        public static int system_calendar_22 = 2131231306;
        public static int system_calendar_23 = 2131231307;
        public static int system_calendar_24 = 2131231308;
        public static int system_calendar_25 = 2131231309;
        public static int system_calendar_26 = 2131231310;
        public static int system_calendar_27 = 2131231311;
        public static int system_calendar_28 = 2131231312;
        public static int system_calendar_29 = 2131231313;
        public static int system_calendar_3 = 2131231314;
        public static int system_calendar_30 = 2131231315;
        public static int system_calendar_31 = 2131231316;
        public static int system_calendar_4 = 2131231317;
        public static int system_calendar_5 = 2131231318;
        public static int system_calendar_6 = 2131231319;
        public static int system_calendar_7 = 2131231320;
        public static int system_calendar_8 = 2131231321;
        public static int system_calendar_9 = 2131231322;

        private drawable(){}
    }
    public static final class xml{
        public static int config = 2132017153;
        private xml(){}
    }
    public static final class string {
        public static int theme_name = 2131821232;
        private string(){}
    }
}
