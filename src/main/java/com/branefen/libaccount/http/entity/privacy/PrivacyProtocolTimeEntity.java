/*
 * Wraps a nested ProtocolTimeEntity, which holds one serviceProtocolTime string, in a data field
 * on top of CommonEntity.
 */
package com.branefen.libaccount.http.entity.privacy;

import com.branefen.libaccount.http.entity.CommonEntity;

/**
 * 获取隐私政策协议更新时间
 */
public class PrivacyProtocolTimeEntity extends CommonEntity {

    private ProtocolTimeEntity data;

    public ProtocolTimeEntity getData() {
        return data;
    }

    public void setData(ProtocolTimeEntity data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Concatenation calls the nested toString, giving
        // PrivacyProtocolTimeEntity{data=ProtocolTimeEntity{serviceProtocolTime='t'}} for a time
        // t, or data=null when no data was set.
        return "PrivacyProtocolTimeEntity{" +
                "data=" + data +
                '}';
    }

    /**
     * Being static, it can be created without an outer PrivacyProtocolTimeEntity instance.
     */
    public static class ProtocolTimeEntity {
        private String serviceProtocolTime;

        public String getServiceProtocolTime() {
            return serviceProtocolTime;
        }

        public void setServiceProtocolTime(String serviceProtocolTime) {
            this.serviceProtocolTime = serviceProtocolTime;
        }

        @Override
        public String toString() {
            return "ProtocolTimeEntity{" +
                    "serviceProtocolTime='" + serviceProtocolTime + '\'' +
                    '}';
        }
    }
}
