package com.zalvarex.myapplication;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int gameBg = 2130903040;
        public static final int mainActivity = 2130903041;
        public static final int root_web_view = 2130903042;

        private id() {
        }
    }

    public static final class string {
        public static final int zy_app_name = 2131165188;
        public static final int zy_app_orientation = 2131165189;


        public static final int HS_AGENT = 2131165184;
        public static final int HS_CLIENTKEY = 2131165185;
        public static final int oneline_time = 2131165186;
        public static final int sign_key = 2131165187;

        public static final int zy_app_url = 2131165190;

        private string() {
        }
    }


    public static final class drawable {
        public static final int ic_launcher_background = 2130837505;
        public static final int ic_launcher_foreground = 2130837506;

        private drawable() {
        }
    }
    public static final class mipmap {
        public static final int bfs_3733 = 2131099648;
        public static final int cq = 2131099649;
        public static final int cq23733 = 2131099650;
        public static final int icon_3733 = 2131099651;
        public static final int jjsg_3733 = 2131099652;
        public static final int mj3 = 2131099653;
        public static final int mj_3733 = 2131099654;
        public static final int ppsg_3733 = 2131099655;
        public static final int sh = 2131099656;
        public static final int shbt_3733 = 2131099657;
        private mipmap() {
        }
    }
    public static final class integer {
        public static final int HS_APPID = 2130968576;
        public static final int HS_CLIENTID = 2130968577;



        private integer() {
        }
    }

    public static final class layout {
        public static final int my_activity_main = 2131034112;

        private layout() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131230720;

        private xml() {
        }
    }
    public static final class color {
        public static final int colorAccent = 2130771968;
        public static final int colorPrimary = 2130771969;
        public static final int colorPrimaryDark = 2130771970;

        private color() {
        }
    }


}
