package com.u8.sdk.logic;

/**
 * Base of a channel's user plug-in (type 1 in the channel settings): every call does nothing until
 * the plug-in overrides it.
 */
public class U8UserAdapter {

    public boolean isSupportMethod(String methodName) {
        return false;
    }

    public void login() {
    }

    public void logout() {
    }

    public void submitExtraData(UserExtraData data) {
    }

    public void submitLogFunction(U8LogFunction data) {
    }
}
