package com.rentatro.kms.compliance;

public final class R {
    private R(){
    }
    public static final class layout {
        public static int compliance_activity = 2131492897;

        private layout(){
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int purple_200 = 2131099868;
        public static int purple_500 = 2131099869;
        public static int purple_700 = 2131099870;
        public static int teal_200 = 2131099884;
        public static int teal_700 = 2131099885;
        public static int white = 2131099895;
        private color() {
        }
    }

    public static final class drawable {
        public static int node_modules_reactnavigationstack_lib_module_vendor_views_assets_backicon = 2131231038;
        public static int node_modules_reactnavigationstack_lib_module_vendor_views_assets_backiconmask = 2131231039;
        public static int src_img_compliance_close = 2131231064;
        public static int src_img_compliance_loading = 2131231065;
        public static int src_img_compliance_radiobutton = 2131231066;
        public static int src_img_compliance_tip_border = 2131231067;
        public static int src_img_permission_prm_applist = 2131231086;
        public static int src_img_permission_prm_notify = 2131231087;
        public static int src_img_permission_prm_state = 2131231088;
        public static int src_img_permission_prm_wr = 2131231089;

        private drawable() {
        }
    }

    public static final class style {
        public static int Theme_Compliance = 2131820990;
        public static int Theme_Compliance_app = 2131820991;

        private style() {
        }
    }


}
