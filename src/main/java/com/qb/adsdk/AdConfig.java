package com.qb.adsdk;

import android.view.ViewGroup;

/**
 * Per-request settings handed to the adapters: ad count, express size (dp; -1 MATCH_PARENT, -2
 * WRAP_CONTENT), user id and media extra of a reward video.
 */
public class AdConfig {
    private int adCount = 1;
    private float width = ViewGroup.LayoutParams.MATCH_PARENT;
    private float height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private String userId = "";
    private String mediaExtra = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getAdCount() {
        return adCount;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getUserId() {
        return userId;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder setAdCount(int adCount) {
            config.adCount = adCount;
            return this;
        }

        public Builder setExpressSize(float width, float height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            config.mediaExtra = mediaExtra;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
