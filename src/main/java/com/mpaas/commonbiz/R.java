package com.mpaas.commonbiz;

/**
 * @ClassName: R
 * @Description: 重定向资源文件
 */
public final class R {

    public static final class layout {
        public static final int activity_chooselocation = com.alipay.mobile.base.commonbiz.R.layout.activity_chooselocation;
        public static final int activity_h5map = com.alipay.mobile.base.commonbiz.R.layout.activity_h5map;
        public static final int item_footer = com.alipay.mobile.base.commonbiz.R.layout.item_footer;
        public static final int view_info_window = com.alipay.mobile.base.commonbiz.R.layout.view_info_window;
        public static final int item_city = com.alipay.mobile.base.commonbiz.R.layout.item_city;
        public static final int activity_city_select = com.alipay.mobile.base.commonbiz.R.layout.activity_city_select;
        public static final int item_hot_city = com.alipay.mobile.base.commonbiz.R.layout.item_hot_city;
        public static final int item_hotcities = com.alipay.mobile.base.commonbiz.R.layout.item_hotcities;
        public static final int item_poi = com.alipay.mobile.base.commonbiz.R.layout.item_poi;
        public static final int item_section = com.alipay.mobile.base.commonbiz.R.layout.item_section;
    }

    public static final class id {
        public static final int container = com.alipay.mobile.base.commonbiz.R.id.container;
        public static final int map_container = com.alipay.mobile.base.commonbiz.R.id.map_container;
        public static final int title_bar = com.alipay.mobile.base.commonbiz.R.id.title_bar;
        public static final int list = com.alipay.mobile.base.commonbiz.R.id.list;
        public static final int pois = com.alipay.mobile.base.commonbiz.R.id.pois;
        public static final int gridLayout = com.alipay.mobile.base.commonbiz.R.id.gridLayout;
        public static final int title = com.alipay.mobile.base.commonbiz.R.id.title;
        public static final int snippet = com.alipay.mobile.base.commonbiz.R.id.snippet;
        public static final int badge = com.alipay.mobile.base.commonbiz.R.id.badge;
        public static final int text = com.alipay.mobile.base.commonbiz.R.id.text;
        public static final int city = com.alipay.mobile.base.commonbiz.R.id.city;
        public static final int blade = com.alipay.mobile.base.commonbiz.R.id.blade;
    }

    public static final class drawable {
        public static final int default_commonbiz_loading_icon = com.alipay.mobile.base.commonbiz.R.drawable.default_commonbiz_loading_icon;
        public static final int icon_goto = com.alipay.mobile.base.commonbiz.R.drawable.icon_goto;
        public static final int location = com.alipay.mobile.base.commonbiz.R.drawable.location;
        public static final int custom_info_bubble = com.alipay.mobile.base.commonbiz.R.drawable.custom_info_bubble;
        public static final int marker = com.alipay.mobile.base.commonbiz.R.drawable.marker;
        public static final int item_bg = com.alipay.mobile.base.commonbiz.R.drawable.item_bg;
        public static final int item_highlight_bg = com.alipay.mobile.base.commonbiz.R.drawable.item_highlight_bg;
        public static final int item_hot_city_bg_highlight = com.alipay.mobile.base.commonbiz.R.drawable.item_hot_city_bg_highlight;
        public static final int item_hot_city_bg_normal = com.alipay.mobile.base.commonbiz.R.drawable.item_hot_city_bg_normal;
        public static final int item_normal_bg = com.alipay.mobile.base.commonbiz.R.drawable.item_normal_bg;
        public static final int item_hot_city_bg = com.alipay.mobile.base.commonbiz.R.drawable.item_hot_city_bg;
    }

    public static final class dimen {
        public static final int default_left_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_left_margin;

        public final static int icon_height = com.alipay.mobile.base.commonbiz.R.dimen.icon_height ; // 桌面图标高度
        public final static int icon_width = com.alipay.mobile.base.commonbiz.R.dimen.icon_width ; //桌面图标宽度

        public final static int h5_loading_dot_margin = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_margin ; //H5加载 小点间距
        public final static int h5_loading_dot_margin_center = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_margin_center ; //H5加载 小点间距，中间的点

