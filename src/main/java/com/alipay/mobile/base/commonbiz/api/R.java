package com.alipay.mobile.base.commonbiz.api;

public final class R {
	public final static class drawable {
		public final static int custom_info_bubble = com.alipay.mobile.base.commonbiz.R.drawable.custom_info_bubble;
		public final static int default_commonbiz_loading_icon = com.alipay.mobile.base.commonbiz.R.drawable.default_commonbiz_loading_icon;
		public final static int icon_goto = com.alipay.mobile.base.commonbiz.R.drawable.icon_goto;
		public final static int item_bg = com.alipay.mobile.base.commonbiz.R.drawable.item_bg;
		public final static int item_highlight_bg = com.alipay.mobile.base.commonbiz.R.drawable.item_highlight_bg;
		public final static int item_hot_city_bg = com.alipay.mobile.base.commonbiz.R.drawable.item_hot_city_bg;
		public final static int item_hot_city_bg_highlight = com.alipay.mobile.base.commonbiz.R.drawable.item_hot_city_bg_highlight;
		public final static int item_hot_city_bg_normal = com.alipay.mobile.base.commonbiz.R.drawable.item_hot_city_bg_normal;
		public final static int item_normal_bg = com.alipay.mobile.base.commonbiz.R.drawable.item_normal_bg;
		public final static int location = com.alipay.mobile.base.commonbiz.R.drawable.location;
		public final static int marker = com.alipay.mobile.base.commonbiz.R.drawable.marker;
	}

	public final static class string {
		public final static int amap = com.alipay.mobile.base.commonbiz.R.string.amap;
		public final static int baidu_map = com.alipay.mobile.base.commonbiz.R.string.baidu_map;
		public final static int baidu_map_not_installed = com.alipay.mobile.base.commonbiz.R.string.baidu_map_not_installed;
		public final static int city_select = com.alipay.mobile.base.commonbiz.R.string.city_select;
		public final static int current = com.alipay.mobile.base.commonbiz.R.string.current;
		public final static int current_city = com.alipay.mobile.base.commonbiz.R.string.current_city;
		public final static int get_location_auth_failed = com.alipay.mobile.base.commonbiz.R.string.get_location_auth_failed;
		public final static int get_location_failed = com.alipay.mobile.base.commonbiz.R.string.get_location_failed;
		public final static int get_location_net_failed = com.alipay.mobile.base.commonbiz.R.string.get_location_net_failed;
		public final static int hot = com.alipay.mobile.base.commonbiz.R.string.hot;
		public final static int hot_city = com.alipay.mobile.base.commonbiz.R.string.hot_city;
		public final static int locate_failed = com.alipay.mobile.base.commonbiz.R.string.locate_failed;
		public final static int locate_failed_auth = com.alipay.mobile.base.commonbiz.R.string.locate_failed_auth;
		public final static int locate_failed_gps = com.alipay.mobile.base.commonbiz.R.string.locate_failed_gps;
		public final static int locate_in_progress = com.alipay.mobile.base.commonbiz.R.string.locate_in_progress;
		public final static int locate_net_error = com.alipay.mobile.base.commonbiz.R.string.locate_net_error;
		public final static int locate_timeout = com.alipay.mobile.base.commonbiz.R.string.locate_timeout;
		public final static int location_failure = com.alipay.mobile.base.commonbiz.R.string.location_failure;
		public final static int location_perm_required = com.alipay.mobile.base.commonbiz.R.string.location_perm_required;
		public final static int notagreeuseloc = com.alipay.mobile.base.commonbiz.R.string.notagreeuseloc;
		public final static int webar_permission_camera_allow = com.alipay.mobile.base.commonbiz.R.string.webar_permission_camera_allow;
		public final static int webar_permission_camera_content = com.alipay.mobile.base.commonbiz.R.string.webar_permission_camera_content;
		public final static int webar_permission_camera_deny = com.alipay.mobile.base.commonbiz.R.string.webar_permission_camera_deny;
		public final static int webar_permission_camera_title = com.alipay.mobile.base.commonbiz.R.string.webar_permission_camera_title;
	}

