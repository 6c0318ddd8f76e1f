package com.alipay.mobile.beehive.imagebase;

public final class R {
    public static final class styleable {
        public final static int[] CirclePageIndicator = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator;
        public final static int[] CustomTheme = com.alipay.mobile.beehive.R.styleable.CustomTheme;
        public final static int[] GifMoviewView = com.alipay.mobile.beehive.R.styleable.GifMoviewView;
        public final static int[] ViewPagerIndicator = com.alipay.mobile.beehive.R.styleable.ViewPagerIndicator;
        public final static int ViewPagerIndicator_vpiIconPageIndicatorStyle = com.alipay.mobile.beehive.R.styleable.ViewPagerIndicator_vpiIconPageIndicatorStyle;
        public final static int ViewPagerIndicator_vpiLinePageIndicatorStyle = com.alipay.mobile.beehive.R.styleable.ViewPagerIndicator_vpiLinePageIndicatorStyle;
        public final static int ViewPagerIndicator_vpiTabPageIndicatorStyle = com.alipay.mobile.beehive.R.styleable.ViewPagerIndicator_vpiTabPageIndicatorStyle;
        public final static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = com.alipay.mobile.beehive.R.styleable.ViewPagerIndicator_vpiCirclePageIndicatorStyle;
        public final static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = com.alipay.mobile.beehive.R.styleable.ViewPagerIndicator_vpiUnderlinePageIndicatorStyle;
        public final static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = com.alipay.mobile.beehive.R.styleable.ViewPagerIndicator_vpiTitlePageIndicatorStyle;
        public final static int GifMoviewView_gif = com.alipay.mobile.beehive.R.styleable.GifMoviewView_gif;
        public final static int GifMoviewView_paused = com.alipay.mobile.beehive.R.styleable.GifMoviewView_paused;
        public final static int ad_space_code = com.alipay.mobile.beehive.R.styleable.ad_space_code;
        public final static int[] ad = com.alipay.mobile.beehive.R.styleable.ad;
        public final static int CirclePageIndicator_centered = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator_centered;
        public final static int CirclePageIndicator_android_orientation = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator_android_orientation;
        public final static int CirclePageIndicator_android_background = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator_android_background;
        public final static int CirclePageIndicator_snap = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator_snap;
        public final static int CirclePageIndicator_strokeColor = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator_strokeColor;
        public final static int CirclePageIndicator_fillColor = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator_fillColor;
        public final static int CirclePageIndicator_pageColor = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator_pageColor;
        public final static int CirclePageIndicator_strokeWidth = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator_strokeWidth;
        public final static int CirclePageIndicator_radius = com.alipay.mobile.beehive.R.styleable.CirclePageIndicator_radius;
        public final static int CustomTheme_gifMoviewViewStyle = com.alipay.mobile.beehive.R.styleable.CustomTheme_gifMoviewViewStyle;
    }

    public static final class string {
        public final static int cancel = com.alipay.mobile.beehive.R.string.cancel;
        public final static int confirm = com.alipay.mobile.beehive.R.string.confirm;
        public final static int not_optional = com.alipay.mobile.beehive.R.string.not_optional;
        public final static int loading = com.alipay.mobile.beehive.R.string.loading;
        public final static int send = com.alipay.mobile.beehive.R.string.send;
        public final static int back = com.alipay.mobile.beehive.R.string.back;
        public final static int select_photo_maxsmag = com.alipay.mobile.beehive.R.string.select_photo_maxsmag;
        public final static int select_photo_edit_finish = com.alipay.mobile.beehive.R.string.select_photo_edit_finish;
        public final static int default_follow_action_desc = com.alipay.mobile.beehive.R.string.default_follow_action_desc;
        public final static int take_photo = com.alipay.mobile.beehive.R.string.take_photo;
        public final static int today = com.alipay.mobile.beehive.R.string.today;
        public final static int app_name = com.alipay.mobile.beehive.R.string.app_name;
        public final static int str_invalid_file_type = com.alipay.mobile.beehive.R.string.str_invalid_file_type;
        public final static int str_invalid_source_data = com.alipay.mobile.beehive.R.string.str_invalid_source_data;
        public final static int str_error_file_io = com.alipay.mobile.beehive.R.string.str_error_file_io;
        public final static int str_invalid_save_folder = com.alipay.mobile.beehive.R.string.str_invalid_save_folder;
        public final static int h5p_select_photo_from_album = com.alipay.mobile.beehive.R.string.h5p_select_photo_from_album;
        public final static int h5p_select_video_from_album = com.alipay.mobile.beehive.R.string.h5p_select_video_from_album;
        public final static int h5p_take_picture = com.alipay.mobile.beehive.R.string.h5p_take_picture;
        public final static int h5p_record_video = com.alipay.mobile.beehive.R.string.h5p_record_video;
        public final static int h5_save_video_loading = com.alipay.mobile.beehive.R.string.h5_save_video_loading;
        public final static int h5_save_video_to = com.alipay.mobile.beehive.R.string.h5_save_video_to;
        public final static int h5_save_video_to_phone = com.alipay.mobile.beehive.R.string.h5_save_video_to_phone;
        public final static int h5_save_video_failed = com.alipay.mobile.beehive.R.string.h5_save_video_failed;
    }

