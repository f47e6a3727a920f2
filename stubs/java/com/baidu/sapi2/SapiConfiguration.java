/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the SDK's settings, made by
 * SapiConfiguration.Builder and handed to SapiAccountManager.init. The stand-in signs in locally,
 * so of the product-line, sofire, one-key and social app ids it keeps none; it keeps the context.
 */
package com.baidu.sapi2;

import android.content.Context;

public class SapiConfiguration {
    public final Context context;
    /** a phone number the sign-in pages fill in */
    public String presetPhoneNumber;

    private SapiConfiguration(Builder builder) {
        this.context = builder.context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appKey) {
            return this;
        }

        public Builder sofireSdkConfig(String appKey, String secKey, int hostId) {
            return this;
        }

        public Builder oneKeyLoginConfig(String appId, String appKey) {
            return this;
        }

        public Builder wxAppID(String wxAppID) {
            return this;
        }

        public Builder qqAppID(String qqAppID) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder setSupportFaceLogin(boolean supportFaceLogin) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
