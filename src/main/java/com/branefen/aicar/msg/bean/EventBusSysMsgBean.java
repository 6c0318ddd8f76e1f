/*
 * Carries a system message through the nested Builder. Type, state, content, time and url are
 * required by the Builder constructor and fixed once built. deviceSn, userId and position are
 * optional: they are set by chained Builder calls and can still be changed afterwards through
 * setters. build copies every Builder field into a new bean, so later Builder changes leave beans
 * already built untouched.
 */
package com.branefen.aicar.msg.bean;

/**
 * eventbus的消息体
 */
public class EventBusSysMsgBean {

        /**
         * 消息类型
         */
        private final int msgType;

        /**
         * 消息状态
         */
        private final int msgState;

        /**
         * 消息内容
         */
        private final String msgContent;

        /**
         * 消息时间
         */
        private final String msgTime;

        /**
         * 消息链接
         */
        private final String msgUrl;

        /**
         * These three are optional. They stay null unless set on the Builder or through the
         * setters below.
         */
        private String deviceSn;

        private String userId;

        private String position;

        /**
         * Takes only a Builder and copies its eight fields one by one, so one Builder can produce
         * several beans.
         */
        public EventBusSysMsgBean(Builder builder) {
                msgType = builder.msgType;
                msgState = builder.msgState;
                msgContent = builder.msgContent;
                msgTime = builder.msgTime;
                msgUrl = builder.msgUrl;
                deviceSn = builder.deviceSn;
                userId = builder.userId;
                position = builder.position;
        }

        public int getMsgType() {
                return msgType;
        }

        public int getMsgState() {
                return msgState;
        }

        public String getMsgTime() {
                return msgTime;
        }

        public String getMsgContent() {
                return msgContent;
        }

        public String getMsgUrl() {
                return msgUrl;
        }

        public String getDeviceSn() {
                return deviceSn;
        }

        public void setDeviceSn(String deviceSn) {
                this.deviceSn = deviceSn;
        }

        public String getUserId() {
                return userId;
        }

        public void setUserId(String userId) {
                this.userId = userId;
        }

        public String getPosition() {
                return position;
        }

        public void setPosition(String position) {
                this.position = position;
        }

        @Override
        public String toString() {
                // Lists all eight fields, with userId before deviceSn, for example
                // EventBusSysMsgBean[msgType=1,msgState=2,...]. A null field prints as the text
                // null.
                return "EventBusSysMsgBean[msgType=" + msgType + ",msgState=" + msgState + ",msgContent=" + msgContent
                        + ",msgTime=" + msgTime + ",msgUrl=" + msgUrl + ",userId=" + userId + ",deviceSn=" + deviceSn
                        + ",position=" + position + "]";
        }

        /**
         * The five final fields must be given up front; the three optional ones start as null.
         */
        public static class Builder {
                private final int msgType;
                private final int msgState;
                private final String msgContent;
                private final String msgTime;
                private final String msgUrl;
                private String deviceSn;
                private String userId;
                private String position;

                /**
                 * No checks are made: null strings and any int values are stored as given.
                 */
                public Builder(int msgType,int msgState,String msgContent,String msgTime,String msgUrl) {
                        this.msgType = msgType;
                        this.msgState = msgState;
                        this.msgContent = msgContent;
                        this.msgTime = msgTime;
                        this.msgUrl = msgUrl;
                }



                /**
                 * Each optional setter returns the same Builder so calls can chain, for example
                 * new Builder(t, s, c, time, url).deviceSn(sn).userId(id).build(). Calling one
                 * twice keeps the last value.
                 */
                public Builder deviceSn(String deviceSn) {
                        this.deviceSn = deviceSn;
                        return this;
                }

                public Builder position(String position) {
                        this.position = position;
                        return this;
                }

                public Builder userId(String userId) {
                        this.userId = userId;
                        return this;
                }


                /**
                 * Each call yields a new bean from the Builder's current values.
                 */
                public EventBusSysMsgBean build() {
                        return new EventBusSysMsgBean(this);
                }

        }

}
