package com.raltalia.common;

public final class R {

    public static final class anim {
        public static final int more_progress = 2130968577;
        public static final int refresh_progress = 2130968580;
    }

    public static final class array {
        public static final int week = 2131165184;
    }

    public static final class color {
        public static final int bg_home_spacing_line = 2131230730;
        public static final int black = 2131230724;
        public static final int blue = 2131230727;
        public static final int color_333 = 2131230731;
        public static final int dark_yellow = 2131230720;
        public static final int gray = 2131230722;
        public static final int green = 2131230725;
        public static final int light_blue = 2131230728;
        public static final int light_gray = 2131230723;
        public static final int light_red = 2131230729;
        public static final int navitationg_tv_bg = 2131230798;
        public static final int white = 2131230726;
        public static final int yellow = 2131230721;
    }

    public static final class dimen {
        public static final int about_page_below_logo_gap = 2131296277;
        public static final int comment_bubble_max_width = 2131296263;
        public static final int comment_bubble_min_width = 2131296264;
        public static final int detail_comment_list_last_padding_bottom = 2131296262;
        public static final int detail_comment_username_has_reply_max_width = 2131296268;
        public static final int detail_comment_username_no_reply_max_width = 2131296269;
        public static final int detail_feed_cover_min_height = 2131296267;
        public static final int detail_feed_sound_stip_max_width = 2131296266;
        public static final int detail_feed_sound_stip_min_width = 2131296265;
        public static final int feed_item_btn_height = 2131296273;
        public static final int feed_item_btn_width = 2131296272;
        public static final int feed_item_cover_height = 2131296271;
        public static final int feed_item_cover_width = 2131296270;
        public static final int msg_count_hint_size = 2131296282;
        public static final int nickname_edittext_size = 2131296258;
        public static final int nickname_text_size = 2131296257;
        public static final int notify_empty_size = 2131296276;
        public static final int notify_msg = 2131296274;
        public static final int notify_time = 2131296275;
        public static final int publisher_privacy_tips = 2131296261;
        public static final int refresh_listview_header_loading_height = 2131296259;
        public static final int refresh_listview_header_max_height = 2131296260;
        public static final int tips_text_size = 2131296256;
        public static final int widget_activity_edit_description_height = 2131296281;
        public static final int widget_activity_height = 2131296278;
        public static final int widget_activity_layout_description_height = 2131296280;
        public static final int widget_activity_margin_top = 2131296279;
    }

    public static final class drawable {
        public static final int app_icon_loading = 2130837508;
        public static final int down_icon = 2130837618;
        public static final int float_bg = 2130837624;
        public static final int ic_action_search = 2130837627;
        public static final int ic_launcher = 2130837628;
        public static final int progress_loading = 2130837678;
        public static final int refresh_bg = 2130837683;
        public static final int refresh_icon = 2130837684;
        public static final int repeat_f_top_bg = 2130837688;
        public static final int sad_icon = 2130837691;
        public static final int up_arrow = 2130837742;
    }

    public static final class id {
        public static final int btn_navigation_back = 2131492950;
        public static final int fl_activity_content = 2131492949;
        public static final int fl_activity_navigation_bar = 2131492948;
        public static final int gridView = 2131493123;
        public static final int imageview = 2131493122;
        public static final int iv_model_fragment_empty_icon = 2131492957;
        public static final int loading_container = 2131492959;
        public static final int lv_pull_refresh = 2131492879;
        public static final int navigation_bar_center_image = 2131493414;
        public static final int navigation_bar_center_image_left = 2131493411;
        public static final int navigation_bar_center_layout = 2131493410;
        public static final int navigation_bar_center_sub_title = 2131493413;
        public static final int navigation_bar_center_title = 2131493412;
        public static final int navigation_bar_left_img = 2131493404;
        public static final int navigation_bar_left_img2 = 2131493405;
        public static final int navigation_bar_left_layout = 2131493403;
        public static final int navigation_bar_left_text = 2131493406;
        public static final int navigation_bar_right_img = 2131493409;
        public static final int navigation_bar_right_layout = 2131493407;
        public static final int navigation_bar_right_text = 2131493408;
        public static final int refresh_listview_footer_content = 2131493247;
        public static final int refresh_listview_footer_hint_textview = 2131493248;
        public static final int refresh_listview_footer_loading_pb = 2131493249;
        public static final int refresh_listview_header_hint_tv = 2131493253;
        public static final int refresh_listview_header_loading_pb = 2131493252;
        public static final int refresh_listview_header_loading_rl = 2131493250;
        public static final int refresh_listview_header_refresh_arrow_iv = 2131493251;
        public static final int rl_page_root = 2131492947;
        public static final int toast_tips = 2131493418;
        public static final int tv_model_fragment_empty_title = 2131492958;
        public static final int tv_navigation_title = 2131492939;
    }

