package com.qb.mon;

import org.json.JSONObject;

/** Decides whether a scene may show now. */
public class SceneFilter {
    private static final SceneFilter INSTANCE = new SceneFilter();

    public static SceneFilter getInstance() {
        return INSTANCE;
    }

    /**
     * @param params the scene's params from the host config
     * @return 0 when refused (the host gave the scene no params), else 1
     */
    public int check(JSONObject params) {
        return params == null ? 0 : 1;
    }
}
