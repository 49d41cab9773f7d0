/*
 * Tests GoogleAdUtils.getGGAdId, which reports the advertising id through a callback. The first
 * set-up has no Google Play services package, and the callback must get null. The second has an
 * installed package whose identifier service is a local Binder that answers the id call. readAdId
 * bridges the asynchronous callback by polling a shared reference while idling the main looper.
 */
package com.u8.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String readAdId() throws InterruptedException {
        // The unset marker tells a callback that has not run yet apart from one that delivered
        // null, which is the answer the first test expects.
        AtomicReference<String> id = new AtomicReference<>("unset");
        GoogleAdUtils.getGGAdId(app, id::set);
        // Up to 500 rounds of 10 ms, about five seconds; idling runs whatever was posted to the
        // main thread, and the sleep gives background work time to post.
        for (int i = 0; i < 500 && "unset".equals(id.get()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return id.get();
    }

    @Test
    public void withoutGooglePlayServicesTheIdIsNull() throws Exception {
        assertNull(readAdId());
    }

    @Test
    public void readsTheIdFromGooglePlayServices() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registers the package with the shadow package manager, so a lookup by that name
        // succeeds.
        shadowOf(app.getPackageManager()).installPackage(gms);
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface rejects the call unless the caller wrote this interface token
                // first, so the test also checks the request format.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                // Only transaction code 1 returns the id; any other code gets a null string.
                reply.writeString(code == 1 ? "38400000-8cf0-11bd-b23e-10b96e40000d" : null);
                return true;
            }
        };
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(gms.packageName);
        // From here on, binding an intent with this action and package connects to the local
        // Binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(gms.packageName, "AdvertisingIdService"), service);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", readAdId());
    }
}