    public static final class layout {
        public static final int base_listview_fragment = 2130903042;
        public static final int common_base_activity = 2130903070;
        public static final int common_navigation_bar = 2130903071;
        public static final int default_empty_view = 2130903073;
        public static final int default_error_view = 2130903074;
        public static final int default_loading_view = 2130903075;
        public static final int dialog_progress = 2130903076;
        public static final int main = 2130903105;
        public static final int refresh_listview_footer = 2130903126;
        public static final int refresh_listview_header = 2130903127;
        public static final int snavigation_bar = 2130903152;
        public static final int toast_view = 2130903158;
    }

    public static final class string {
        public static final int api_version_name = 2131361792;
        public static final int app_name = 2131361793;
        public static final int appids_error = 2131361824;
        public static final int appids_params_error = 2131361825;
        public static final int authcode_invalid_ct = 2131361801;
        public static final int authcode_invalid_notfound = 2131361802;
        public static final int authcode_make_error = 2131361799;
        public static final int authcode_valid_error = 2131361800;
        public static final int badrequest_error = 2131361794;
        public static final int badrequest_notfound = 2131361795;
        public static final int deviceset_internal_error = 2131361823;
        public static final int format_a_hour = 2131361827;
        public static final int format_half_hour = 2131361828;
        public static final int format_time_just = 2131361826;
        public static final int format_today = 2131361829;
        public static final int format_yesterday = 2131361830;
        public static final int internal_error = 2131361796;
        public static final int navigation_bar_left_text = 2131361837;
        public static final int order_cancel_invalid = 2131361806;
        public static final int order_confirm_invalid = 2131361807;
        public static final int order_customer_invalid = 2131361812;
        public static final int order_make_checkindate_error = 2131361816;
        public static final int order_make_date_error = 2131361814;
        public static final int order_make_rnum = 2131361813;
        public static final int order_make_roommodel_error = 2131361817;
        public static final int order_make_roommodel_offline = 2131361818;
        public static final int order_make_totalprice_error = 2131361815;
        public static final int order_paoff_invalid = 2131361810;
        public static final int order_refund_invalid_ct = 2131361808;
        public static final int order_refund_invalid_st = 2131361809;
        public static final int order_refunded_invalid = 2131361811;
        public static final int refresh_listview_footer_hint_loading = 2131361835;
        public static final int refresh_listview_footer_hint_normal = 2131361834;
        public static final int refresh_listview_header_hint_loading = 2131361833;
        public static final int refresh_listview_header_hint_normal = 2131361831;
        public static final int refresh_listview_header_hint_ready = 2131361832;
        public static final int refresh_listview_the_end = 2131361836;
        public static final int send_sms_error = 2131361805;
        public static final int thirdman_un_banding = 2131361804;
        public static final int ticket_bad_error = 2131361798;
        public static final int ticket_make_error = 2131361797;
        public static final int tradeno_ct_invalid = 2131361820;
        public static final int tradeno_landeerror_invalid = 2131361821;
        public static final int tradeno_refunded_invalid = 2131361822;
        public static final int tradeno_used_invalid = 2131361819;
        public static final int user_make_error = 2131361803;
    }

    public static final class style {
        public static final int AppTheme = 2131427328;
        public static final int TransparentDialog = 2131427329;
        public static final int textShadowStyle = 2131427330;
    }
}
