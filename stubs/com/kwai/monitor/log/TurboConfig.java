// Stand-in for the Kwai ad-attribution SDK: the settings TurboAgent.init is given.
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    final String appId;
    final String appChannel;
    final String appName;

    private TurboConfig(TurboConfigBuilder builder) {
        appId = builder.appId;
        appChannel = builder.appChannel;
        appName = builder.appName;
    }

    public static class TurboConfigBuilder {
        private String appId;
        private String appChannel;
        private String appName;
        private boolean enableDebug;
        private OAIDProxy oaidProxy;

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        /**
         * The proxy is stored but nothing here ever calls it, so no OAID is read; the real SDK
         * takes the device OAID through it.
         */
        public TurboConfigBuilder setOAIDProxy(OAIDProxy oaidProxy) {
            this.oaidProxy = oaidProxy;
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
