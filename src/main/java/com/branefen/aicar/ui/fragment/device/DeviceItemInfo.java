/*
 * Holds one device entry as a mutable bean: name, code, url, description, extra data, hint, label
 * and a selected flag. It only stores and returns values, with no checks and no derived fields.
 */
package com.branefen.aicar.ui.fragment.device;

public class DeviceItemInfo {

    private String name;// 名称
    private String url;
    private String desc;// 描述
    private String code;// CODE
    private String extra;// 额外数据
    private String hint;
    private String label;
    private boolean selected;

    /**
     * Sets extra and hint to empty strings rather than null, so callers can use them without a
     * null check; desc and label stay null and selected stays false.
     */
    public DeviceItemInfo(String name, String code, String url) {
        this.code = code;
        this.name = name;
        this.url = url;
        this.extra = "";
        this.hint = "";
    }

    /**
     * Leaves every string field null and selected false until the setters are called.
     */
    public DeviceItemInfo() {

    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
