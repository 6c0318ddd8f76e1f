package com.branefen.libaccount.http.entity.travelnote;

/**
 * @ClassName: MsgTravelSubmitSuccess
 * @Description: 旅途提交成功消息
 */
public class MsgTravelSubmitSuccess {
}
