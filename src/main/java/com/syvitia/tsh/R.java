package com.syvitia.tsh;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int bt_reload = 2131165263;
        public static final int bt_select = 2131165264;
        public static final int btn_back_app = 2131165265;
        public static final int btn_right_lh = 2131165266;
        public static final int bv_back_lh = 2131165269;
        public static final int cb_photo_lpsi = 2131165272;
        public static final int gv_photos_ar = 2131165303;
        public static final int hl_head_ar = 2131165304;
        public static final int iv_album_la = 2131165314;
        public static final int iv_back_content = 2131165316;
        public static final int iv_back_vb = 2131165317;
        public static final int iv_close = 2131165318;
        public static final int iv_content_vpp = 2131165319;
        public static final int iv_index_la = 2131165320;
        public static final int iv_photo_lpsi = 2131165321;
        public static final int iv_select_tip = 2131165322;
        public static final int layout = 2131165323;
        public static final int layout_album_ar = 2131165324;
        public static final int layout_left_la = 2131165325;
        public static final int layout_toolbar_ar = 2131165326;
        public static final int layout_top_app = 2131165327;
        public static final int lv_ablum_ar = 2131165335;
        public static final int pb_loading_vpp = 2131165351;
        public static final int pb_web_content_load_progress = 2131165352;
        public static final int rl_header = 2131165369;
        public static final int rl_load_error = 2131165370;
        public static final int rl_loading = 2131165371;
        public static final int rl_root_content_view = 2131165372;
        public static final int tv_album_ar = 2131165427;
        public static final int tv_camera_vc = 2131165429;
        public static final int tv_count_la = 2131165430;
        public static final int tv_line_apu = 2131165431;
        public static final int tv_line_ar = 2131165432;
        public static final int tv_load_error_tip = 2131165433;
        public static final int tv_name_la = 2131165434;
        public static final int tv_percent_app = 2131165435;
        public static final int tv_preview_ar = 2131165436;
        public static final int tv_select_tip = 2131165437;
        public static final int tv_title = 2131165438;
        public static final int tv_title_lh = 2131165439;
        public static final int tv_title_vb = 2131165440;
        public static final int view_top_bar = 2131165445;
        public static final int vp_base_app = 2131165446;
        public static final int wv_tsh = 2131165452;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_ts_photopreview = 2131361821;
        public static final int activity_ts_photoselector = 2131361822;
        public static final int activity_tsh = 2131361823;
        public static final int layout_ts_album = 2131361829;
        public static final int layout_ts_photoitem = 2131361830;
        public static final int view_ts_camera = 2131361853;
        public static final int view_ts_photopreview = 2131361854;

        private layout() {
        }
    }

    public static final class string {
        public static final int cancel_tips = 2131558642;
        public static final int common_back = 2131558645;
        public static final int ensure_photo_privacy = 2131558667;
        public static final int insert_sdcard = 2131558681;
        public static final int limit_select_by_count = 2131558683;
        public static final int load_failed = 2131558684;
        public static final int ok = 2131558687;
        public static final int photos = 2131558688;
        public static final int pic_preview = 2131558689;
        public static final int pic_select = 2131558690;
        public static final int pics = 2131558691;
        public static final int processing = 2131558692;
        public static final int recent_pictures = 2131558697;
        public static final int reload = 2131558698;
        public static final int request_permissions_dialog_cancel = 2131558699;
        public static final int request_permissions_dialog_message = 2131558700;
        public static final int request_permissions_dialog_ok = 2131558701;
        public static final int request_permissions_dialog_title = 2131558702;
        public static final int request_permissions_tip_dialog_know = 2131558703;
        public static final int request_permissions_tip_dialog_message = 2131558704;
        public static final int request_permissions_tip_dialog_title = 2131558705;
        public static final int setting = 2131558714;
        public static final int take_photo = 2131558734;

        private string() {
        }
    }

    public static final class dimen {
        public static final int albumitem_content_height = 2131034190;
        public static final int albumitem_height = 2131034191;
        public static final int albumitem_image_height = 2131034192;
        public static final int checkbox_height = 2131034198;
        public static final int collection_photo_toolbar_height = 2131034199;
        public static final int layout_title_content_heigh = 2131034216;
        public static final int layout_title_heigh = 2131034217;
        public static final int layout_title_mini_textsize = 2131034218;
        public static final int sticky_item_horizontalSpacing = 2131034234;
        public static final int sticky_item_verticalSpacing = 2131034235;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bg_album_border = 2131099734;
        public static final int bg_back_arrow_white_selector = 2131099735;
        public static final int bg_dark = 2131099736;
        public static final int bg_dark_selector = 2131099737;
        public static final int bg_dark_translucent = 2131099738;
        public static final int bg_grey_dark = 2131099739;
        public static final int bg_title = 2131099740;
        public static final int bg_title_normal = 2131099741;
        public static final int bg_title_pressed = 2131099742;
        public static final int btn_back_selector = 2131099743;
        public static final int btn_black_textcolor_selector = 2131099744;
        public static final int btn_camera_selector = 2131099745;
        public static final int btn_checkbox_selector = 2131099748;
        public static final int btn_green_selector_rectangle = 2131099751;
        public static final int ic_back_arrow_white_normal = 2131099777;
        public static final int ic_back_arrow_white_pressed = 2131099778;
        public static final int ic_camera_normal = 2131099779;
        public static final int ic_camera_pressed = 2131099780;
        public static final int ic_checkbox_normal = 2131099781;
        public static final int ic_checkbox_pressed = 2131099782;
        public static final int ic_choice_green = 2131099783;
        public static final int ic_loading_white = 2131099784;
        public static final int ic_picture_loadfailed = 2131099785;
        public static final int ic_picture_loading = 2131099786;
        public static final int ic_spinner_white = 2131099787;
        public static final int ic_title_btn_back = 2131099789;
        public static final int ic_tsh_loadfailed = 2131099790;
        public static final int ic_tsh_loading = 2131099791;
        public static final int icon_addpic_unfocused = 2131099792;
        public static final int photo_def_photo_picker_vc = 2131099818;
        public static final int photo_number_icon = 2131099819;
        public static final int tsh_back = 2131099822;
        public static final int tsh_btn_corner_bg = 2131099823;
        public static final int tsh_icon_back = 2131099824;
        public static final int tsh_icon_back_to_game = 2131099825;
        public static final int tsh_load_error = 2131099826;

        private drawable() {
        }
    }

    public static final class anim {
        public static final int activity_alpha_action_in = 2130771980;
        public static final int pb_default = 2130771993;
        public static final int translate_down = 2130771994;
        public static final int translate_down_current = 2130771995;
        public static final int translate_up = 2130771996;
        public static final int translate_up_current = 2130771997;

        private anim() {
        }
    }

    public static final class color {
        public static final int tsh_bt_blue = 2130968682;
        public static final int tsh_error_tip_gray = 2130968683;

        private color() {
        }
    }

    public static final class style {
        public static final int CustomCheckboxTheme = 2131624105;
        public static final int TSHBase = 2131624138;

        private style() {
        }
    }
}
