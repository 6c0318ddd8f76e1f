/*
 * Joins the fields of a ShopAlipayEntityItem into one payment order string, each written as
 * key="value" and separated by &.
 */
package com.branefen.aicar.c.pay;

import com.branefen.libaccount.http.entity.shop.ShopAlipayEntityItem;

public class AlipayOrderBuilder {
    private AlipayOrderBuilder() {
    }

    private static class InstanceHolder {
        private static final AlipayOrderBuilder INSTANCE = new AlipayOrderBuilder();
    }

    public static final AlipayOrderBuilder getInstance() {
        return AlipayOrderBuilder.InstanceHolder.INSTANCE;
    }

    public String buildOrderString(ShopAlipayEntityItem orderItem) {
        // The pairs keep a fixed order, _input_charset first and the rest alphabetical by key, and
        // only total_fee has no trailing &. Example: body Oil and total_fee 9.90 give
        // _input_charset="utf-8"&body="Oil"&...&total_fee="9.90".
        String orderString = "_input_charset=\"utf-8\"&";

        String body = orderItem.getBody();
        orderString += "body=\"" + body + "\"&";

        String notify_url = orderItem.getNotify_url();
        orderString += "notify_url=\"" + notify_url + "\"&";

        String out_trade_no = orderItem.getOut_trade_no();
        orderString += "out_trade_no=\"" + out_trade_no + "\"&";

        String partner = orderItem.getPartner();
        orderString += "partner=\"" + partner + "\"&";

        String payment_type = orderItem.getPayment_type();
        orderString += "payment_type=\"" + payment_type + "\"&";

        String seller_id = orderItem.getSeller_id();
        orderString += "seller_id=\"" + seller_id + "\"&";

        String service = orderItem.getService();
        orderString += "service=\"" + service + "\"&";

        String subject = orderItem.getSubject();
        orderString += "subject=\"" + subject + "\"&";

        String total_fee = orderItem.getTotal_fee();
        orderString += "total_fee=\"" + total_fee + "\"";

        return orderString;
    }
}
