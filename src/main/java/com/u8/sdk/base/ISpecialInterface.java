package com.u8.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.u8.sdk.logic.SDKParams;

/**
 * A channel's plug-in for its own features (type 7 in the channel settings).
 */
public interface ISpecialInterface {
    boolean isSupportMethod(String methodName);

    void callSpecailFunc(Activity activity, String funcName, SDKParams params);

    void showGameCenter(Activity activity);

    void showPostDetail(Activity activity, String postId, String channelId);

    boolean isFromGameCenter(Activity activity, Intent intent);

    void performFeature(Activity activity, String featureType);
}
