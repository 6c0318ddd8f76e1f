/*
 * Event for the live fragment: a type of "1" ends its photo busy state, and any other type ends
 * recording.
 */
package com.branefen.aicar.ui.fragment.hc.live;

public class SysMessageEvent {
    // 1 拍完照要做的事
    // 其他 录完像要做的事
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String payload;

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
