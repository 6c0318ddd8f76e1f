/*
 * Requests carry only the code list; replies are walked space by space and ad by ad into new
 * lists. The result's space list is never null, so callers can iterate it even when the reply
 * failed.
 */
package com.mpaas.cdp.biz.transport;

import com.alipay.mcdp.biz.rpc.model.pb.SpaceInfoPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceObjectInfoPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryReqPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryRespPB;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;

import java.util.ArrayList;

/**
 * Converts the space queries to the ad server's protobuf messages and its replies back. Absent numbers
 * become 0; a reply that is null or not marked successful gives a failed result.
 */
public class PbConverter {

    public static SpaceQueryReqPB convert2SpaceQueryReqPB(SpaceQueryReq req) {
        SpaceQueryReqPB pb = new SpaceQueryReqPB();
        // The list is assigned as is, including null, which DataPoolManager passes when it asks
        // for every space.
        pb.spaceCodeList = req.spaceCodeList;
        return pb;
    }

    public static SpaceQueryResp convert2SpaceQueryResult(SpaceQueryRespPB pb) {
        SpaceQueryResp resp = new SpaceQueryResp();
        resp.spaceInfoList = new ArrayList<>();
        // A null success flag counts as a failure, the same as false.
        resp.success = pb != null && Boolean.TRUE.equals(pb.success);
        // A successful reply without spaces gives an empty list, and DataPoolManager.cache then
        // deletes every space that was asked for.
        if (!resp.success || pb.spaceInfoList == null) {
            return resp;
        }
        for (SpaceInfoPB spacePB : pb.spaceInfoList) {
            SpaceInfo space = new SpaceInfo();
            space.spaceCode = spacePB.spaceCode;
            space.viewId = spacePB.viewId;
            space.location = spacePB.location;
            space.height = valueOf(spacePB.height);
            space.rotationTime = valueOf(spacePB.rotationTime);
            // Always non-null, so show's isEmpty check and the JSON conversion in AdMisc get a
            // list even when the reply holds no ads.
            space.spaceObjectList = new ArrayList<>();
            if (spacePB.spaceObjectList != null) {
                for (SpaceObjectInfoPB objectPB : spacePB.spaceObjectList) {
                    SpaceObjectInfo object = new SpaceObjectInfo();
                    object.objectId = objectPB.objectId;
                    object.contentType = objectPB.contentType;
                    object.content = objectPB.content;
                    object.hrefUrl = objectPB.hrefUrl;
                    object.actionUrl = objectPB.actionUrl;
                    object.behavior = objectPB.behavior;
                    object.behaviorValue = valueOf(objectPB.behaviorValue);
                    space.spaceObjectList.add(object);
                }
            }
            resp.spaceInfoList.add(space);
        }
        return resp;
    }

    /**
     * Returning the Integer directly would throw a NullPointerException on unboxing when the field
     * is absent.
     */
    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }
}
