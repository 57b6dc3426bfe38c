package com.qb.mon;

/** One title of the tab strip. */
public interface TabTitleView {
    /** @param fraction how far this title has turned selected, 0 to 1 */
    void onEnter(float fraction);

    /** @param fraction how far this title has turned back to normal, 0 to 1 */
    void onLeave(float fraction);
}
