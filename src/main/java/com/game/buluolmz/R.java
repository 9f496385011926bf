package com.game.buluolmz;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 2130771968;
        public static final int colorBlack = 2130771969;
        public static final int colorBlue = 2130771970;
        public static final int colorGray = 2130771971;
        public static final int colorOrange = 2130771972;
        public static final int colorPrimary = 2130771973;
        public static final int colorPrimaryDark = 2130771974;
        public static final int colorWhite = 2130771975;
        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130837504;
        private dimen() {}
    }

    public static final class drawable {
        public static final int bg_splash = 2130903040;
        public static final int dialog_privacy_bg = 2130903041;
        public static final int ic_launcher = 2130903042;
        private drawable() {}
    }

    public static final class id {
        public static final int BtnView = 2130968576;
        public static final int btn_enter = 2130968577;
        public static final int btn_exit = 2130968578;
        public static final int ll_btn_bottom = 2130968579;
        public static final int tv_content = 2130968580;
        public static final int tv_title = 2130968581;
        private id() {}
    }

    public static final class layout {
        public static final int activity_splash = 2131034112;
        public static final int privacy_policy = 2131034113;
        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int com_game_channel = 2131099649;
        public static final int com_game_name = 2131099650;
        public static final int com_game_pvc = 2131099651;
        public static final int com_game_token = 2131099652;
        public static final int com_game_version = 2131099653;
        public static final int com_pakage_num = 2131099654;
        public static final int domain_host = 2131099655;
        public static final int pgame_sdk_error_default = 2131099656;
        public static final int privacy_agree = 2131099657;
        public static final int privacy_exit = 2131099658;
        public static final int privacy_title = 2131099659;
        public static final int qy_game_id = 2131099660;
        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        private style() {}
    }
}
