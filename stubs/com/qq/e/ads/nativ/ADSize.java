// Stand-in for the Tencent GDT ad SDK's ADSize (-1 full width, -2 auto height, as in the SDK).
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
