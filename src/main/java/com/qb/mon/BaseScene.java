package com.qb.mon;

import android.content.Context;

import org.json.JSONObject;

/**
 * A scene that MonSdk starts. MonSdk sets the context and the scene's params (the host config's
 * object under the scene class's simple name) before start().
 */
public abstract class BaseScene {
    protected Context context;
    protected JSONObject sceneParams;

    public abstract String getSceneName();

    public abstract void start();
}
