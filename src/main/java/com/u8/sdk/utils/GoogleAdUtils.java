/*
 * Looks up the device's Google advertising id off the main thread and reports it through
 * `OnDeviceIdsRead`. `getGGAdId` runs the lookup in an `AsyncTask` on a new executor. Any failure
 * is logged and reported as a null id. `onPostExecute` delivers the result to the callback, and
 * `AsyncTask` runs that step on the main thread.
 */
package com.u8.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleAdUtils {
    private static final String TAG = "u8-GoogleAdUtils";

    public static void getGGAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        Log.d(TAG, "getGGAdId");

       // Each call creates its own single-thread executor, shut down so that its thread ends
       // once the lookup has run.
       ExecutorService executor = Executors.newSingleThreadExecutor();
       new AsyncTask<Void, Void, String>() {

           @Override
           protected String doInBackground(Void... voids) {

               Log.d(TAG, "doInBackground");

               try {
                   return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
               } catch (Exception e) {
                   Log.e(TAG, "doInBackground Exception: ");
                   e.printStackTrace();
               }

               // Reached only after an exception, so the callback then receives null.
               return null;
           }

           @Override
           protected void onPostExecute(String googleAdId) {
               Log.d(TAG, "getGGAdId onPostExecute : " + googleAdId);
               onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
           }
       }.executeOnExecutor(executor);
       // `shutdown` lets the already submitted lookup finish and only refuses new tasks.
       executor.shutdown();
    }

    /**
     * Implementations must accept a null id, which signals a failed lookup.
     */
    public interface OnDeviceIdsRead {
        void onGoogleAdIdRead(String googleAdId);
    }
}
