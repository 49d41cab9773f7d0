/*
 * Application subclass that forwards the process lifecycle to the U8SDK singleton. Base-context
 * attachment, configuration changes, creation and termination are each passed to the superclass
 * first, then logged, then handed on to U8SDK.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.prinoren.sdk.SdkApplication;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class PrinoRenApplication extends SdkApplication {
        private String TAG = "U8-PrinoRen";

        @Override
        public void attachBaseContext(Context base) {
                super.attachBaseContext(base);
                Log.d(TAG, "attachBaseContext: ");
                // Runs after super.attachBaseContext, so U8SDK receives a context that the base
                // class has already attached.
                U8SDK.getInstance().onAppAttachBaseContext(this, base);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                Log.d(TAG, "onConfigurationChanged: ");
                U8SDK.getInstance().onAppConfigurationChanged(this, newConfig);
        }

        @Override
        public void onTerminate() {
                super.onTerminate();
                Log.d(TAG, "onTerminate: ");
                U8SDK.getInstance().onTerminate();
        }

        @Override
        public void onCreate() {
                Logger.d("SafeDK|SafeDK: App> Lcom/u8/sdk/PrinoRenApplication;->onCreate()V");
                // The DexBridge hook runs before super.onCreate and before the U8SDK call, so its
                // work precedes both the base class's and the SDK's creation logic.
                DexBridge.appClassOnCreateBefore(this);
                super.onCreate();
                Log.d(TAG, "onProxyCreate: ");
                U8SDK.getInstance().onAppCreate(this);
        }
}
