/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the SDK's settings, made by
 * SapiConfiguration.Builder and handed to SapiAccountManager.init.
 */
package com.baidu.sapi2;

import android.content.Context;

public class SapiConfiguration {
    public final Context context;
    public final String tpl;
    public final String appId;
    public final String appKey;
    public final String wxAppID;
    public final String qqAppID;
    public final boolean debug;
    public final boolean supportFaceLogin;
    /** a phone number the sign-in pages fill in */
    public String presetPhoneNumber;

    private SapiConfiguration(Builder builder) {
        this.context = builder.context;
        this.tpl = builder.tpl;
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.wxAppID = builder.wxAppID;
        this.qqAppID = builder.qqAppID;
        this.debug = builder.debug;
        this.supportFaceLogin = builder.supportFaceLogin;
    }

    public static class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private String appKey;
        private String sofireAppKey;
        private String sofireSecKey;
        private int sofireHostId;
        private String oneKeyLoginAppId;
        private String oneKeyLoginAppKey;
        private String wxAppID;
        private String qqAppID;
        private boolean debug;
        private boolean supportFaceLogin;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appKey) {
            this.tpl = tpl;
            this.appId = appId;
            this.appKey = appKey;
            return this;
        }

        public Builder sofireSdkConfig(String appKey, String secKey, int hostId) {
            this.sofireAppKey = appKey;
            this.sofireSecKey = secKey;
            this.sofireHostId = hostId;
            return this;
        }

        public Builder oneKeyLoginConfig(String appId, String appKey) {
            this.oneKeyLoginAppId = appId;
            this.oneKeyLoginAppKey = appKey;
            return this;
        }

        public Builder wxAppID(String wxAppID) {
            this.wxAppID = wxAppID;
            return this;
        }

        public Builder qqAppID(String qqAppID) {
            this.qqAppID = qqAppID;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setSupportFaceLogin(boolean supportFaceLogin) {
            this.supportFaceLogin = supportFaceLogin;
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