        public final static int h5_loading_dot_margin_top = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_margin_top ; //H5加载 圆点距离标题栏的距离
        public final static int h5_loading_dot_margin_top_new = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_margin_top_new ; //H5加载 圆点距离标题栏的距离

        public final static int h5_loading_dot_size = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_dot_size ; //H5加载 圆点大小
        public final static int h5_loading_icon_margin_top = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_icon_margin_top ; //H5加载 图标距离标题栏的距离
        public final static int h5_loading_icon_size = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_icon_size ; //H5加载 图标大小
        public final static int h5_loading_title_width = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_width ; //H5加载 文字宽度
        public final static int h5_loading_title_height = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_height ; //H5加载 文字高度
        public final static int h5_loading_title_margin_top = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_margin_top ; //H5加载 标题文字顶部的距离
        public final static int h5_loading_title_margin_top_new = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_margin_top_new ; //H5加载 标题文字顶部的距离
        public final static int h5_loading_titlebar_height = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_titlebar_height ;
        public final static int h5_loading_title_margin_left = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_title_margin_left ;
        public final static int h5_loading_divider_width = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_divider_width ; //H5加载的头部横线宽度
        public final static int h5_loading_divider_height = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_divider_height ; //H5加载的头部横线高度
        public final static int h5_loading_bottom_tip_height = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_bottom_tip_height ; //H5加载，底部文字高度

        public final static int h5_loading_bottom_tip_margin_bottom = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_bottom_tip_margin_bottom ; //H5加载，底部文字距离底部距离

        public final static int h5_loading_bottom_tip_width = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_bottom_tip_width ;//H5加载，底部文字宽度

        public final static int h5_loading_back_button_width = com.alipay.mobile.base.commonbiz.R.dimen.h5_loading_back_button_width ;//H5加载，返回按钮的宽度
        public final static int lifepay_letters_item_fontsize = com.alipay.mobile.base.commonbiz.R.dimen.lifepay_letters_item_fontsize ;
        public final static int lifepay_letters_item_little_fontsize = com.alipay.mobile.base.commonbiz.R.dimen.lifepay_letters_item_little_fontsize ;
        public final static int titlemenu_margin_right = com.alipay.mobile.base.commonbiz.R.dimen.titlemenu_margin_right ;

        public final static int BL_LARGE = com.alipay.mobile.base.commonbiz.R.dimen.BL_LARGE ;
        public final static int BL_SMALL = com.alipay.mobile.base.commonbiz.R.dimen.BL_SMALL ;
        public final static int default_left_margin15px = com.alipay.mobile.base.commonbiz.R.dimen.default_left_margin15px ;
        public final static int default_left_margin20px = com.alipay.mobile.base.commonbiz.R.dimen.default_left_margin20px ;
        public final static int default_left_margin30px = com.alipay.mobile.base.commonbiz.R.dimen.default_left_margin30px ;
        public final static int default_right_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_right_margin ;
        public final static int default_right_margin15px = com.alipay.mobile.base.commonbiz.R.dimen.default_right_margin15px ;
        public final static int default_row_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_row_margin ;
        public final static int default_sub_row_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_sub_row_margin ;
        public final static int default_top_margin = com.alipay.mobile.base.commonbiz.R.dimen.default_top_margin ;
        public final static int expression_min_width = com.alipay.mobile.base.commonbiz.R.dimen.expression_min_width ;
        public final static int home_title_search_btn_height = com.alipay.mobile.base.commonbiz.R.dimen.home_title_search_btn_height ;
    }

