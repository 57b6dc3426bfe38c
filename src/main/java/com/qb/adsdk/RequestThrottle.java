package com.qb.adsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求限频器
 *
 * 若 {@link #tryAcquire(String)} 返回 false，表示该 key 为 null，
 * 或距上次请求未超过设定间隔。
 */
public class RequestThrottle {

    /**
     * Minimum gap between allowed requests for one filtered key: 30000 ms.
     */
    private static long intervalMillis = 30000L;

    private Map<String, Long> lastRequestTimes = new HashMap<>();

    // 仅对包含以下关键字的 key 生效，其余 key 不做拦截
    private String[] filterKeys = {"qilw_sdk_"};

    private RequestThrottle() { }

    private static final class InstanceHolder {
        private static final RequestThrottle INSTANCE = new RequestThrottle();
    }

    public static RequestThrottle getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean matchesFilterKey(String key) {
        for (String filterKey : filterKeys) {
            if (key.contains(filterKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 尝试获取请求许可。
     * 仅对包含 "qilw_sdk_" 的 key 进行限频，其余 key 直接放行。
     *
     * @param key 限频键
     * @return true 允许请求，false 限频拦截或 key 为 null
     */
    public boolean tryAcquire(String key) {
        if (key == null) {
            return false;
        }

        if (!matchesFilterKey(key)) {
            return true;
        }

        // Example: a call at t=0 passes and records 0. A call at 29999 ms is refused and leaves
        // the time unchanged. A call at 30000 ms passes and records 30000.
        Long lastTime = lastRequestTimes.get(key);
        if (lastTime == null) {
            lastRequestTimes.put(key, System.currentTimeMillis());
            return true;
        }

        long now = System.currentTimeMillis();
        if (now - lastTime < intervalMillis) {
            return false;
        }

        lastRequestTimes.put(key, now);
        return true;
    }
}
