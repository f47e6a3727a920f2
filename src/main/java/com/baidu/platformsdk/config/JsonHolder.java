/*
 * A mutable holder that carries one JSONObject reference in a public field.
 */
package com.baidu.platformsdk.config;

import org.json.JSONObject;

public final class JsonHolder {
    public JSONObject json;

    public JsonHolder(JSONObject json) {
        this.json = json;
    }
}
