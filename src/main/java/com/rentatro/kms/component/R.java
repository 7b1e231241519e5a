package com.rentatro.kms.component;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131099681;
    public static int co_transport = 2131099697;
    public static int purple_200 = 2131099868;
    public static int purple_500 = 2131099869;
    public static int purple_700 = 2131099870;
    public static int teal_200 = 2131099884;
    public static int teal_700 = 2131099885;
    public static int white = 2131099895;
  }

  public static final class drawable {
    private drawable() {}

    public static int component_btn_close = 2131230830;
    public static int component_btn_reload = 2131230831;
    public static int node_modules_kmsappmanager_img_bg = 2131230912;
    public static int node_modules_kmsappmanager_img_btn = 2131230913;
    public static int node_modules_kmsauth_img_arrow_down = 2131230914;
    public static int node_modules_kmsauth_img_arrow_up = 2131230915;
    public static int node_modules_kmsauth_img_back = 2131230916;
    public static int node_modules_kmsauth_img_bg = 2131230917;
    public static int node_modules_kmsauth_img_bg_2 = 2131230918;
    public static int node_modules_kmsauth_img_btn_accept = 2131230919;
    public static int node_modules_kmsauth_img_btn_account = 2131230920;
    public static int node_modules_kmsauth_img_btn_add = 2131230921;
    public static int node_modules_kmsauth_img_btn_apple = 2131230922;
    public static int node_modules_kmsauth_img_btn_confirm = 2131230923;
    public static int node_modules_kmsauth_img_btn_delete = 2131230924;
    public static int node_modules_kmsauth_img_btn_guest = 2131230925;
    public static int node_modules_kmsauth_img_btn_login = 2131230926;
    public static int node_modules_kmsauth_img_btn_next = 2131230927;
    public static int node_modules_kmsauth_img_btn_notrealname = 2131230928;
    public static int node_modules_kmsauth_img_btn_otherlogin = 2131230929;
    public static int node_modules_kmsauth_img_btn_quicklogin = 2131230930;
    public static int node_modules_kmsauth_img_btn_realname = 2131230931;
    public static int node_modules_kmsauth_img_btn_refuse = 2131230932;
    public static int node_modules_kmsauth_img_btn_wechat = 2131230933;
    public static int node_modules_kmsauth_img_btn_wxlogin = 2131230934;
    public static int node_modules_kmsauth_img_close = 2131230935;
    public static int node_modules_kmsauth_img_delete_account_btn = 2131230936;
    public static int node_modules_kmsauth_img_login_btn = 2131230937;
    public static int node_modules_kmsauth_img_logo = 2131230938;
    public static int node_modules_kmsauth_img_ok_btn = 2131230939;
    public static int node_modules_kmsauth_img_qq_btn = 2131230940;
    public static int node_modules_kmsauth_img_radiobutton = 2131230941;
    public static int node_modules_kmsauth_img_tip_border = 2131230942;
    public static int node_modules_kmsauth_img_wechat_btn = 2131230943;
    public static int node_modules_kmscore_img_bg = 2131230944;
    public static int node_modules_kmscore_img_loading = 2131230945;
    public static int node_modules_kmscore_img_negative_btn = 2131230946;
    public static int node_modules_kmscore_img_positive_btn = 2131230947;
    public static int node_modules_kmsiap_img_pay_bg = 2131230948;
    public static int node_modules_kmsiap_img_pay_btn_2 = 2131230949;
    public static int node_modules_kmsiap_img_pay_btn_alipay = 2131230950;
    public static int node_modules_kmsiap_img_pay_btn_facebook = 2131230951;
    public static int node_modules_kmsiap_img_pay_btn_google = 2131230952;
    public static int node_modules_kmsiap_img_pay_btn_paypal = 2131230953;
    public static int node_modules_kmsiap_img_pay_btn_wechat = 2131230954;
    public static int node_modules_kmsiap_img_pay_check = 2131230955;
    public static int node_modules_kmsiap_img_pay_checkbox = 2131230956;
    public static int node_modules_kmsiap_img_pay_close = 2131230957;
    public static int node_modules_kmsuser_img_avatar_h1 = 2131230958;
    public static int node_modules_kmsuser_img_avatar_h10 = 2131230959;
    public static int node_modules_kmsuser_img_avatar_h11 = 2131230960;
    public static int node_modules_kmsuser_img_avatar_h12 = 2131230961;
    public static int node_modules_kmsuser_img_avatar_h13 = 2131230962;
    public static int node_modules_kmsuser_img_avatar_h14 = 2131230963;
    public static int node_modules_kmsuser_img_avatar_h15 = 2131230964;
    public static int node_modules_kmsuser_img_avatar_h16 = 2131230965;
    public static int node_modules_kmsuser_img_avatar_h17 = 2131230966;
    public static int node_modules_kmsuser_img_avatar_h18 = 2131230967;
    public static int node_modules_kmsuser_img_avatar_h19 = 2131230968;
    public static int node_modules_kmsuser_img_avatar_h2 = 2131230969;
    public static int node_modules_kmsuser_img_avatar_h20 = 2131230970;
    public static int node_modules_kmsuser_img_avatar_h21 = 2131230971;
    public static int node_modules_kmsuser_img_avatar_h22 = 2131230972;
    public static int node_modules_kmsuser_img_avatar_h23 = 2131230973;
    public static int node_modules_kmsuser_img_avatar_h24 = 2131230974;
    public static int node_modules_kmsuser_img_avatar_h25 = 2131230975;
    public static int node_modules_kmsuser_img_avatar_h26 = 2131230976;
    public static int node_modules_kmsuser_img_avatar_h27 = 2131230977;
    public static int node_modules_kmsuser_img_avatar_h28 = 2131230978;
    public static int node_modules_kmsuser_img_avatar_h29 = 2131230979;
    public static int node_modules_kmsuser_img_avatar_h3 = 2131230980;
    public static int node_modules_kmsuser_img_avatar_h30 = 2131230981;
    public static int node_modules_kmsuser_img_avatar_h31 = 2131230982;
    public static int node_modules_kmsuser_img_avatar_h32 = 2131230983;
    public static int node_modules_kmsuser_img_avatar_h33 = 2131230984;
    public static int node_modules_kmsuser_img_avatar_h34 = 2131230985;
    public static int node_modules_kmsuser_img_avatar_h35 = 2131230986;
    public static int node_modules_kmsuser_img_avatar_h36 = 2131230987;
    public static int node_modules_kmsuser_img_avatar_h37 = 2131230988;
    public static int node_modules_kmsuser_img_avatar_h38 = 2131230989;
    public static int node_modules_kmsuser_img_avatar_h39 = 2131230990;
    public static int node_modules_kmsuser_img_avatar_h4 = 2131230991;
    public static int node_modules_kmsuser_img_avatar_h40 = 2131230992;
    public static int node_modules_kmsuser_img_avatar_h41 = 2131230993;
    public static int node_modules_kmsuser_img_avatar_h42 = 2131230994;
    public static int node_modules_kmsuser_img_avatar_h43 = 2131230995;
    public static int node_modules_kmsuser_img_avatar_h44 = 2131230996;
    public static int node_modules_kmsuser_img_avatar_h45 = 2131230997;
    public static int node_modules_kmsuser_img_avatar_h46 = 2131230998;
    public static int node_modules_kmsuser_img_avatar_h47 = 2131230999;
    public static int node_modules_kmsuser_img_avatar_h48 = 2131231000;
    public static int node_modules_kmsuser_img_avatar_h49 = 2131231001;
    public static int node_modules_kmsuser_img_avatar_h5 = 2131231002;
    public static int node_modules_kmsuser_img_avatar_h50 = 2131231003;
    public static int node_modules_kmsuser_img_avatar_h51 = 2131231004;
    public static int node_modules_kmsuser_img_avatar_h52 = 2131231005;
    public static int node_modules_kmsuser_img_avatar_h53 = 2131231006;
    public static int node_modules_kmsuser_img_avatar_h54 = 2131231007;
    public static int node_modules_kmsuser_img_avatar_h55 = 2131231008;
    public static int node_modules_kmsuser_img_avatar_h56 = 2131231009;
    public static int node_modules_kmsuser_img_avatar_h6 = 2131231010;
    public static int node_modules_kmsuser_img_avatar_h7 = 2131231011;
    public static int node_modules_kmsuser_img_avatar_h8 = 2131231012;
    public static int node_modules_kmsuser_img_avatar_h9 = 2131231013;
    public static int node_modules_kmsuser_img_user_back = 2131231014;
    public static int node_modules_kmsuser_img_user_bindbutton = 2131231015;
    public static int node_modules_kmsuser_img_user_childrenprivacypolicy = 2131231016;
    public static int node_modules_kmsuser_img_user_close = 2131231017;
    public static int node_modules_kmsuser_img_user_exit = 2131231018;
    public static int node_modules_kmsuser_img_user_iconbutton = 2131231019;
    public static int node_modules_kmsuser_img_user_iconphone = 2131231020;
    public static int node_modules_kmsuser_img_user_iconyzm = 2131231021;
    public static int node_modules_kmsuser_img_user_idcard = 2131231022;
    public static int node_modules_kmsuser_img_user_imgtick = 2131231023;
    public static int node_modules_kmsuser_img_user_line = 2131231024;
    public static int node_modules_kmsuser_img_user_moreinfo = 2131231025;
    public static int node_modules_kmsuser_img_user_norecharge = 2131231026;
    public static int node_modules_kmsuser_img_user_oval = 2131231027;
    public static int node_modules_kmsuser_img_user_parentscare = 2131231028;
    public static int node_modules_kmsuser_img_user_privacypolicy = 2131231029;
    public static int node_modules_kmsuser_img_user_protocol = 2131231030;
    public static int node_modules_kmsuser_img_user_recommendation = 2131231031;
    public static int node_modules_kmsuser_img_user_record = 2131231032;
    public static int node_modules_kmsuser_img_user_rule1 = 2131231033;
    public static int node_modules_kmsuser_img_user_rule2 = 2131231034;
    public static int node_modules_kmsuser_img_user_rule3 = 2131231035;
    public static int node_modules_kmsuser_img_user_service = 2131231036;
    public static int node_modules_kmsuser_img_user_useragreement = 2131231037;
    public static int node_modules_reactnavigationstack_lib_module_vendor_views_assets_backicon = 2131231038;
    public static int node_modules_reactnavigationstack_lib_module_vendor_views_assets_backiconmask = 2131231039;
    public static int src_img_login_arrow_down = 2131231068;
    public static int src_img_login_arrow_up = 2131231069;
    public static int src_img_login_back = 2131231070;
    public static int src_img_login_bg = 2131231071;
    public static int src_img_login_bg_2 = 2131231072;
    public static int src_img_login_btn_account = 2131231073;
    public static int src_img_login_btn_add = 2131231074;
    public static int src_img_login_btn_delete = 2131231075;
    public static int src_img_login_close = 2131231076;
    public static int src_img_login_delete_account_btn = 2131231077;
    public static int src_img_login_loading = 2131231078;
    public static int src_img_login_login_btn = 2131231079;
    public static int src_img_login_logo = 2131231080;
    public static int src_img_login_ok_btn = 2131231081;
    public static int src_img_login_qq_btn = 2131231082;
    public static int src_img_login_radiobutton = 2131231083;
    public static int src_img_login_tip_border = 2131231084;
    public static int src_img_login_wechat_btn = 2131231085;
  }

  public static final class id {
    private id() {}

    public static int btn_frame = 2131296355;
    public static int img_close = 2131296495;
    public static int img_close_portrait = 2131296496;
    public static int img_reload = 2131296497;
    public static int img_reload_portrait = 2131296498;
    public static int webview_frame = 2131296768;
    public static int webview_frame_landscape = 2131296769;
    public static int webview_landscape = 2131296770;
    public static int webview_portrait = 2131296771;
  }

  public static final class layout {
    private layout() {}

    public static int webview_landscape = 2131493010;
    public static int webview_portrait = 2131493011;
  }

  public static final class raw {
    private raw() {}

    public static int node_modules_characterentitieshtml4_index = 2131689472;
    public static int node_modules_characterentitieslegacy_index = 2131689473;
    public static int node_modules_csscolorkeywords_colors = 2131689474;
    public static int node_modules_domserializer_node_modules_entities_lib_maps_decode = 2131689475;
    public static int node_modules_domserializer_node_modules_entities_lib_maps_entities = 2131689476;
    public static int node_modules_domserializer_node_modules_entities_lib_maps_legacy = 2131689477;
    public static int node_modules_domserializer_node_modules_entities_lib_maps_xml = 2131689478;
    public static int node_modules_kmscore_config_loginconfig = 2131689479;
    public static int node_modules_reactnativecodepush_package = 2131689480;
    public static int node_modules_stringifyentities_lib_constant_dangerous = 2131689481;
    public static int src_bundleinfo = 2131689482;
    public static int src_config_loginconfig = 2131689483;
  }

  public static final class style {
    private style() {}

    public static int Web = 2131821102;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2131951619;
  }
}
