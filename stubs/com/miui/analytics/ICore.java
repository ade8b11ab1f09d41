// Stand-in for the remote analytics core's binder interface (ICore and its Stub), bound by CoreServiceConnector.
package com.miui.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ICore extends IInterface {
    abstract class Stub extends Binder implements ICore {
        private static final String DESCRIPTOR = "com.miui.analytics.ICore";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static ICore asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gets only asBinder here, while AIDL's Proxy forwards each call
            // through transact.
            return local instanceof ICore ? (ICore) local : () -> obj;
        }
    }
}
