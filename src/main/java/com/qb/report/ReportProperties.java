/*
 * A process-wide singleton mapping report property keys to fixed string values or to
 * ValueProviders. A lookup checks the fixed value first, then the provider, then the caller's
 * default. Both maps are write-once per key, so later setProperty or addProvider calls for a key
 * already present are ignored. The three provider kinds differ only in when they call compute
 * again.
 */
package com.qb.report;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReportProperties {

    public static final String PACKAGE_NAME = "$packageName";

    public static final String APP_VERSION = "$appVersion";

    public static final String MAIN_PROCESS_NAME = "$mainProcessName";

    public static final String IS_MAIN_PROCESS = "$isMainProcess";

    public static final String APP_ID = "$appId";

    public static final String DEVICE_ID = "$deviceId";

    public static final String CHANNEL = "$channel";

    public static final String USER_ID = "$userId";

    @Deprecated
    public static final String CREATE_TIME = "$createTime";

    public static final String ACTIVATE_TIME = "$activateTime";

    public static final String AD_VERSION = "$adVersion";

    public static final String MON_VERSION = "$monVersion";

    public static final String TASK_VERSION = "$taskVersion";

    public static final String CONTENT_VERSION = "$contentVersion";

    public static final String COUNTRY = "$country";

    public static final String IP = "$ip";

    public static final String PROVINCE = "$province";

    public static final String CITY = "$city";

    /**
     * Created on the first setProperty; lookups before then skip straight to the providers.
     */
    private HashMap<String, String> properties = null;

    private HashMap<String, ValueProvider> providers = null;

    private String channel;

    /**
     * For example, a key with fixed value "a" and a provider returns "a"; the provider runs only
     * when no fixed value exists, and a null from it yields defaultValue.
     */
    private String getPropertyInner(String key, String defaultValue) {
        String value = null;
        if (properties != null) {
            value = properties.get(key);
        }

        if (value != null) {
            return value;
        }

        if (providers != null) {
            ValueProvider provider = providers.get(key);
            if (provider != null) {
                value = provider.get();
            }
        }

        if (value != null) {
            return value;
        }

        return defaultValue;
    }

    /**
     * 不能够改变Key对应的Value，只能首次设置，再次设置不生效
     */
    private void setPropertyInner(String key, String value) {
        if (properties == null) {
            properties = new HashMap<String, String>();
        }

        // containsKey is used, so storing null also locks the key; later gets then fall through to
        // the provider or the default.
        if (!properties.containsKey(key)) {
            properties.put(key, value);
        } else {
            if (ReportLog.isDebug()) {
                ReportLog.logWarn("Properties#setPropertyInner: 对不起，你不能修改我{}, 我只能设置一次哦～～", key);
            }
        }
    }

    public static ReportProperties getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void setProperty(String property, String value) {
        getInstance().setPropertyInner(property, value);
    }

    private ReportProperties() {
    }

    public static String getProperty(String property, String defaultValue) {
        return getInstance().getPropertyInner(property, defaultValue);
    }

    public String getChannel() {
        return channel;
    }

    private void applyConfig(ReportConfig config) {
        // A null channel becomes "". A later init changes this field but not the CHANNEL property,
        // which keeps its first value, so getChannel and getProperty(CHANNEL) can differ.
        channel = config.channel == null ? "" : config.channel;
        setProperty(CHANNEL, channel);
    }

    public static void init(ReportConfig config) {
        getInstance().applyConfig(config);
    }

    public String getDeviceId() {
        return getProperty(DEVICE_ID, "");
    }

    public interface ValueProvider {
        String get();
    }

    /**
     * 动态值生成器，属性每次get的时候都会重新计算
     */
    public static abstract class DynamicValueProvider implements ValueProvider {
        @Override
        public String get() {
            return compute();
        }

        public abstract String compute();
    }

    /**
     * 一次值生成器，首次获取后，后续都是使用相同值
     */
    public static abstract class OnceValueProvider implements ValueProvider {
        /**
         * The flag starts true and getAndSet(false) flips it on the first get, so compute runs
         * once and even a null result is kept.
         */
        private AtomicBoolean computedOnce = new AtomicBoolean(true);
        private String value;

        @Override
        public String get() {
            if (computedOnce.getAndSet(false)) {
                value = compute();
            }
            return value;
        }

        public abstract String compute();
    }

    /**
     * 值缓存生成器，成功获取后便会一直使用，如果获取失败，则会每次都尝试获取，直到成功
     */
    public static abstract class CachingValueProvider implements ValueProvider {
        private String cachedValue;

        @Override
        public String get() {
            // Null or empty results are not kept, so compute runs on every get until it returns a
            // non-empty string.
            if (TextUtils.isEmpty(cachedValue)) {
                cachedValue = compute();
            }
            return cachedValue;
        }

        public abstract String compute();
    }

    private void addProviderInner(String property, ValueProvider valueProvider) {
        if (providers == null) {
            providers = new HashMap<String, ValueProvider>();
        }

        // The first provider registered for a key wins; later ones are dropped silently.
        if (!providers.containsKey(property)) {
            providers.put(property, valueProvider);
        }
    }

    public static void addProvider(String property, ValueProvider valueProvider) {
        getInstance().addProviderInner(property, valueProvider);
    }

    /**
     * The holder class makes the instance on first use of getInstance, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static final ReportProperties INSTANCE = new ReportProperties();
    }

    public static class ReportConfig {
        private String channel;

        public ReportConfig setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public ReportConfig setAppId(String appId) {
            return this;
        }

        @Deprecated
        public ReportConfig  setCreateTime(String createTime) {
            return this;
        }
    }
}
