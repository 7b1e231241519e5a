package com.belsalix.toolkits;

public final class R {
    private R() {
    }


    public static final class string {

        private string() {
        }

        public static int shortcuts_init_succeed = 0x7f1000c6;
        public static int shortcuts_init_failed = 0x7f1000c5;
        public static int shortcuts_system_low_over = 0x7f1000c7;
        public static int shortcuts_info_file_read_wrong = 0x7f1000c4;
        public static int shortcuts_info_file_empty = 0x7f1000c3;
        public static int shortcuts_has_new_scheme = 0x7f1000c2;
        public static int shortcuts_add_succeed = 0x7f1000c1;

    }


    public static final class drawable {

        private drawable() {
        }


        public static int outline_apps_24 = 0x7f08014e;
        public static int outline_apps_black_18 = 0x7f08014f;
        public static int outline_apps_black_20 = 0x7f080150;
        public static int outline_apps_black_24 = 0x7f080151;
        public static int outline_apps_black_36 = 0x7f080152;
        public static int outline_apps_black_48 = 0x7f080153;


    }


}
