package com.qb.adsdk;

/**
 * State of one AdController request: it stops once it has succeeded or failed.
 */
public enum LoadState {
    IDLE, SUCCESS, FAILED;

    public boolean isFinished() {
        return this != IDLE;
    }

    public boolean isStopped() {
        return this != IDLE;
    }
}
