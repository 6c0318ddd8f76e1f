/*
 * Holds a device reply's raw text and numeric code, and extracts the text between <tag> and </tag>
 * from that content, unwrapping a CDATA section when one is present.
 */
package com.branefen.aicar.live;

public class Response2 {
    public final String content;
    public String errorMsg;
    public final int code;
    public final boolean success;

    public Response2(String content, int code) {
        this.content = content;
        this.code = code;
        // success is fixed at construction and only code 0 counts, so the Response2("", -1)
        // fallbacks in LyService read as failures.
        this.success = code == 0;
    }

    /**
     * Returns "" when the reply is unsuccessful or the tag is absent. Example:
     * <Value><![CDATA[abc]]></Value> gives the inner text <![CDATA[abc]]>, which contains the
     * marker, so the text between "![CDATA[" and "]]" is returned: "abc".
     */
    public String getTagValue(String tag) {
        String result = "";
        if (!this.success) {
            return result;
        }
        if (extractBetween(content, "<" + tag + ">", "</" + tag + ">").contains("![CDATA[")) {
            return result = extractBetween(extractBetween(content, "<" + tag + ">", "</" + tag + ">"), "![CDATA[", "]]");
        }
        return result = extractBetween(content, "<" + tag + ">", "</" + tag + ">");
    }

    private static String extractBetween(String text, String start, String end) {
        // 在 text 中查找 start 的位置
        int startIndex = text.indexOf(start);
        if (startIndex == -1) {
            // 如果找不到 start，直接返回空字符串
            return "";
        }
        // 在 text 中查找 end 的位置
        int endIndex = text.indexOf(end, startIndex);
        if (endIndex == -1) {
            // 如果找不到 end，直接返回空字符串
            return "";
        }
        // 返回提取结果
        return text.substring(startIndex + start.length(), endIndex);
    }

    @Override
    public String toString() {
        return "Response(content='" + content + "', code=" + code + ", errorMsg='" + errorMsg + "', success=" + success + ")";
    }
}
