package com.u8.sdk.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * Named string parameters: the channel's SDK params (U8SDK.getSDKParams) or the ones a game passes
 * to U8Special.callSpecailFunc.
 */
public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    /** The value of key, or null when there is none. */
    public String getString(String key) {
        return params.get(key);
    }

    @Override
    public String toString() {
        return "SDKParams" + params;
    }
}
