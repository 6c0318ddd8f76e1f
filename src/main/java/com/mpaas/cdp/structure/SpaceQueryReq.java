package com.mpaas.cdp.structure;

import java.util.List;

/**
 * A query of the ad server: the spaces asked for (all spaces when null on the initial query).
 */
public class SpaceQueryReq {
    public List<String> spaceCodeList;
}
