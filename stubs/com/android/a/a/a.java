/*
 * Stand-in for the device's messaging app's background sender interface
 * (com.samsung.mms.transaction.IMessageBackgroundSender, an AIDL interface that the messaging app
 * ships; the app's files name it by its minified name). a() starts listening for message states,
 * b() stops, a(requestApp, requestId, intent) sends the message the intent holds. The messaging
 * service itself is com.android.mms.transaction.MessageBackgroundSenderService (stubs/).
 */
package com.android.a.a;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {

    void a() throws RemoteException;

    void b() throws RemoteException;

    void a(int requestApp, int requestId, Intent request) throws RemoteException;

    /** The interface's stub: a binder in the messaging service, or the interface of one. */
    abstract class a_2 extends Binder implements a {
        static final String DESCRIPTOR = "com.samsung.mms.transaction.IMessageBackgroundSender";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind a binder (the stand-in runs in the app's process). */
        public static a a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof a ? (a) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
