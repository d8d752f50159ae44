/*
 * Gives a client file-system and USB-mount operations that run in another process, addressed by
 * path strings. A caller wraps an IBinder with Stub.asInterface and gets either the local service
 * or a proxy. The proxy writes the interface token and the arguments into a Parcel and sends them
 * under a fixed transaction code. Stub.onTransact reads them back in the same order, calls the
 * subclass and writes the result. Boolean results travel as int 1 or 0 and the file list as a
 * string array, so both ends must agree on each code and on argument order.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFileOprationService extends IInterface {
    public boolean copy(String from, String to) throws RemoteException;
    public boolean move(String from, String to) throws RemoteException;
    public boolean mkdirs(String dirPath) throws RemoteException;
    public boolean chmod(String mode, String file) throws RemoteException;
    public boolean delete(String filePath) throws RemoteException;
    public boolean createNewFile(String filePath) throws RemoteException;
    public String[] getFileList(String filePath) throws RemoteException;
    public boolean mountUsbDevice() throws RemoteException;
    public boolean umountUsbDevice() throws RemoteException;

    public static abstract class Stub extends Binder implements IFileOprationService  {
        /**
         * Written by every proxy call and checked by enforceInterface before arguments are read; a
         * mismatched token stops the call.
         */
        private static final String DESCRIPTOR = "com.dralero.frame.aidl.IFileOprationService";
        /**
         * Codes are the wire contract: getFileList is 9 though declared seventh, so new calls must
         * take unused numbers rather than shifting existing ones.
         */
        static final int TRANSACTION_copy = 1;
        static final int TRANSACTION_move = 2;
        static final int TRANSACTION_mkdirs = 3;
        static final int TRANSACTION_chmod = 4;
        static final int TRANSACTION_delete = 5;
        static final int TRANSACTION_createNewFile = 6;
        static final int TRANSACTION_mountUsbDevice = 7;
        static final int TRANSACTION_umountUsbDevice = 8;
        static final int TRANSACTION_getFileList = 9;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder registered with this descriptor in the same process
         * is returned directly, so calls skip marshalling; anything else gets a proxy.
         */
        public static IFileOprationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IFileOprationService) {
                return (IFileOprationService) iin;
            }

            return new FileOprationServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the code: each case checks the token, reads the arguments in the order the
         * proxy wrote them, calls the subclass, then writes the no-exception header followed by
         * the result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads source then destination, matching the proxy writing from before to;
                // swapping these reads would swap the paths.
                case TRANSACTION_copy: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean value = copy(_arg0, _arg1);
                    reply.writeNoException();
                    // A boolean result is sent as 1 for true and 0 for false; the proxy treats any
                    // nonzero int as true.
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
                case TRANSACTION_move: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean value = move(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
                // Takes a single path string.
                case TRANSACTION_mkdirs: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean value = mkdirs(_arg0);
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
                // Mode is read before the file path, the reverse of copy and move where a path
                // comes first, so callers must pass chmod(mode, file).
                case TRANSACTION_chmod: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean value = chmod(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
                // Single path in, boolean out, same layout as mkdirs.
                case TRANSACTION_delete: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean value = delete(_arg0);
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
                // Same one-path, one-boolean layout as delete.
                case TRANSACTION_createNewFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean value = createNewFile(_arg0);
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
	            // No arguments follow the token; only the boolean result is returned.
	            case TRANSACTION_mountUsbDevice: {
	            	data.enforceInterface(DESCRIPTOR);
	            	boolean value = mountUsbDevice();
	                reply.writeNoException();
	                reply.writeInt((value ? 1 : 0));
	                return true;
	            }
                // Mirrors the mount case: token only, boolean reply.
                case TRANSACTION_umountUsbDevice: {
                	data.enforceInterface(DESCRIPTOR);
                	boolean value = umountUsbDevice();
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
        	        return true;
                }
                // The array is written with writeStringArray, which records a null array as length
                // -1, so a null result reaches the proxy as null rather than an empty array.
                case TRANSACTION_getFileList: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String[] value = getFileList(_arg0);
                    reply.writeNoException();
                    reply.writeStringArray(value);
                    return true;
                }
                // Unknown codes go to Binder's default handling, which returns its own result.
                default:
                    return super.onTransact(code, data, reply, flags);


            }
        }

        /**
         * Client-side implementation for a binder in another process; each method blocks on
         * transact until the remote side replies.
         */
        private static final class FileOprationServiceProxy implements IFileOprationService {

            /**
             * The remote binder; asBinder returns it, so the proxy can be passed on as an IBinder.
             */
            private IBinder remote;

            FileOprationServiceProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            /**
             * For copy("/a", "/b") the data parcel holds the token, "/a", "/b"; the stub reads
             * them in that order, and a true result comes back as int 1.
             */
            @Override
            public final boolean copy(String from, String to) throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    data.writeString(to);
                    remote.transact(TRANSACTION_copy, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true; the stub only ever writes 1 or 0.
                    returnValue = reply.readInt() != 0;
                } finally {
                    // Recycled in finally, so parcels return to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            /**
             * Same layout as copy under its own code: source first, destination second.
             */
            @Override
            public final boolean move(String from, String to) throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    data.writeString(to);
                    remote.transact(TRANSACTION_move, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            /**
             * Sends one path; the remote result decides the returned boolean.
             */
            @Override
            public final boolean mkdirs(String dirPath) throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dirPath);
                    remote.transact(TRANSACTION_mkdirs, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            /**
             * Writes mode first and file second, matching the stub's read order for this code.
             */
            @Override
            public final boolean chmod(String mode, String file) throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mode);
                    data.writeString(file);
                    remote.transact(TRANSACTION_chmod, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            /**
             * One path out, boolean back; a remote exception surfaces from readException instead
             * of a false result.
             */
            @Override
            public final boolean delete(String filePath) throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(filePath);
                    remote.transact(TRANSACTION_delete, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            /**
             * Same layout as delete under code 6.
             */
            @Override
            public final boolean createNewFile(String filePath) throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(filePath);
                    remote.transact(TRANSACTION_createNewFile, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

	        /**
	         * Only the token is sent; the remote side decides what is mounted.
	         */
	        @Override
	        public final boolean mountUsbDevice() throws RemoteException {
		        boolean returnValue;
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        
		        try {
			        data.writeInterfaceToken(DESCRIPTOR);
			        remote.transact(TRANSACTION_mountUsbDevice, data, reply, 0);
			        reply.readException();
			        returnValue = reply.readInt() != 0;
		        } finally {
			        reply.recycle();
			        data.recycle();
		        }
		        return returnValue;
	        }
	        
	        /**
	         * Counterpart of mountUsbDevice under code 8, again with no arguments.
	         */
	        @Override
	        public final boolean umountUsbDevice() throws RemoteException {
		        boolean returnValue;
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        
		        try {
			        data.writeInterfaceToken(DESCRIPTOR);
			        remote.transact(TRANSACTION_umountUsbDevice, data, reply, 0);
			        reply.readException();
			        returnValue = reply.readInt() != 0;
		        } finally {
			        reply.recycle();
			        data.recycle();
		        }
		        return returnValue;
	        }
	        
            @Override
            public final String[] getFileList(String dirPath) throws RemoteException {
                String[] returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dirPath);
                    remote.transact(TRANSACTION_getFileList, data, reply, 0);
                    reply.readException();
                    // createStringArray rebuilds the array from its recorded length, giving null
                    // when the service returned null.
                    returnValue = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }
        }
    }
}
