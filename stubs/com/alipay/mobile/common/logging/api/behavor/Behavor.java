package com.alipay.mobile.common.logging.api.behavor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the mPaaS logging API's Behavor: one user-behaviour event (seed id, use case, two
 * parameters and extra parameters) to be handed to a behaviour logger.
 */
public class Behavor {
    private final Map<String, String> extParams = new HashMap<>();
    private String seedID;
    private String userCaseID;
    private String param1;
    private String param2;

    public void setSeedID(String seedID) {
        this.seedID = seedID;
    }

    public void setUserCaseID(String userCaseID) {
        this.userCaseID = userCaseID;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }

    @Override
    public String toString() {
        return "Behavor{seedID=" + seedID + ", userCaseID=" + userCaseID + ", param1=" + param1 + ", param2="
                + param2 + ", extParams=" + extParams + "}";
    }
}
