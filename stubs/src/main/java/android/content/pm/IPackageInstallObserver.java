package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in: the framework's install observer, which android-all 15 no longer holds (it has only
 * IPackageInstallObserver2, another contract). An in-build copy under the framework name, so that
 * IApplicationService and ApplicationManager compile and run; it lives in stubs/ beside the other
 * stand-ins, and Robolectric's sandbox loads it from the build's classes like any class that
 * android-all lacks. Code 1 carries packageInstalled(packageName, returnCode).
 */
public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IPackageInstallObserver {
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPackageInstallObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IPackageInstallObserver)) {
                return (IPackageInstallObserver) iin;
            }
            return new IPackageInstallObserver.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    int _returnCode = data.readInt();
                    packageInstalled(_packageName, _returnCode);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy2 implements IPackageInstallObserver {
            private IBinder mremote;

            Proxy2(IBinder remote) {
                mremote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mremote;
            }

            @Override
            public final void packageInstalled(String packageName, int returnCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(returnCode);
                    // The framework declares IPackageInstallObserver oneway, so its proxy sends
                    // this call with FLAG_ONEWAY, returns at once and reads no reply. This stub
                    // passes flag 0 instead, so the call blocks until packageInstalled returns,
                    // and readException rethrows any exception the other side wrote back.
                    mremote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
