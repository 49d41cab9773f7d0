package com.u8.sdk.logic;

/**
 * A log function that a game submits through U8User.submitLogFunction; this channel takes none.
 */
public class U8LogFunction {
}
