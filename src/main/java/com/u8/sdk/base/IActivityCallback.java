package com.u8.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's events, as the game forwards them to U8SDK; a channel plug-in registers one
 * through U8SDK.setActivityCallback.
 */
public interface IActivityCallback {
    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onRestart();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void attachBaseContext(Context newBase);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
