package com.alipay.mobile.beecapture;

/**
 * Stands in for the R class of the mPaaS module com.alipay.mobile.beecapture, whose resources are not in this
 * build: only the ids that the forwarders (com.alipay.mobile.capture.R) read.
 */
public final class R {
    public static final class anim {
        public static int mp_beecaptuer_effect_select_pop_up, mp_beecapture_effect_select_pop_down,
                mp_beecapture_record_count_down_bar;
    }
    public static final class color {
        public static int captureBlue, colorLandscapeBarBg, colorPortraitBarBg, colorRecordCancel,
                colorRecordNormal, colorRed, colorWhite, default_cover_color,
                default_drawable_color, effect_package_bg, et_hint_color,
                feed_content_user_name_color, feed_message_left_text_delete,
                feed_message_left_text_normal, feed_option_seprator, filter_et_bg,
                filter_genericbtn_color, filter_selected_color, filter_unselected_color,
                home_feed_name_link_pressed, home_feed_text_pressed, home_header_seprator_line,
                item_update_bg_normal, item_update_bg_pressed, life_emotion_line_color,
                life_item_text_color, life_item_unknown_back_color, life_item_unknown_text_color,
                list_background, list_divider, list_footer_normal, list_footer_pressed,
                list_selected, live_entrance_bg, option_menu_normal, option_menu_pressed,
                option_str_color, option_str_pressed_color, personal_text_type_bg_color,
                press_cover_color, press_personal_text_type_bg_color, record_btn_inside,
                record_console_bg, send_to_activity_name, send_to_activity_permissions_tip,
                send_to_activity_tip, send_to_bg, seprator_line, social_searchTextColor,
                social_searchTextColorHT, social_search_Blue, social_search_BlueHT, textBlack,
                textBlack_username_shadow, textColorRed, text_color_grey, text_color_red,
                title_resource_alpha, tl_edit_line_color, tl_home_background,
                tl_homeline_edit_color, tl_life_personal_bg, tl_life_personal_list_pull_bg,
                tl_reply_bg;
    }
    public static final class dimen {
        public static int cancel_record_distance, capture_console_height, circle_radius,
                di_bottom_control_height, di_center_tip_height, di_center_tip_margin,
                di_landscape_left_control_panel_width, di_landscape_top_control_panel_height,
                di_portrait_extend_hint_height, di_preview_action_btn_gap,
                di_preview_action_btn_w_h, di_top_control_height, drawable_ring_size,
                latest_record_margin_left, record_btn_diameter, record_btn_inside_bg,
                record_btn_inside_corner_to, record_btn_inside_rec, ring_radius, ring_width,
                target_circle_radius, target_ring_radius, target_ring_width;
    }
    public static final class drawable {
        public static int beauty_seek, bg_capture_tips, bg_effect, capture_indicator,
                dr_latest_record_media, dr_preview_btn_bg_normal, dr_preview_btn_bg_selected,
                drawable_default, ic_beauty_off, ic_beauty_on, ic_beauty_seek_thumb,
                ic_camera_prepare, ic_capture_normal, ic_capture_pressed, ic_change_camera,
                ic_clear, ic_close_panel, ic_download, ic_effect, ic_filter, ic_flash_off,
                ic_flash_on, ic_no_face, ic_record_disabled, ic_scan_effect, ic_take_picture,
                ic_ue_clear, ic_ue_close_pannel, ic_ue_i_konw, ic_used, ic_used_selected,
                selector_capture_v2_btn, transeparent, video_tips_common_bg, video_tips_waring_bg;
    }
    public static final class id {
        public static int bottomBar, bt_latest_record_entry, btnEffectSelect, btnEffectSelect2,
                btnFilter, btnRecord, btn_capture, cameraContainer, capture_mask, clear, clearHint,
                control_panel, coverView, effectGuide, effectIKnow, effectSelectView, effect_list,
                filterList, filterSelectView, fl_center_image_container, guideViewStub, hideHint,
                hidePannel, indicator_capture, indicator_video, ivBack, ivBeauty, ivCameraPrepare,
                ivChangeCamera, ivDownload, ivEffect, ivFilter, ivFlash, ivHideFilterPanel,
                ivHidePanel, ivNoFace, ivPackage, iv_capture_image, iv_flash, iv_focus, iv_guide,
                iv_preview, iv_sample, iv_scan_effect, llOptions, ll_action_btn_zone, mode_index,
                package_list, portrait_content_container, previewIv, progress, pure_tip_panel,
                recordProgress, rl_capture_content, rl_landscape_content,
                rl_portrait_capture_content, takeAgain, takePicture, tips, tips_common, title,
                title_panel, top_tips, tvFilterName, tvTitle, tv_center_tip, tv_scene, tv_tips,
                usePhoto, v_full_screen_top_place_holder, v_left_mask, videoRecord;
    }
    public static final class integer {
        public static int cityselect_max_section_length;
    }
    public static final class layout {
        public static int activity_capture_v2, activity_capture_v2_landscape,
                activity_landscape_capture_preview, activity_portait_capture_preview,
                activity_portrait_capture_extend, mp_beecapture_activity_capture,
                mp_beecapture_activity_capture_for_car_insurance,
                mp_beecapture_activity_record_preview, mp_beecapture_guide_view, view_capture_btn,
                view_center_tips, view_effect_item, view_effect_package_item, view_effect_select,
                view_filter_item, view_filter_select, view_guide, view_title_bar,
                view_title_bar_landscape;
    }
    public static final class string {
        public static int back, cancel, capture, clear_water_mark, confirm, filter_name_heibai,
                filter_name_rixi, filter_name_tianmei, filter_name_yuanpian, flashlight_closed,
                flashlight_opend, latest_14day_video, latest_used, loading, no_face_detected,
                open_filter_panel, open_water_mark_panel, record_again, record_video,
                remove_filter_panel, remove_guide, remove_water_mark_panel, send, str_add_one_more,
                str_done, switch_to_back_camera, switch_to_front_camera, take_photo,
                tips_beauty_off, tips_beauty_on, tips_camera_error, tips_leave_to_cancel,
                tips_mic_error, tips_press_to_record, tips_record_too_short, tips_sdcard_error,
                tips_sdcard_not_enough, tips_take_pic_error, tips_unable_to_flush,
                tips_up_to_cancel, turn_off_beauty, turn_off_flash, turn_on_beauty, turn_on_flash,
                use_photo, video, video_tips_double_click;
    }
    public static final class style {
        public static int sty_capture_preview_action_btn;
    }
}
