package com.mpaas.cdp.structure;

import java.io.Serializable;

/**
 * One ad of a space: its content (contentType PIC, URL, LOTTIE...; content or hrefUrl), the action run
 * when it is tapped, and its delivery rule (behavior, a DeliveryRule name, with behaviorValue: the
 * number of shows, or of days, that the rule counts).
 */
public class SpaceObjectInfo implements Serializable {
    public String objectId;
    public String contentType;
    public String content;
    public String hrefUrl;
    public String actionUrl;
    public String behavior;
    public int behaviorValue;

    public String getHrefUrl() {
        return hrefUrl;
    }

    @Override
    public String toString() {
        return "SpaceObjectInfo{objectId='" + objectId + "', contentType='" + contentType + "', hrefUrl='"
                + hrefUrl + "', actionUrl='" + actionUrl + "', behavior='" + behavior + "'}";
    }
}
