package com.u8.sdk.logic;

public class Constants {
    /** Sent as the Y-U8-VER header of every U8HttpUtils request. */
    public static final String SDK_VERSION = "1.0.0";
}
