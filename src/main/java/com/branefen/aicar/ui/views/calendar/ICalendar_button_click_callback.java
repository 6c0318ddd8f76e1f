/*
 * Callback that receives the year-month label after an arrow button flips a calendar page.
 */
package com.branefen.aicar.ui.views.calendar;

/**
 * 日历弹框左右切换按钮点击回调
 */
public interface ICalendar_button_click_callback {

    void OnClick_button(String year_month);
}