	public final static class id {
		public final static int badge = com.alipay.mobile.base.commonbiz.R.id.badge;
		public final static int blade = com.alipay.mobile.base.commonbiz.R.id.blade;
		public final static int city = com.alipay.mobile.base.commonbiz.R.id.city;
		public final static int container = com.alipay.mobile.base.commonbiz.R.id.container;
		public final static int gridLayout = com.alipay.mobile.base.commonbiz.R.id.gridLayout;
		public final static int list = com.alipay.mobile.base.commonbiz.R.id.list;
		public final static int map_container = com.alipay.mobile.base.commonbiz.R.id.map_container;
		public final static int pois = com.alipay.mobile.base.commonbiz.R.id.pois;
		public final static int snippet = com.alipay.mobile.base.commonbiz.R.id.snippet;
		public final static int text = com.alipay.mobile.base.commonbiz.R.id.text;
		public final static int title = com.alipay.mobile.base.commonbiz.R.id.title;
		public final static int title_bar = com.alipay.mobile.base.commonbiz.R.id.title_bar;
	}

	public final static class layout {
		public final static int activity_chooselocation = com.alipay.mobile.base.commonbiz.R.layout.activity_chooselocation;
		public final static int activity_city_select = com.alipay.mobile.base.commonbiz.R.layout.activity_city_select;
		public final static int activity_h5map = com.alipay.mobile.base.commonbiz.R.layout.activity_h5map;
		public final static int item_city = com.alipay.mobile.base.commonbiz.R.layout.item_city;
		public final static int item_footer = com.alipay.mobile.base.commonbiz.R.layout.item_footer;
		public final static int item_hot_city = com.alipay.mobile.base.commonbiz.R.layout.item_hot_city;
		public final static int item_hotcities = com.alipay.mobile.base.commonbiz.R.layout.item_hotcities;
		public final static int item_poi = com.alipay.mobile.base.commonbiz.R.layout.item_poi;
		public final static int item_section = com.alipay.mobile.base.commonbiz.R.layout.item_section;
		public final static int view_info_window = com.alipay.mobile.base.commonbiz.R.layout.view_info_window;
	}

