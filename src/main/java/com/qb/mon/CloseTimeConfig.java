package com.qb.mon;

import org.json.JSONObject;

/** Reads a scene's settings: the host config's object under the scene class's simple name. */
public class CloseTimeConfig {

    public static int getConfigInt(Class<?> sceneClass, String key, int def) {
        JSONObject params = MonSdk.getSceneParams(sceneClass);
        return params == null ? def : params.optInt(key, def);
    }
}