    public static final class layout {
        public final static int activity_multilevel_select = com.alipay.mobile.beehive.R.layout.activity_multilevel_select;
        public final static int popup_filter_grid_layout = com.alipay.mobile.beehive.R.layout.popup_filter_grid_layout;
        public final static int popup_seperator_line = com.alipay.mobile.beehive.R.layout.popup_seperator_line;
        public final static int popup_grid_item = com.alipay.mobile.beehive.R.layout.popup_grid_item;
		public final static int rpc_full_page_notice_view = com.alipay.mobile.beehive.R.layout.rpc_full_page_notice_view;
    }

    public static final class id {
        public final static int bee_item_text = com.alipay.mobile.beehive.R.id.bee_item_text;
        public final static int segment = com.alipay.mobile.beehive.R.id.segment;
        public final static int container = com.alipay.mobile.beehive.R.id.container;
        public final static int listview = com.alipay.mobile.beehive.R.id.listview;
        public final static int filter_grid = com.alipay.mobile.beehive.R.id.filter_grid;
        public final static int title_bar = com.alipay.mobile.beehive.R.id.title_bar;
    }

    public static final class drawable {
        public final static int popup_grid_item_color = com.alipay.mobile.beehive.R.drawable.popup_grid_item_color;
        public final static int popup_list_cate_item_bg = com.alipay.mobile.beehive.R.drawable.popup_list_cate_item_bg;
        public final static int popup_list_cate_item_bg_selected = com.alipay.mobile.beehive.R.drawable.popup_list_cate_item_bg_selected;
    }

    public static final class dimen {
        public final static int emotion_default_height = com.alipay.mobile.beehive.R.dimen.emotion_default_height;
        public final static int emotion_default_height_max = com.alipay.mobile.beehive.R.dimen.emotion_default_height_max;
        public final static int emotion_default_height_min = com.alipay.mobile.beehive.R.dimen.emotion_default_height_min;
        public final static int filter_30 = com.alipay.mobile.beehive.R.dimen.filter_30;
        public final static int filter_border = com.alipay.mobile.beehive.R.dimen.filter_border;
        public final static int filer_12 = com.alipay.mobile.beehive.R.dimen.filer_12;
    }

    public static final class color {
        public final static int white = com.alipay.mobile.beehive.R.color.white;
        public final static int pressed_filter = com.alipay.mobile.beehive.R.color.pressed_filter;
        public final static int orange_default = com.alipay.mobile.beehive.R.color.orange_default;
        public final static int indicate_color = com.alipay.mobile.beehive.R.color.indicate_color;
        public final static int linecolor = com.alipay.mobile.beehive.R.color.linecolor;
        public final static int background_tab_pressed = com.alipay.mobile.beehive.R.color.background_tab_pressed;
        public final static int wheelview_linecolor = com.alipay.mobile.beehive.R.color.wheelview_linecolor;
        public final static int colorUnSelected = com.alipay.mobile.beehive.R.color.colorUnSelected;
        public final static int reset_press = com.alipay.mobile.beehive.R.color.reset_press;
        public final static int reset_normal = com.alipay.mobile.beehive.R.color.reset_normal;
        public final static int line_color = com.alipay.mobile.beehive.R.color.line_color;
        public final static int popup_grid_item_text_color = com.alipay.mobile.beehive.R.color.popup_grid_item_text_color;
        public final static int filter_blue = com.alipay.mobile.beehive.R.color.filter_blue;
        public final static int black = com.alipay.mobile.beehive.R.color.black;
        public final static int wheelview_textcolor_focus = com.alipay.mobile.beehive.R.color.wheelview_textcolor_focus;
        public final static int wheelview_textcolor_normal = com.alipay.mobile.beehive.R.color.wheelview_textcolor_normal;
    }

    public static final class attr {
        public final static int vpiIconPageIndicatorStyle = com.alipay.mobile.beehive.R.attr.vpiIconPageIndicatorStyle;
        public final static int vpiLinePageIndicatorStyle = com.alipay.mobile.beehive.R.attr.vpiLinePageIndicatorStyle;
        public final static int vpiTabPageIndicatorStyle = com.alipay.mobile.beehive.R.attr.vpiTabPageIndicatorStyle;
        public final static int vpiCirclePageIndicatorStyle = com.alipay.mobile.beehive.R.attr.vpiCirclePageIndicatorStyle;
        public final static int vpiUnderlinePageIndicatorStyle = com.alipay.mobile.beehive.R.attr.vpiUnderlinePageIndicatorStyle;
        public final static int vpiTitlePageIndicatorStyle = com.alipay.mobile.beehive.R.attr.vpiTitlePageIndicatorStyle;
        public final static int paused = com.alipay.mobile.beehive.R.attr.paused;
        public final static int gif = com.alipay.mobile.beehive.R.attr.gif;
        public final static int space_code = com.alipay.mobile.beehive.R.attr.space_code;
        public final static int gifMoviewViewStyle = com.alipay.mobile.beehive.R.attr.gifMoviewViewStyle;
        public final static int centered = com.alipay.mobile.beehive.R.attr.centered;
        public final static int snap = com.alipay.mobile.beehive.R.attr.snap;
        public final static int strokeColor = com.alipay.mobile.beehive.R.attr.strokeColor;
        public final static int fillColor = com.alipay.mobile.beehive.R.attr.fillColor;
        public final static int pageColor = com.alipay.mobile.beehive.R.attr.pageColor;
        public final static int strokeWidth = com.alipay.mobile.beehive.R.attr.strokeWidth;
        public final static int radius = com.alipay.mobile.beehive.R.attr.radius;
    }

    public static final class anim {
        public final static int down = com.alipay.mobile.beehive.R.anim.down;
        public final static int up = com.alipay.mobile.beehive.R.anim.up;
    }
}
