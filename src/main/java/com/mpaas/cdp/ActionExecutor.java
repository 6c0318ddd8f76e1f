package com.mpaas.cdp;

import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

/**
 * Runs the action of a tapped ad. interceptAction handles it first; when it returns false,
 * executeAction runs it.
 */
public interface ActionExecutor {

    boolean interceptAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String action);

    int executeAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String action);
}