	public final static class dimen {
		public final static int BL_LARGE = com.alipay.mobile.base.commonbiz.R.dimen.BL_LARGE;
		public final static int BL_SMALL = com.alipay.mobile.base.commonbiz.R.dimen.BL_SMALL;
		public final static int default_left_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_left_margin;
		public final static int default_left_margin15px = com.alipay.mobile.base.commonbiz.R.dimen.default_left_margin15px;
		public final static int default_left_margin20px = com.alipay.mobile.base.commonbiz.R.dimen.default_left_margin20px;
		public final static int default_left_margin30px = com.alipay.mobile.base.commonbiz.R.dimen.default_left_margin30px;
		public final static int default_right_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_right_margin;
		public final static int default_right_margin15px = com.alipay.mobile.base.commonbiz.R.dimen.default_right_margin15px;
		public final static int default_row_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_row_margin;
		public final static int default_sub_row_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_sub_row_margin;
		public final static int default_top_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_top_margin;
		public final static int expression_min_width = com.alipay.mobile.base.commonbiz.R.dimen.expression_min_width;
		public final static int h5_loading_back_button_width = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_back_button_width;
		public final static int h5_loading_bottom_tip_height = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_bottom_tip_height;
		public final static int h5_loading_bottom_tip_margin_bottom = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_bottom_tip_margin_bottom;
		public final static int h5_loading_bottom_tip_width = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_bottom_tip_width;
		public final static int h5_loading_divider_height = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_divider_height;
		public final static int h5_loading_divider_width = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_divider_width;
		public final static int h5_loading_dot_margin = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_margin;
		public final static int h5_loading_dot_margin_center = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_margin_center;
		public final static int h5_loading_dot_margin_top = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_margin_top;
		public final static int h5_loading_dot_margin_top_new = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_margin_top_new;
		public final static int h5_loading_dot_size = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_size;
		public final static int h5_loading_icon_margin_top = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_icon_margin_top;
		public final static int h5_loading_icon_size = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_icon_size;
		public final static int h5_loading_title_height = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_height;
		public final static int h5_loading_title_margin_left = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_margin_left;
		public final static int h5_loading_title_margin_top = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_margin_top;
		public final static int h5_loading_title_margin_top_new = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_margin_top_new;
		public final static int h5_loading_title_width = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_width;
		public final static int h5_loading_titlebar_height = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_titlebar_height;
		public final static int home_title_search_btn_height = com.alipay.mobile.base.commonbiz.R.dimen.home_title_search_btn_height;
		public final static int icon_height = com.alipay.mobile.base.commonbiz.R.dimen.icon_height;
		public final static int icon_width = com.alipay.mobile.base.commonbiz.R.dimen.icon_width;
		public final static int lifepay_letters_item_fontsize = com.alipay.mobile.base.commonbiz.R.dimen.lifepay_letters_item_fontsize;
		public final static int lifepay_letters_item_little_fontsize = com.alipay.mobile.base.commonbiz.R.dimen.lifepay_letters_item_little_fontsize;
		public final static int titlemenu_margin_right = com.alipay.mobile.base.commonbiz.R.dimen.titlemenu_margin_right;
	}

	public final static class color {
		public final static int TextColorBlack = com.alipay.mobile.base.commonbiz.R.color.TextColorBlack;
		public final static int citylist_item_click_color = com.alipay.mobile.base.commonbiz.R.color.citylist_item_click_color;
		public final static int citylist_item_default_color = com.alipay.mobile.base.commonbiz.R.color.citylist_item_default_color;
		public final static int colorEnableFalse = com.alipay.mobile.base.commonbiz.R.color.colorEnableFalse;
		public final static int emotion_btn_gray = com.alipay.mobile.base.commonbiz.R.color.emotion_btn_gray;
		public final static int emotion_btn_white = com.alipay.mobile.base.commonbiz.R.color.emotion_btn_white;
		public final static int h5_web_loading_bottom_tip_text = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_bottom_tip_text;
		public final static int h5_web_loading_default_bg = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_default_bg;
		public final static int h5_web_loading_dot_dark = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_dot_dark;
		public final static int h5_web_loading_dot_dark_new = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_dot_dark_new;
		public final static int h5_web_loading_dot_light = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_dot_light;
		public final static int h5_web_loading_dot_light_new = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_dot_light_new;
		public final static int h5_web_loading_text = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_text;
		public final static int launcher_title_bar_bg = com.alipay.mobile.base.commonbiz.R.color.launcher_title_bar_bg;
		public final static int list_line_color = com.alipay.mobile.base.commonbiz.R.color.list_line_color;
		public final static int permission_dialog_color = com.alipay.mobile.base.commonbiz.R.color.permission_dialog_color;
		public final static int poi_snippet = com.alipay.mobile.base.commonbiz.R.color.poi_snippet;
		public final static int poi_title = com.alipay.mobile.base.commonbiz.R.color.poi_title;
		public final static int search_text_color_dark = com.alipay.mobile.base.commonbiz.R.color.search_text_color_dark;
		public final static int text_light_gray = com.alipay.mobile.base.commonbiz.R.color.text_light_gray;
		public final static int tf_default_click_color = com.alipay.mobile.base.commonbiz.R.color.tf_default_click_color;
		public final static int tf_default_item_color = com.alipay.mobile.base.commonbiz.R.color.tf_default_item_color;
		public final static int white = com.alipay.mobile.base.commonbiz.R.color.white;
	}

}
