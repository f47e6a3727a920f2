/*
 * Stand-in for the vendor's SSO client interface com.baidu.sso.client.aidl.ISsoService (another
 * app's single-sign-on service), written as the Java that the AIDL tool makes for:
 *   interface ISsoService {
 *       void registerCallback(ISsoCallback cb); void unregisterCallback(ISsoCallback cb);
 *       void requestSso(String version); }
 */
package com.baidu.sso.client.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISsoService extends IInterface {

    void registerCallback(ISsoCallback callback) throws RemoteException;

    void unregisterCallback(ISsoCallback callback) throws RemoteException;

    /** asks for the signed-in account; the answer goes to the registered callbacks */
    void requestSso(String version) throws RemoteException;

    abstract class Stub extends Binder implements ISsoService {
        private static final String DESCRIPTOR = "com.baidu.sso.client.aidl.ISsoService";
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestSso = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISsoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISsoService) {
                return (ISsoService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(ISsoCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(ISsoCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestSso:
                    data.enforceInterface(DESCRIPTOR);
                    requestSso(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ISsoService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(ISsoCallback callback) throws RemoteException {
                call(TRANSACTION_registerCallback, callback == null ? null : callback.asBinder(), null);
            }

            @Override
            public void unregisterCallback(ISsoCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterCallback, callback == null ? null : callback.asBinder(), null);
            }

            @Override
            public void requestSso(String version) throws RemoteException {
                call(TRANSACTION_requestSso, null, version);
            }

            private void call(int code, IBinder binder, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_requestSso) {
                        data.writeString(text);
                    } else {
                        data.writeStrongBinder(binder);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
