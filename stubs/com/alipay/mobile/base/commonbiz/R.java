package com.alipay.mobile.base.commonbiz;

/**
 * Stands in for the R class of the mPaaS module com.alipay.mobile.base.commonbiz, whose resources are not in
 * this build: only the ids that the forwarders (com.alipay.mobile.base.commonbiz.api.R,
 * com.alipay.mpaasadapter.ui.R, com.mpaas.commonbiz.R) read.
 */
public final class R {
    public static final class color {
        public static int TextColorBlack, citylist_item_click_color, citylist_item_default_color,
                colorEnableFalse, emotion_btn_gray, emotion_btn_white,
                h5_web_loading_bottom_tip_text, h5_web_loading_default_bg, h5_web_loading_dot_dark,
                h5_web_loading_dot_dark_new, h5_web_loading_dot_light, h5_web_loading_dot_light_new,
                h5_web_loading_text, launcher_title_bar_bg, list_line_color,
                permission_dialog_color, poi_snippet, poi_title, search_text_color_dark,
                text_light_gray, tf_default_click_color, tf_default_item_color, white;
    }
    public static final class dimen {
        public static int BL_LARGE, BL_SMALL, default_left_margin, default_left_margin15px,
                default_left_margin20px, default_left_margin30px, default_right_margin,
                default_right_margin15px, default_row_margin, default_sub_row_margin,
                default_top_margin, expression_min_width, h5_loading_back_button_width,
                h5_loading_bottom_tip_height, h5_loading_bottom_tip_margin_bottom,
                h5_loading_bottom_tip_width, h5_loading_divider_height, h5_loading_divider_width,
                h5_loading_dot_margin, h5_loading_dot_margin_center, h5_loading_dot_margin_top,
                h5_loading_dot_margin_top_new, h5_loading_dot_size, h5_loading_icon_margin_top,
                h5_loading_icon_size, h5_loading_title_height, h5_loading_title_margin_left,
                h5_loading_title_margin_top, h5_loading_title_margin_top_new,
                h5_loading_title_width, h5_loading_titlebar_height, home_title_search_btn_height,
                icon_height, icon_width, lifepay_letters_item_fontsize,
                lifepay_letters_item_little_fontsize, titlemenu_margin_right;
    }
    public static final class drawable {
        public static int custom_info_bubble, default_commonbiz_loading_icon, icon_goto, item_bg,
                item_highlight_bg, item_hot_city_bg, item_hot_city_bg_highlight,
                item_hot_city_bg_normal, item_normal_bg, location, marker;
    }
    public static final class id {
        public static int badge, blade, city, container, gridLayout, list, map_container, pois,
                snippet, text, title, title_bar;
    }
    public static final class layout {
        public static int activity_chooselocation, activity_city_select, activity_h5map, item_city,
                item_footer, item_hot_city, item_hotcities, item_poi, item_section,
                view_info_window;
    }
    public static final class string {
        public static int amap, baidu_map, baidu_map_not_installed, city_select, current,
                current_city, get_location_auth_failed, get_location_failed,
                get_location_net_failed, hot, hot_city, locate_failed, locate_failed_auth,
                locate_failed_gps, locate_in_progress, locate_net_error, locate_timeout,
                location_failure, location_perm_required, notagreeuseloc,
                webar_permission_camera_allow, webar_permission_camera_content,
                webar_permission_camera_deny, webar_permission_camera_title;
    }
}
