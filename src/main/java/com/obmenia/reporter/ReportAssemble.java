/*
 * Configuration read by TaskMaker. debug, skipMemoryCache and the first UrlConfig are fixed by the
 * Builder. The URL config, heartbeat interval and heartbeat switch can change later.
 */
package com.obmenia.reporter;

import com.obmenia.reporter.util.UrlConfig;

/**
 * 上报配置：地址、心跳间隔（毫秒）和心跳开关；间隔和开关可由服务器配置随时修改。
 */
public class ReportAssemble {
    private final boolean debug;
    private final boolean skipMemoryCache;
    /**
     * volatile because these may be changed while the main-thread tick is running, and the tick
     * must see the new value on its next read.
     */
    private volatile UrlConfig urlConfig;
    /**
     * Default interval is 60 × 1000 = 60000 ms, one minute between ticks.
     */
    private volatile long sessionTime = 60 * 1000L;
    private volatile boolean useheart = true;

    private ReportAssemble(Builder builder) {
        this.debug = builder.debug;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.urlConfig = builder.urlConfig;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * When true, events whose sending failed are dropped instead of being kept for the next flush.
     */
    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    /**
     * Package-private, so it is changed only through TaskMaker.reSetUrl, which skips the change
     * before init.
     */
    void setUrlConfig(UrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public boolean isUseheart() {
        return useheart;
    }

    public void setUseheart(boolean useheart) {
        this.useheart = useheart;
    }

    public static class Builder {
        private boolean debug;
        private boolean skipMemoryCache;
        private UrlConfig urlConfig;

        public Builder() {
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder skipMemoryCache(boolean skip) {
            this.skipMemoryCache = skip;
            return this;
        }

        public Builder setUrlConfig(UrlConfig urlConfig) {
            this.urlConfig = urlConfig;
            return this;
        }

        public ReportAssemble build() {
            return new ReportAssemble(this);
        }
    }
}
