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
     * @return 0 when refused (the host gave the scene no params, or "open" is 0), else 1
     */
    public int check(JSONObject params) {
        if (params == null || params.optInt("open", 1) == 0) {
            return 0;
        }
        return 1;
    }
}
