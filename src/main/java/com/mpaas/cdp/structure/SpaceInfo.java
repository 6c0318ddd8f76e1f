package com.mpaas.cdp.structure;

import java.io.Serializable;
import java.util.List;

/**
 * An ad space: its code, the page it shows on (viewId, an activity's class name, or "*" or empty for
 * any), its position (an AdPosition name), its size, the seconds each ad of a rotation shows, its ads,
 * and when they were fetched from the ad server (reqRpcTime, ms).
 */
public class SpaceInfo implements Serializable {
    public String spaceCode;
    public String viewId;
    public String location;
    public int height;
    public int rotationTime;
    public long reqRpcTime;
    public List<SpaceObjectInfo> spaceObjectList;

    @Override
    public String toString() {
        return "SpaceInfo{spaceCode='" + spaceCode + "', viewId='" + viewId + "', location='" + location
                + "', height=" + height + ", reqRpcTime=" + reqRpcTime + ", spaceObjectList=" + spaceObjectList + '}';
    }
}
