package com.alipay.mobile.beehive;

/**
 * Stands in for the R class of the mPaaS module com.alipay.mobile.beehive, whose resources are not in this
 * build: only the ids that the forwarders (com.alipay.mobile.beehive.imagebase.R) read.
 */
public final class R {
    public static final class anim {
        public static int down, up;
    }
    public static final class attr {
        public static int centered, fillColor, gif, gifMoviewViewStyle, pageColor, paused, radius,
                snap, space_code, strokeColor, strokeWidth, vpiCirclePageIndicatorStyle,
                vpiIconPageIndicatorStyle, vpiLinePageIndicatorStyle, vpiTabPageIndicatorStyle,
                vpiTitlePageIndicatorStyle, vpiUnderlinePageIndicatorStyle;
    }
    public static final class color {
        public static int background_tab_pressed, black, colorUnSelected, filter_blue,
                indicate_color, line_color, linecolor, orange_default, popup_grid_item_text_color,
                pressed_filter, reset_normal, reset_press, wheelview_linecolor,
                wheelview_textcolor_focus, wheelview_textcolor_normal, white;
    }
    public static final class dimen {
        public static int emotion_default_height, emotion_default_height_max,
                emotion_default_height_min, filer_12, filter_30, filter_border;
    }
    public static final class drawable {
        public static int popup_grid_item_color, popup_list_cate_item_bg,
                popup_list_cate_item_bg_selected;
    }
    public static final class id {
        public static int bee_item_text, container, filter_grid, listview, segment, title_bar;
    }
    public static final class layout {
        public static int activity_multilevel_select, popup_filter_grid_layout, popup_grid_item,
                popup_seperator_line, rpc_full_page_notice_view;
    }
    public static final class string {
        public static int app_name, back, cancel, confirm, default_follow_action_desc,
                h5_save_video_failed, h5_save_video_loading, h5_save_video_to,
                h5_save_video_to_phone, h5p_record_video, h5p_select_photo_from_album,
                h5p_select_video_from_album, h5p_take_picture, loading, not_optional,
                select_photo_edit_finish, select_photo_maxsmag, send, str_error_file_io,
                str_invalid_file_type, str_invalid_save_folder, str_invalid_source_data, take_photo,
                today;
    }
    public static final class styleable {
        public static int CirclePageIndicator_android_background,
                CirclePageIndicator_android_orientation, CirclePageIndicator_centered,
                CirclePageIndicator_fillColor, CirclePageIndicator_pageColor,
                CirclePageIndicator_radius, CirclePageIndicator_snap,
                CirclePageIndicator_strokeColor, CirclePageIndicator_strokeWidth,
                CustomTheme_gifMoviewViewStyle, GifMoviewView_gif, GifMoviewView_paused,
                ViewPagerIndicator_vpiCirclePageIndicatorStyle,
                ViewPagerIndicator_vpiIconPageIndicatorStyle,
                ViewPagerIndicator_vpiLinePageIndicatorStyle,
                ViewPagerIndicator_vpiTabPageIndicatorStyle,
                ViewPagerIndicator_vpiTitlePageIndicatorStyle,
                ViewPagerIndicator_vpiUnderlinePageIndicatorStyle, ad_space_code;
        public static int[] CirclePageIndicator, CustomTheme, GifMoviewView, ViewPagerIndicator, ad;
    }
}
