package com.qb.mon;

/**
 * Hears a speed test: each sample in Mb/s, then its end.
 */
public interface SpeedListener {
    void onSpeed(float speed);

    void onComplete();
}