    public static final class color {
        public static final int search_text_color_dark = com.alipay.mobile.base.commonbiz.R.color.search_text_color_dark;
        public static final int text_light_gray = com.alipay.mobile.base.commonbiz.R.color.text_light_gray;
        public static final int h5_web_loading_default_bg = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_default_bg;
        public static final int h5_web_loading_dot_dark = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_dot_dark;
        public static final int h5_web_loading_dot_light = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_dot_light;
        public static final int h5_web_loading_dot_dark_new = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_dot_dark_new;
        public static final int h5_web_loading_dot_light_new = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_dot_light_new;
        public static final int h5_web_loading_text = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_text;
        public static final int h5_web_loading_bottom_tip_text = com.alipay.mobile.base.commonbiz.R.color.h5_web_loading_bottom_tip_text;
        public static final int list_line_color = com.alipay.mobile.base.commonbiz.R.color.list_line_color ;
        public static final int white = com.alipay.mobile.base.commonbiz.R.color.white;
        public static final int poi_title = com.alipay.mobile.base.commonbiz.R.color.poi_title ;
        public static final int poi_snippet = com.alipay.mobile.base.commonbiz.R.color.poi_snippet ;
        public static final int citylist_item_default_color = com.alipay.mobile.base.commonbiz.R.color.citylist_item_default_color ;
        public static final int citylist_item_click_color = com.alipay.mobile.base.commonbiz.R.color.citylist_item_click_color ;
        public static final int launcher_title_bar_bg = com.alipay.mobile.base.commonbiz.R.color.launcher_title_bar_bg ;
        public static final int emotion_btn_gray = com.alipay.mobile.base.commonbiz.R.color.emotion_btn_gray ;
        public static final int emotion_btn_white = com.alipay.mobile.base.commonbiz.R.color.emotion_btn_white ;
        public static final int colorEnableFalse = com.alipay.mobile.base.commonbiz.R.color.colorEnableFalse ;
        public static final int tf_default_item_color = com.alipay.mobile.base.commonbiz.R.color.tf_default_item_color ;
        public static final int tf_default_click_color = com.alipay.mobile.base.commonbiz.R.color.tf_default_click_color ;
        public static final int TextColorBlack = com.alipay.mobile.base.commonbiz.R.color.TextColorBlack ;
        public static final int permission_dialog_color = com.alipay.mobile.base.commonbiz.R.color.permission_dialog_color ;
    }

    public static final class string {
        public static final int hot = com.alipay.mobile.base.commonbiz.R.string.hot;
        public static final int current = com.alipay.mobile.base.commonbiz.R.string.current;
        public static final int baidu_map = com.alipay.mobile.base.commonbiz.R.string.baidu_map;
        public static final int amap = com.alipay.mobile.base.commonbiz.R.string.amap;
        public static final int location_failure = com.alipay.mobile.base.commonbiz.R.string.location_failure;

        public final static int webar_permission_camera_deny = com.alipay.mobile.base.commonbiz.R.string.webar_permission_camera_deny ;
        public final static int webar_permission_camera_allow = com.alipay.mobile.base.commonbiz.R.string.webar_permission_camera_allow ;
        public final static int webar_permission_camera_title = com.alipay.mobile.base.commonbiz.R.string.webar_permission_camera_title ;
        public final static int webar_permission_camera_content = com.alipay.mobile.base.commonbiz.R.string.webar_permission_camera_content ;

        public final static int city_select = com.alipay.mobile.base.commonbiz.R.string.city_select ;
        public final static int current_city = com.alipay.mobile.base.commonbiz.R.string.current_city ;
        public final static int hot_city = com.alipay.mobile.base.commonbiz.R.string.hot_city ;
        public final static int get_location_auth_failed = com.alipay.mobile.base.commonbiz.R.string.get_location_auth_failed ;
        public final static int get_location_net_failed = com.alipay.mobile.base.commonbiz.R.string.get_location_net_failed ;
        public final static int get_location_failed = com.alipay.mobile.base.commonbiz.R.string.get_location_failed ;

        public static final int notagreeuseloc = com.alipay.mobile.base.commonbiz.R.string.notagreeuseloc ;
        public static final int location_perm_required = com.alipay.mobile.base.commonbiz.R.string.location_perm_required ;
        public static final int baidu_map_not_installed = com.alipay.mobile.base.commonbiz.R.string.baidu_map_not_installed ;
        public static final int locate_failed = com.alipay.mobile.base.commonbiz.R.string.locate_failed ;
        public static final int locate_failed_gps = com.alipay.mobile.base.commonbiz.R.string.locate_failed_gps ;
        public static final int locate_failed_auth = com.alipay.mobile.base.commonbiz.R.string.locate_failed_auth ;
        public static final int locate_timeout = com.alipay.mobile.base.commonbiz.R.string.locate_timeout ;
        public static final int locate_net_error = com.alipay.mobile.base.commonbiz.R.string.locate_net_error ;
        public static final int locate_in_progress = com.alipay.mobile.base.commonbiz.R.string.locate_in_progress ;
    }
}
