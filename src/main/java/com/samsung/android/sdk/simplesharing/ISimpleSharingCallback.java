/*
 * Binder callback interface that carries one response Bundle across processes. Stub is extended on
 * the receiving side and unpacks incoming transactions into onResponse; Proxy wraps a remote
 * binder and packs calls into transactions. Both sides must agree on the descriptor, the
 * transaction code and the parcel layout: the interface token, an int presence flag of 1 or 0,
 * then the Bundle when present.
 */
package com.samsung.android.sdk.simplesharing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface AIDL.
 */
public interface ISimpleSharingCallback extends IInterface {
    void onResponse(Bundle response);

    abstract class Stub extends Binder implements ISimpleSharingCallback {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.simplesharing.ISimpleSharingCallback";
        /**
         * Equal to IBinder.FIRST_CALL_TRANSACTION; sender and receiver must use the same code.
         */
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            // Registers this object under the descriptor so that asInterface in the same process
            // finds it through queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the Stub itself, so calls skip parceling; otherwise it
         * wraps the binder in a Proxy.
         */
        public static ISimpleSharingCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ISimpleSharingCallback) {
                return (ISimpleSharingCallback) iface;
            } else {
                return new Proxy(binder);
            }
        }

        public static ISimpleSharingCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Stores only the first non-null implementation; later calls and null arguments return
         * false and change nothing.
         */
        public static boolean setDefaultImpl(ISimpleSharingCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResponse:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence flag written by Proxy; a flag of 0 delivers a null
                    // Bundle.
                    Bundle _id = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onResponse(_id);
                    // Signals success to the caller, whose readException then returns normally.
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISimpleSharingCallback {
            public static ISimpleSharingCallback sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResponse(Bundle bundle) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        if (bundle != null) {
                            _data.writeInt(1);
                            bundle.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }

                        // The call is synchronous, with flags of 0. If the remote reports that it
                        // did not handle the code and a default implementation is set, that
                        // default receives the call instead.
                        if (!mRemote.transact(Stub.TRANSACTION_onResponse, _data, _reply, 0)
                                && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onResponse(bundle);
                            return;
                        }

                        // Rethrows any exception the receiving side wrote into the reply.
                        _reply.readException();
                    } finally {
                        // Both parcels come from a pool and go back on every path, including the
                        // early return.
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    // onResponse declares no checked exceptions, so a RemoteException from
                    // transact leaves as an undeclared checked exception.
                    throw sneakyThrow(e);
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            // Rethrows the checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    /**
     * No-op implementation with no binder; it can be passed to setDefaultImpl.
     */
    class Default implements ISimpleSharingCallback {
        @Override
        public void onResponse(Bundle response) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
