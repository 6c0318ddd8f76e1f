package com.branefen.aicar.c.pay;

import android.text.TextUtils;

/**
 * Alipay's answer to PayTask.pay: "resultStatus={9000};memo={...};result={...}". resultStatus
 * "9000" is a payment made; any part missing stays null.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    /** The text between "key={" and the last "}". */
    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

}
