package com.mpaas.cdp.structure;

import java.util.List;

/**
 * The ad server's answer: whether the query succeeded, and the spaces it knows of those asked for.
 */
public class SpaceQueryResp {
    public boolean success;
    public List<SpaceInfo> spaceInfoList;
}
