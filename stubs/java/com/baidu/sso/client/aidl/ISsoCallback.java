/*
 * Stand-in for the vendor's SSO client interface com.baidu.sso.client.aidl.ISsoCallback (the
 * interface another app's SSO service calls back through), written as the Java that the AIDL tool
 * makes for:  oneway interface ISsoCallback { void onResult(String result); }
 */
package com.baidu.sso.client.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISsoCallback extends IInterface {

    /** result: the signed-in account as JSON, or {"error_code":..,"error_msg":..} */
    void onResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements ISsoCallback {
        private static final String DESCRIPTOR = "com.baidu.sso.client.aidl.ISsoCallback";
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISsoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISsoCallback) {
                return (ISsoCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements ISsoCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
