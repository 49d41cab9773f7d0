/*
 * Fetches the advertising id by binding to the identifier service of Google Play services and
 * making one raw binder call on it. getAdvertisingIdInfo first checks that it is off the main
 * looper and that the services package is installed. It then binds and waits up to ten seconds for
 * the connection, which the ServiceConnection hands over through a one-slot queue. readId writes
 * the interface token, runs transaction 1 and reads the reply. Once waiting ends, the binding is
 * released whether the read succeeded or not.
 */
package com.u8.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id from Google Play services' identifier service, binding to it
 * directly. It blocks, so it must not run on the main thread; it throws where Google Play services
 * is missing or does not answer.
 */
public class AdvertisingIdClient {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Code of the get-id call on the service interface; the reply holds an exception header
     * followed by the id string.
     */
    private static final int TRANSACTION_GET_ID = 1;

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        // onServiceConnected is delivered on the main thread, so waiting for it from that thread
        // would stall until the timeout; the call is refused up front instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws PackageManager.NameNotFoundException when the package is absent; the returned
        // info is not used, only the check matters.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        // Capacity one: offer on a full queue returns false instead of blocking, so a repeated
        // connection callback cannot stall the thread it runs on.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(GMS_PACKAGE);
        // A false answer means nothing matched the intent; no connection was made, so there is
        // nothing to unbind on this path.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services' advertising id service is not available");
        }
        try {
            // poll with a timeout rather than take, so a service that never connects ends in the
            // IOException below after ten seconds instead of hanging.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services' advertising id service did not connect");
            }
            return new Info(readId(binder));
        } finally {
            // Runs after a successful read, after the timeout and after a failed transaction
            // alike; by then the id has already been copied out of the reply.
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, and moves past the
            // exception header so the next read gets the string.
            reply.readException();
            return reply.readString();
        } finally {
            // Parcels are taken from a shared pool, so both are returned whether transact
            // succeeded or threw.
            reply.recycle();
            data.recycle();
        }
    }
}
