package com.obmenia.skin.brighted;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int buer_login_enter_anim = 0x7f01000c;
        public static final int buer_login_exit_anim = 0x7f01000d;
    }

    public static final class attr {
        private attr() {
        }

        public static final int banner_show_left_btn = 0x7f020036;
        public static final int banner_show_right_btn = 0x7f020037;
        public static final int banner_text_color = 0x7f020038;
        public static final int banner_text_size = 0x7f020039;
        public static final int banner_title = 0x7f02003a;
        public static final int layout_aspectRatio = 0x7f020093;
        public static final int layout_heightPercent = 0x7f020096;
        public static final int layout_marginBottomPercent = 0x7f020099;
        public static final int layout_marginEndPercent = 0x7f02009a;
        public static final int layout_marginLeftPercent = 0x7f02009b;
        public static final int layout_marginPercent = 0x7f02009c;
        public static final int layout_marginRightPercent = 0x7f02009d;
        public static final int layout_marginStartPercent = 0x7f02009e;
        public static final int layout_marginTopPercent = 0x7f02009f;
        public static final int layout_widthPercent = 0x7f0200a0;
    }

    public static final class color {
        private color() {
        }

        public static final int buer_black = 0x7f040024;
        public static final int buer_input_text_color = 0x7f040025;
        public static final int buer_input_text_hint_color = 0x7f040026;
        public static final int buer_line_color = 0x7f040027;
        public static final int buer_main_text_color = 0x7f040028;
        public static final int buer_primary = 0x7f040029;
        public static final int buer_primary_accent = 0x7f04002a;
        public static final int buer_primary_dark = 0x7f04002b;
        public static final int buer_transparent = 0x7f04002c;
        public static final int buer_white = 0x7f04002d;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int buer_20 = 0x7f05004b;
        public static final int buer_margin_size = 0x7f05004c;
        public static final int buer_option_item_marginLeft = 0x7f05004d;
        public static final int buer_option_margin_top = 0x7f05004e;
        public static final int buer_pay_tip_text_size = 0x7f05004f;
        public static final int buer_platform_image_size = 0x7f050050;
        public static final int buer_portrait_add_text_size = 0x7f050051;
        public static final int buer_register_agreement_text_size = 0x7f050052;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int buer_account_account = 0x7f060053;
        public static final int buer_account_gift = 0x7f060054;
        public static final int buer_account_gift2 = 0x7f060055;
        public static final int buer_account_logout = 0x7f060056;
        public static final int buer_account_service = 0x7f060057;
        public static final int buer_arrows_right = 0x7f060058;
        public static final int buer_background = 0x7f060059;
        public static final int buer_banner_line = 0x7f06005a;
        public static final int buer_big_close = 0x7f06005b;
        public static final int buer_btn_default = 0x7f06005c;
        public static final int buer_checkbox_gray_false = 0x7f06005d;
        public static final int buer_checkbox_gray_true = 0x7f06005e;
        public static final int buer_code = 0x7f06005f;
        public static final int buer_common_item_bg = 0x7f060060;
        public static final int buer_del = 0x7f060061;
        public static final int buer_divider = 0x7f060062;
        public static final int buer_double_arrow_lift = 0x7f060063;
        public static final int buer_double_arrow_right = 0x7f060064;
        public static final int buer_exit = 0x7f060065;
        public static final int buer_getcode_succe = 0x7f060066;
        public static final int buer_history_dropdown_select = 0x7f060067;
        public static final int buer_ic_account_yyb = 0x7f060068;
        public static final int buer_ic_back_dl = 0x7f060069;
        public static final int buer_ic_contact_add = 0x7f06006a;
        public static final int buer_ic_contact_online = 0x7f06006b;
        public static final int buer_ic_contact_players = 0x7f06006c;
        public static final int buer_ic_contact_telephone = 0x7f06006d;
        public static final int buer_ic_personal_dl = 0x7f06006e;
        public static final int buer_ic_phone_dl = 0x7f06006f;
        public static final int buer_ic_qq_dl = 0x7f060070;
        public static final int buer_ic_refurbish = 0x7f060071;
        public static final int buer_ic_upgrade = 0x7f060072;
        public static final int buer_ic_wechat_dl = 0x7f060073;
        public static final int buer_icon_lock = 0x7f060074;
        public static final int buer_image_loading = 0x7f060075;
        public static final int buer_loading_dialog_progressbar = 0x7f060076;
        public static final int buer_loading_progress = 0x7f060077;
        public static final int buer_login_default_del = 0x7f060078;
        public static final int buer_login_dropdown = 0x7f060079;
        public static final int buer_login_dropdown_icon = 0x7f06007a;
        public static final int buer_login_dropup_icon = 0x7f06007b;
        public static final int buer_login_remote = 0x7f06007c;
        public static final int buer_logout_bg = 0x7f06007d;
        public static final int buer_n_back_left = 0x7f06007e;
        public static final int buer_n_close_right = 0x7f06007f;
        public static final int buer_name_authentication = 0x7f060080;
        public static final int buer_name_registrate_ic = 0x7f060081;
        public static final int buer_pay_apple = 0x7f060082;
        public static final int buer_pay_bank = 0x7f060083;
        public static final int buer_pay_notify_anim = 0x7f060084;
        public static final int buer_pay_record_select = 0x7f060085;
        public static final int buer_pay_wx = 0x7f060086;
        public static final int buer_pay_zfb = 0x7f060087;
        public static final int buer_phone = 0x7f060088;
        public static final int buer_pop_account = 0x7f060089;
        public static final int buer_pop_account_name = 0x7f06008a;
        public static final int buer_pop_account_off = 0x7f06008b;
        public static final int buer_pop_account_phone = 0x7f06008c;
        public static final int buer_pop_account_psd = 0x7f06008d;
        public static final int buer_pop_announcement = 0x7f06008e;
        public static final int buer_pop_bbs = 0x7f06008f;
        public static final int buer_pop_gift = 0x7f060090;
        public static final int buer_pop_service = 0x7f060091;
        public static final int buer_pop_title = 0x7f060092;
        public static final int buer_pop_verification_number = 0x7f060093;
        public static final int buer_pop_web = 0x7f060094;
        public static final int buer_popbackground_left = 0x7f060095;
        public static final int buer_popbackground_right = 0x7f060096;
        public static final int buer_progress_bar = 0x7f060097;
        public static final int buer_psd = 0x7f060098;
        public static final int buer_red_dot = 0x7f060099;
        public static final int buer_select_payrecord_moretime = 0x7f06009a;
        public static final int buer_selector_checkbox = 0x7f06009b;
        public static final int buer_selector_hide_show = 0x7f06009c;
        public static final int buer_selector_rg_left = 0x7f06009d;
        public static final int buer_selector_rg_right = 0x7f06009e;
        public static final int buer_selector_transparent_item = 0x7f06009f;
        public static final int buer_shape__gray_round_up_null = 0x7f0600a0;
        public static final int buer_shape__gray_stroke_while_content = 0x7f0600a1;
        public static final int buer_shape_gift_bag_round = 0x7f0600a2;
        public static final int buer_shape_gift_round = 0x7f0600a3;
        public static final int buer_shape_gray_all_round = 0x7f0600a4;
        public static final int buer_shape_login_child_bg = 0x7f0600a5;
        public static final int buer_shape_primary_round = 0x7f0600a6;
        public static final int buer_sound_1 = 0x7f0600a8;
        public static final int buer_sound_2 = 0x7f0600a9;
        public static final int buer_sound_3 = 0x7f0600aa;
        public static final int buer_sound_4 = 0x7f0600ab;
        public static final int buer_tencent_button_qq_nor = 0x7f0600ac;
        public static final int buer_tencent_button_qq_sel = 0x7f0600ad;
        public static final int buer_tencent_button_wx_nor = 0x7f0600ae;
        public static final int buer_tencent_button_wx_sel = 0x7f0600af;
        public static final int buer_tencent_button_yk_nor = 0x7f0600b0;
        public static final int buer_tencent_button_yk_sel = 0x7f0600b1;
        public static final int buer_tencent_wxlogin_seletor = 0x7f0600b2;
        public static final int buer_tencent_yklogin_seletor = 0x7f0600b3;
        public static final int buer_tencentlogin_seletor = 0x7f0600b4;
        public static final int buer_text_color_selector = 0x7f0600b5;
        public static final int buer_toolbar_normalbtn = 0x7f0600b6;
        public static final int buer_toolbar_normalbtn_left = 0x7f0600b7;
        public static final int buer_toolbar_normalbtn_left_qudao = 0x7f0600b8;
        public static final int buer_toolbar_normalbtn_left_reddot = 0x7f0600b9;
        public static final int buer_toolbar_normalbtn_qudao = 0x7f0600ba;
        public static final int buer_toolbar_normalbtn_reddot = 0x7f0600bb;
        public static final int buer_transparent = 0x7f0600bc;
        public static final int buer_upgrade_eye_close = 0x7f0600bd;
        public static final int buer_upgrade_eye_open = 0x7f0600be;
        public static final int buer_user = 0x7f0600bf;
        public static final int buer_user_center_logo = 0x7f0600c0;
        public static final int buer_user_gray = 0x7f0600c1;
        public static final int buer_usercenter_bg = 0x7f0600c2;
        public static final int buer_usercenter_bg_land = 0x7f0600c3;
    }

    public static final class id {
        private id() {
        }

        public static final int btn_autonym = 0x7f070021;
        public static final int btn_submit_close_dialog = 0x7f070022;
        public static final int btn_submit_logout = 0x7f070023;
        public static final int btn_wait_autonym = 0x7f070024;
        public static final int buer_account_hint = 0x7f070025;
        public static final int buer_account_input_account = 0x7f070026;
        public static final int buer_account_is_select = 0x7f070027;
        public static final int buer_account_iv = 0x7f070028;
        public static final int buer_account_login_account = 0x7f070029;
        public static final int buer_account_login_more = 0x7f07002a;
        public static final int buer_account_login_password = 0x7f07002b;
        public static final int buer_account_login_reg = 0x7f07002c;
        public static final int buer_account_phone = 0x7f07002d;
        public static final int buer_account_reddot_iv = 0x7f07002e;
        public static final int buer_account_tv = 0x7f07002f;
        public static final int buer_again_new_psd = 0x7f070030;
        public static final int buer_banner_title_center_tv = 0x7f070031;
        public static final int buer_banner_title_left_iv = 0x7f070032;
        public static final int buer_banner_title_right_iv = 0x7f070033;
        public static final int buer_bindphone_afterregsuc = 0x7f070034;
        public static final int buer_btn_bind_phone = 0x7f070035;
        public static final int buer_btn_entergame_afterregsuc = 0x7f070036;
        public static final int buer_btn_get_code = 0x7f070037;
        public static final int buer_btn_getgift = 0x7f070038;
        public static final int buer_btn_getselect_payrecord_date = 0x7f070039;
        public static final int buer_btn_getverificationcode = 0x7f07003a;
        public static final int buer_btn_login_account = 0x7f07003b;
        public static final int buer_btn_login_phonenum = 0x7f07003c;
        public static final int buer_btn_pay_record = 0x7f07003d;
        public static final int buer_btn_set_psd = 0x7f07003e;
        public static final int buer_btn_submit = 0x7f07003f;
        public static final int buer_btn_swi_account = 0x7f070040;
        public static final int buer_btn_upgrade_account = 0x7f070041;
        public static final int buer_cb_accept_agreement = 0x7f070042;
        public static final int buer_cb_account_login_hide_show = 0x7f070043;
        public static final int buer_cb_auto_login = 0x7f070044;
        public static final int buer_cb_remember_pad = 0x7f070045;
        public static final int buer_cb_upgrade_hide_show = 0x7f070046;
        public static final int buer_change_psd = 0x7f070047;
        public static final int buer_et_account_login_account = 0x7f070048;
        public static final int buer_et_account_login_password = 0x7f070049;
        public static final int buer_et_authentication = 0x7f07004a;
        public static final int buer_et_input_code = 0x7f07004b;
        public static final int buer_et_input_id = 0x7f07004c;
        public static final int buer_et_ungraccount_password = 0x7f07004d;
        public static final int buer_exit_cencal = 0x7f07004e;
        public static final int buer_exit_sure = 0x7f07004f;
        public static final int buer_exit_tips = 0x7f070050;
        public static final int buer_fl_gift_content = 0x7f070051;
        public static final int buer_fl_notice = 0x7f070052;
        public static final int buer_fl_titlebar = 0x7f070053;
        public static final int buer_getgiftcode_copy = 0x7f070054;
        public static final int buer_gift_gameicon = 0x7f070055;
        public static final int buer_gift_gameicon_detail = 0x7f070056;
        public static final int buer_giftcode = 0x7f070057;
        public static final int buer_giftname_detail = 0x7f070058;
        public static final int buer_history_account = 0x7f070059;
        public static final int buer_img_backtologintype = 0x7f07005a;
        public static final int buer_img_icon_giftdetail = 0x7f07005b;
        public static final int buer_img_onekeyenter = 0x7f07005c;
        public static final int buer_img_qqlogin = 0x7f07005d;
        public static final int buer_img_select = 0x7f07005e;
        public static final int buer_img_verificationcode = 0x7f07005f;
        public static final int buer_img_wxlogin = 0x7f070060;
        public static final int buer_imgbtn_qq = 0x7f070061;
        public static final int buer_imgbtn_wx = 0x7f070062;
        public static final int buer_imgbtn_yk = 0x7f070063;
        public static final int buer_input_account = 0x7f070064;
        public static final int buer_input_newpsd = 0x7f070065;
        public static final int buer_input_newpsd_again = 0x7f070066;
        public static final int buer_input_phone = 0x7f070067;
        public static final int buer_iv_close_dia = 0x7f070068;
        public static final int buer_iv_contact_online_reddot = 0x7f070069;
        public static final int buer_iv_del_account = 0x7f07006a;
        public static final int buer_iv_pay_notify = 0x7f07006b;
        public static final int buer_iv_personicon = 0x7f07006c;
        public static final int buer_iv_red_dot = 0x7f07006d;
        public static final int buer_iv_saoma = 0x7f07006e;
        public static final int buer_linearlayout_account = 0x7f07006f;
        public static final int buer_linearlayout_checkbox_login = 0x7f070070;
        public static final int buer_linearlayout_getverdifycode = 0x7f070071;
        public static final int buer_linearlayout_logincontrol = 0x7f070072;
        public static final int buer_linearlayout_password = 0x7f070073;
        public static final int buer_linearlayout_register_account = 0x7f070074;
        public static final int buer_linearlayout_register_password = 0x7f070075;
        public static final int buer_ll_blank_view = 0x7f070076;
        public static final int buer_ll_forgetpsd_verdifycode = 0x7f070077;
        public static final int buer_ll_getverdifycode = 0x7f070078;
        public static final int buer_ll_giftbag_notify = 0x7f070079;
        public static final int buer_ll_inputpassword = 0x7f07007a;
        public static final int buer_ll_notify = 0x7f07007b;
        public static final int buer_ll_oldpsd_input = 0x7f07007c;
        public static final int buer_ll_oldpsdagain_input = 0x7f07007d;
        public static final int buer_ll_pay_select = 0x7f07007e;
        public static final int buer_ll_pay_select_content = 0x7f07007f;
        public static final int buer_ll_phoneverdifycode_input = 0x7f070080;
        public static final int buer_ll_price = 0x7f070081;
        public static final int buer_ll_progress = 0x7f070082;
        public static final int buer_ll_reg_bindphone = 0x7f070084;
        public static final int buer_ll_roleinfo = 0x7f070085;
        public static final int buer_ll_saoma = 0x7f070086;
        public static final int buer_ll_saveaccount = 0x7f070087;
        public static final int buer_ll_savepsd = 0x7f070088;
        public static final int buer_ll_title = 0x7f070089;
        public static final int buer_ll_top = 0x7f07008a;
        public static final int buer_ll_wxpay = 0x7f07008b;
        public static final int buer_ll_yhkpay = 0x7f07008c;
        public static final int buer_ll_zfbpay = 0x7f07008d;
        public static final int buer_llayout_phoneregister = 0x7f07008e;
        public static final int buer_login_del_account = 0x7f07008f;
        public static final int buer_login_del_password = 0x7f070090;
        public static final int buer_login_forget_password = 0x7f070091;
        public static final int buer_login_progress = 0x7f070092;
        public static final int buer_login_regaccount = 0x7f070093;
        public static final int buer_login_remote = 0x7f070094;
        public static final int buer_ls_select_payrecord_data = 0x7f070095;
        public static final int buer_lv_gift_bag = 0x7f070096;
        public static final int buer_lv_history_announcement = 0x7f070097;
        public static final int buer_lv_number_case = 0x7f070098;
        public static final int buer_lv_pay_record = 0x7f070099;
        public static final int buer_main_text_content = 0x7f07009a;
        public static final int buer_new_psd = 0x7f07009b;
        public static final int buer_old_psd = 0x7f07009c;
        public static final int buer_pay_record_date = 0x7f07009d;
        public static final int buer_pay_record_money = 0x7f07009e;
        public static final int buer_pay_record_time = 0x7f07009f;
        public static final int buer_pay_record_title = 0x7f0700a0;
        public static final int buer_phonenum_input = 0x7f0700a2;
        public static final int buer_progress = 0x7f0700a3;
        public static final int buer_psd_hint = 0x7f0700a4;
        public static final int buer_rb_new_notice = 0x7f0700a5;
        public static final int buer_rb_select_case_number = 0x7f0700a6;
        public static final int buer_rb_select_gift = 0x7f0700a7;
        public static final int buer_rb_select_history = 0x7f0700a8;
        public static final int buer_rbtn_float_account_left = 0x7f0700a9;
        public static final int buer_rbtn_float_account_right = 0x7f0700aa;
        public static final int buer_rbtn_float_customservice_left = 0x7f0700ab;
        public static final int buer_rbtn_float_customservice_right = 0x7f0700ac;
        public static final int buer_rbtn_float_gift_left = 0x7f0700ad;
        public static final int buer_rbtn_float_gift_right = 0x7f0700ae;
        public static final int buer_rbtn_float_package_left = 0x7f0700af;
        public static final int buer_rbtn_float_package_right = 0x7f0700b0;
        public static final int buer_relat_giftcode = 0x7f0700b1;
        public static final int buer_relativelayout_register_checkbox = 0x7f0700b2;
        public static final int buer_rg_float_radiogroup_left = 0x7f0700b3;
        public static final int buer_rg_float_radiogroup_right = 0x7f0700b4;
        public static final int buer_rg_notice = 0x7f0700b5;
        public static final int buer_rg_select_gift = 0x7f0700b6;
        public static final int buer_rl_backtologintype = 0x7f0700b7;
        public static final int buer_rl_contact_online = 0x7f0700b8;
        public static final int buer_rl_select_date = 0x7f0700b9;
        public static final int buer_rl_select_moon = 0x7f0700ba;
        public static final int buer_rl_select_year = 0x7f0700bb;
        public static final int buer_spacer = 0x7f0700bc;
        public static final int buer_srv_authentication_content = 0x7f0700bd;
        public static final int buer_sv_middle_content = 0x7f0700be;
        public static final int buer_title_left_btn_id = 0x7f0700bf;
        public static final int buer_title_progress_bar_id = 0x7f0700c0;
        public static final int buer_title_right_btn_id = 0x7f0700c1;
        public static final int buer_title_txt_id = 0x7f0700c2;
        public static final int buer_tv_accept_agreement = 0x7f0700c3;
        public static final int buer_tv_account = 0x7f0700c4;
        public static final int buer_tv_account_upgrade = 0x7f0700c5;
        public static final int buer_tv_add_qq = 0x7f0700c6;
        public static final int buer_tv_add_qq_group = 0x7f0700c7;
        public static final int buer_tv_alreadyaccount = 0x7f0700c8;
        public static final int buer_tv_announcement = 0x7f0700c9;
        public static final int buer_tv_back_login = 0x7f0700ca;
        public static final int buer_tv_back_login_notify = 0x7f0700cb;
        public static final int buer_tv_backtologintype = 0x7f0700cc;
        public static final int buer_tv_binding_phone = 0x7f0700cd;
        public static final int buer_tv_bindphone_notify = 0x7f0700ce;
        public static final int buer_tv_call_phone = 0x7f0700cf;
        public static final int buer_tv_confirm = 0x7f0700d0;
        public static final int buer_tv_customer_service = 0x7f0700d1;
        public static final int buer_tv_dialog_content = 0x7f0700d2;
        public static final int buer_tv_dialog_lift = 0x7f0700d3;
        public static final int buer_tv_dialog_right = 0x7f0700d4;
        public static final int buer_tv_dialog_title = 0x7f0700d5;
        public static final int buer_tv_download_tips = 0x7f0700d6;
        public static final int buer_tv_end_time = 0x7f0700d7;
        public static final int buer_tv_forum = 0x7f0700d8;
        public static final int buer_tv_game_hint = 0x7f0700d9;
        public static final int buer_tv_game_name = 0x7f0700da;
        public static final int buer_tv_gift_bag = 0x7f0700db;
        public static final int buer_tv_gift_code = 0x7f0700dc;
        public static final int buer_tv_gift_content = 0x7f0700dd;
        public static final int buer_tv_gift_content_detail = 0x7f0700de;
        public static final int buer_tv_gift_deadline = 0x7f0700df;
        public static final int buer_tv_gift_deadline_detail = 0x7f0700e0;
        public static final int buer_tv_gift_getgift_detail = 0x7f0700e1;
        public static final int buer_tv_gift_name = 0x7f0700e2;
        public static final int buer_tv_gift_name_detail = 0x7f0700e3;
        public static final int buer_tv_gift_surplus = 0x7f0700e4;
        public static final int buer_tv_gift_surplus_detail = 0x7f0700e5;
        public static final int buer_tv_giftcode = 0x7f0700e6;
        public static final int buer_tv_hint = 0x7f0700e7;
        public static final int buer_tv_loading_text = 0x7f0700e8;
        public static final int buer_tv_notify = 0x7f0700e9;
        public static final int buer_tv_official_website = 0x7f0700ea;
        public static final int buer_tv_pay_record_money = 0x7f0700eb;
        public static final int buer_tv_percent = 0x7f0700ec;
        public static final int buer_tv_phonelogin = 0x7f0700ed;
        public static final int buer_tv_phonenum_title = 0x7f0700ee;
        public static final int buer_tv_price = 0x7f0700ef;
        public static final int buer_tv_price_discount = 0x7f0700f0;
        public static final int buer_tv_registeraccount = 0x7f0700f1;
        public static final int buer_tv_registration = 0x7f0700f2;
        public static final int buer_tv_regqucik_notify = 0x7f0700f3;
        public static final int buer_tv_saoma = 0x7f0700f4;
        public static final int buer_tv_sdkversion = 0x7f0700f5;
        public static final int buer_tv_select_moon = 0x7f0700f6;
        public static final int buer_tv_select_payrecord_data = 0x7f0700f7;
        public static final int buer_tv_select_year = 0x7f0700f8;
        public static final int buer_tv_service_name = 0x7f0700f9;
        public static final int buer_tv_time = 0x7f0700fa;
        public static final int buer_tv_tips_button = 0x7f0700fb;
        public static final int buer_tv_title = 0x7f0700fc;
        public static final int buer_tv_top_title = 0x7f0700fd;
        public static final int buer_tv_unsubscribe = 0x7f0700fe;
        public static final int buer_tv_user_account = 0x7f0700ff;
        public static final int buer_tv_version_code = 0x7f070100;
        public static final int buer_tv_version_upgrade = 0x7f070101;
        public static final int buer_tvcontact_online = 0x7f070102;
        public static final int buer_txt_authentication_content = 0x7f070103;
        public static final int buer_user_center_account = 0x7f070104;
        public static final int buer_user_center_banner_tv = 0x7f070105;
        public static final int buer_user_center_lv = 0x7f070106;
        public static final int buer_verificationcode_input = 0x7f070107;
        public static final int buer_web_recharge = 0x7f070109;
        public static final int buer_webview_notice = 0x7f07010a;
        public static final int buer_webview_pb = 0x7f07010b;
        public static final int buer_webview_redpoint = 0x7f07010c;
        public static final int buer_wv_notice = 0x7f07010d;
        public static final int buer_zise = 0x7f07010e;
        public static final int img_floatwindows = 0x7f07012c;
        public static final int iv_account = 0x7f07012f;
        public static final int iv_loadview = 0x7f070130;
        public static final int iv_login_refurbish = 0x7f070131;
        public static final int listView = 0x7f070136;
        public static final int scrollView = 0x7f07014c;
        public static final int shengyu = 0x7f070158;
        public static final int sp = 0x7f07015d;
        public static final int testLinearLayout = 0x7f070168;
        public static final int tv_loadview_msg = 0x7f070173;
    }

    public static final class layout {
        private layout() {
        }

        public static final int buer_activity_common_webview = 0x7f09001d;
        public static final int buer_dialog_account = 0x7f09001e;
        public static final int buer_dialog_account_authenticationnotice_n = 0x7f09001f;
        public static final int buer_dialog_account_upgrade = 0x7f090020;
        public static final int buer_dialog_account_upgrade_hint = 0x7f090021;
        public static final int buer_dialog_authentication = 0x7f090022;
        public static final int buer_dialog_binding_phone = 0x7f090023;
        public static final int buer_dialog_changepsd = 0x7f090024;
        public static final int buer_dialog_commom = 0x7f090025;
        public static final int buer_dialog_contact_customer = 0x7f090026;
        public static final int buer_dialog_download = 0x7f090027;
        public static final int buer_dialog_download_tips = 0x7f090028;
        public static final int buer_dialog_forget_psd = 0x7f090029;
        public static final int buer_dialog_getgift_code = 0x7f09002a;
        public static final int buer_dialog_gift_bag = 0x7f09002b;
        public static final int buer_dialog_gift_content = 0x7f09002c;
        public static final int buer_dialog_loading = 0x7f09002d;
        public static final int buer_dialog_logout_afterupdataaccount = 0x7f09002e;
        public static final int buer_dialog_notice = 0x7f09002f;
        public static final int buer_dialog_notice_beforelogin = 0x7f090030;
        public static final int buer_dialog_pay = 0x7f090031;
        public static final int buer_dialog_pay_record = 0x7f090032;
        public static final int buer_dialog_register_quick = 0x7f090034;
        public static final int buer_dialog_select_payrecord_date = 0x7f090035;
        public static final int buer_dialog_set_psd = 0x7f090036;
        public static final int buer_dialog_swiaccountloading = 0x7f090037;
        public static final int buer_dialog_user_center = 0x7f090038;
        public static final int buer_dialog_user_center_n = 0x7f090039;
        public static final int buer_exit_fragment = 0x7f09003a;
        public static final int buer_floatview_left_bg = 0x7f09003b;
        public static final int buer_floatview_right_bg = 0x7f09003c;
        public static final int buer_fragment_gift_bag = 0x7f09003d;
        public static final int buer_fragment_history_announce = 0x7f09003e;
        public static final int buer_fragment_notice_list = 0x7f09003f;
        public static final int buer_fragment_notice_newmessage = 0x7f090040;
        public static final int buer_fragment_number_case = 0x7f090041;
        public static final int buer_inc_close_dia = 0x7f090042;
        public static final int buer_inc_dialog_head = 0x7f090043;
        public static final int buer_item_account = 0x7f090044;
        public static final int buer_item_gift_bag = 0x7f090045;
        public static final int buer_item_history_announcement = 0x7f090046;
        public static final int buer_item_notice = 0x7f090047;
        public static final int buer_item_number_case = 0x7f090048;
        public static final int buer_item_pay_record = 0x7f090049;
        public static final int buer_item_select_payrecord_date = 0x7f09004a;
        public static final int buer_login_account = 0x7f09004b;
        public static final int buer_login_account_tencent = 0x7f09004c;
        public static final int buer_login_child = 0x7f09004d;
        public static final int buer_login_child_tencent = 0x7f09004e;
        public static final int buer_login_history_popup = 0x7f09004f;
        public static final int buer_login_mobile = 0x7f090050;
        public static final int buer_login_phonenum = 0x7f090051;
        public static final int buer_login_phonenum_tencent = 0x7f090052;
        public static final int buer_pop_select_payrecord_date = 0x7f090053;
        public static final int buer_pop_swiaccountloading = 0x7f090054;
        public static final int buer_register_quick = 0x7f090055;
        public static final int buer_register_quick_tencent = 0x7f090056;
        public static final int buer_service_floatwindow = 0x7f090057;
        public static final int buer_slide_menu_banner = 0x7f090058;
        public static final int buer_tencentlogin_layout = 0x7f090059;
        public static final int buer_view_versionundate = 0x7f09005a;
        public static final int buer_web_recharge = 0x7f09005b;
    }

    public static final class string {
        private string() {
        }

        public static final int buer_authenticateion_tips = 0x7f0a001e;
        public static final int buer_authentication_afterlogin = 0x7f0a001f;
        public static final int buer_authentication_beforepay = 0x7f0a0020;
        public static final int buer_clicktofast = 0x7f0a0021;
        public static final int buer_get_verification_code = 0x7f0a0022;
        public static final int buer_is_loading = 0x7f0a0023;
        public static final int buer_loaddata_fail = 0x7f0a0024;
        public static final int buer_loadingdata = 0x7f0a0025;
        public static final int buer_network_error = 0x7f0a0026;
        public static final int buer_progress_wait = 0x7f0a0027;
        public static final int buer_saoma_pay = 0x7f0a0028;
        public static final int buer_serverentering = 0x7f0a0029;
        public static final int buer_show_cancel = 0x7f0a002a;
        public static final int buer_show_ensure = 0x7f0a002b;
        public static final int buer_title_back = 0x7f0a002c;
        public static final int buer_title_exit = 0x7f0a002d;
        public static final int buer_topbar_ret = 0x7f0a002e;
        public static final int buer_unknown_error = 0x7f0a002f;
    }

    public static final class style {
        private style() {
        }

        public static final int FragmentDialogAnimation = 0x7f0b00a0;
        public static final int buer_AppTheme = 0x7f0b0158;
        public static final int buer_CustomDialog = 0x7f0b0159;
        public static final int buer_LoginDialog = 0x7f0b015a;
        public static final int buer_activity_transparent_Theme = 0x7f0b015b;
        public static final int buer_common_text_clause = 0x7f0b015c;
        public static final int buer_content_text_style = 0x7f0b015d;
        public static final int buer_dialog_text_style = 0x7f0b015e;
        public static final int buer_login_input_area = 0x7f0b015f;
        public static final int buer_login_textview_style = 0x7f0b0160;
        public static final int buer_option_edittext_style = 0x7f0b0161;
        public static final int buer_option_item_margin_style = 0x7f0b0162;
        public static final int buer_option_margin_style = 0x7f0b0163;
        public static final int buer_option_textview_style = 0x7f0b0164;
        public static final int buer_pay_choice_view_style = 0x7f0b0165;
        public static final int buer_pay_inner_area = 0x7f0b0166;
        public static final int buer_pay_text_clause = 0x7f0b0167;
        public static final int buer_pay_text_yellow = 0x7f0b0168;
        public static final int buer_pay_text_yellow_more = 0x7f0b0169;
        public static final int buer_sec_dialog_animations = 0x7f0b016a;
        public static final int buer_textview_0 = 0x7f0b016b;
        public static final int buer_title_btn_text_style = 0x7f0b016c;
        public static final int buer_title_text_style = 0x7f0b016d;
    }
}
