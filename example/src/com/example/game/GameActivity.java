/*
 * The listener is set on the U8SDK singleton before init is called, so it is already in place for
 * whatever init reports. Each lifecycle, intent, activity-result, permission, configuration and
 * back-press override calls the framework's super method first and then the U8SDK method for the
 * same event. Login is not started in onCreate but from the listener, once a result with code 1
 * arrives, and onExit finishes the activity.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8User;

/**
 * A game's activity, doing what a game does with the SDK: it registers a listener, starts the SDK,
 * forwards its lifecycle and results, and logs in once the SDK is ready. It prints each result.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the init call below, so no result that init reports can arrive before
        // a listener exists.
        U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
            @Override
            public void onResult(int code, String msg) {
                System.out.println("game: result " + code + " " + msg);
                // Code 1 is the only result this activity acts on, by starting the login; every
                // other code is only printed.
                if (code == 1) {
                    U8User.getInstance().login();
                }
            }

            @Override
            public void onLoginResult(String result) {
                System.out.println("game: login " + result);
            }

            @Override
            public void onLogout() {
                System.out.println("game: logout");
            }

            @Override
            public void onExit() {
                System.out.println("game: exit");
                // When the SDK reports exit, the game's activity closes; onDestroy then passes the
                // teardown on to U8SDK.
                finish();
            }
        });
        U8SDK.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        U8SDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        U8SDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        U8SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        U8SDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        U8SDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        U8SDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        U8SDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        U8SDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // U8SDK hears of the back press only after the framework has handled it, which by default
        // finishes this activity.
        super.onBackPressed();
        U8SDK.getInstance().onBackPressed();
    }
}
