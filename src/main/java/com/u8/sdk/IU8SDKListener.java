package com.u8.sdk;

/**
 * What a game registers with U8SDK.setSDKListener to receive the SDK's results.
 */
public interface IU8SDKListener {
    /**
     * A result: 1 init done, 4 login done, 5 login failed, 10 paid, 11 pay failed, 12 ad reward,
     * 13 ad load failed, 23 shared, 24 share cancelled or failed, 48 the user's region (JSON).
     */
    void onResult(int code, String msg);

    /** The login result as JSON: token and user_id. */
    void onLoginResult(String result);

    void onLogout();

    /** The user chose to leave the game; the game closes itself. */
    void onExit();
}
