package com.alipay.mcdp.biz.rpc.space;

import com.alipay.mcdp.biz.rpc.model.pb.SpaceInfoPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryReqPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryRespPB;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the mPaaS ad server behind SpaceQueryFacade: answers from the ad spaces listed in
 * spaces.json beside this class (all of them, or those whose codes the request names).
 */
public class SpaceQueryServer implements SpaceQueryFacade {

    @Override
    public SpaceQueryRespPB initSpaceInfo(SpaceQueryReqPB request) {
        return querySpaceInfo(request);
    }

    @Override
    public SpaceQueryRespPB querySpaceInfo(SpaceQueryReqPB request) {
        SpaceQueryRespPB resp = new SpaceQueryRespPB();
        resp.spaceInfoList = new ArrayList<>();
        try (Reader reader = new InputStreamReader(
                SpaceQueryServer.class.getResourceAsStream("spaces.json"), StandardCharsets.UTF_8)) {
            List<SpaceInfoPB> spaces = new Gson().fromJson(reader, new TypeToken<List<SpaceInfoPB>>() {
            }.getType());
            for (SpaceInfoPB space : spaces) {
                if (request.spaceCodeList == null || request.spaceCodeList.contains(space.spaceCode)) {
                    resp.spaceInfoList.add(space);
                }
            }
            resp.success = true;
        } catch (Exception e) {
            resp.success = false;
        }
        return resp;
    }
}
