package com.qb.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

public class RequestThrottleTest {

    @Test
    public void qilwEventsPassOncePer30SecondsOthersAlways() throws Exception {
        RequestThrottle throttle = RequestThrottle.getInstance();
        assertTrue(throttle.tryAcquire("qilw_sdk_show_t"));
        assertFalse(throttle.tryAcquire("qilw_sdk_show_t"));
        assertTrue(throttle.tryAcquire("qilw_sdk_click_t"));
        assertTrue(throttle.tryAcquire("ad_show_t"));
        assertTrue(throttle.tryAcquire("ad_show_t"));
        assertFalse(throttle.tryAcquire(null));

        Field f = RequestThrottle.class.getDeclaredField("lastRequestTimes");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Long> last = (Map<String, Long>) f.get(throttle);
        last.put("qilw_sdk_show_t", System.currentTimeMillis() - 29_000);
        assertFalse(throttle.tryAcquire("qilw_sdk_show_t"));
        last.put("qilw_sdk_show_t", System.currentTimeMillis() - 30_000);
        assertTrue(throttle.tryAcquire("qilw_sdk_show_t"));
    }

    @Test
    public void hashUtilsHexesSignedBytes() {
        // "abc" digests to bytes above 0x7f, which must not come out sign-extended.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5HexString("abc"));
        assertEquals("", HashUtils.md5HexString(""));
        assertTrue(HashUtils.generateId().matches("[0-9a-f]{64}"));
    }
}
