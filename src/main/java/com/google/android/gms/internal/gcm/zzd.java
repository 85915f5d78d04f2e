/*
 * Base binder interface that keeps an IBinder and a descriptor string; asBinder hands back the
 * stored binder.
 */
package com.google.android.gms.internal.gcm;

import android.os.IBinder;
import android.os.IInterface;

public class zzd implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    /**
     * Protected, so only subclasses create it and supply the binder and descriptor.
     */
    protected zzd(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = str;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }
}
