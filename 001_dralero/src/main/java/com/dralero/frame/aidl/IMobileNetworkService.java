/*
 * Exposes mobile-network settings to clients in other processes. The calls insert or delete an APN
 * entry, pick a default one by id, set VPDN credentials and toggle a mode with a boolean.
 * Stub.asInterface gives the local service or a proxy that sends each call's arguments after the
 * interface token under a fixed code. Stub.onTransact reads them back in the same order, calls the
 * subclass and writes the result. insertAPN and deleteApn return the service's int unchanged,
 * while the other calls return booleans encoded as int 1 or 0.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMobileNetworkService extends IInterface {
    /**
     * 插入APN信息
     * @param publicName 公共名称
     * @param apn APN
     * @param type 类型
     */
    public int insertAPN(String publicName, String apn, String type) throws RemoteException;
    
    /**
     * 删除指定的APN
     * @param apnID APN信息ID   
     */
    public int deleteApn(int apnID) throws RemoteException;
    
    /**
     * 设置默认的APN
     * @param apnID APN信息ID 
     */
    public boolean setDefaultAPN(int apnID) throws RemoteException;
    
    /**
     * 设置VPDN信息
     * @param vpdnUser VPDN用户名
     * @param vpndPass VPDN密码
     */
    public boolean setVPDN(String vpdnUser, String vpndPass) throws RemoteException;
    
    /**
     * 飞行模式打开或关闭
     * @param enable true-开启，false-关闭
     */
    public boolean airplaneModeEnableDisable(boolean enable) throws RemoteException;
    
    /**
     * Receiving side: a concrete subclass implements the five methods, and this class turns
     * incoming parcels into calls on them.
     */
    public static abstract class Stub extends Binder implements IMobileNetworkService {
        /**
         * Written first by every proxy call and checked by enforceInterface; a call with another
         * token is stopped before any argument is read.
         */
        private static final String DESCRIPTOR = "com.dralero.frame.aidl.IMobileNetworkService";
        
        /**
         * Wire codes 1 to 5 in declaration order; a peer built with different numbers would reach
         * the wrong handler.
         */
        static final int TRANSACTION_insertAPN = 1;
        static final int TRANSACTION_deleteApn = 2;
        static final int TRANSACTION_setDefaultAPN = 3;
        static final int TRANSACTION_setVPDN = 4;
        static final int TRANSACTION_airplaneModeEnableDisable = 5;
    
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a same-process object registered under the descriptor is returned
         * directly, and any other binder is wrapped in a proxy.
         */
        public static IMobileNetworkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMobileNetworkService) {
                return (IMobileNetworkService) iin;
            }

            return new MobileNetworkServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        
        /**
         * Every case checks the token, reads arguments in the proxy's write order, calls the
         * subclass, then writes the no-exception header before the result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads publicName, apn and type in that order; the three are positional, so
                // swapping writes on the proxy would store values in the wrong fields.
                case TRANSACTION_insertAPN: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int value = insertAPN(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // The int result is written as is, so any value the service chooses, negative
                    // ones included, reaches the caller unchanged.
                    reply.writeInt(value);
                    return true;
                }    
                // Takes the id as a raw int and returns the service's int result unchanged.
                case TRANSACTION_deleteApn: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int value = deleteApn(_arg0);
                    reply.writeNoException();
                    reply.writeInt(value);
                    return true;
                }
                // Same id layout as deleteApn, but the result is a boolean sent as 1 or 0.
                case TRANSACTION_setDefaultAPN: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean value = setDefaultAPN(_arg0);
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
                // User is read before password, matching the proxy's order.
                case TRANSACTION_setVPDN: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean value = setVPDN(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
                case TRANSACTION_airplaneModeEnableDisable: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag arrives as an int; any nonzero value means enable.
                    boolean _arg0 = (0 != data.readInt());
                    boolean value = airplaneModeEnableDisable(_arg0);
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
            }
            // Codes outside 1 to 5 and the interface query go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for a service in another process; each method blocks in transact until the
         * reply is back.
         */
        private static final class MobileNetworkServiceProxy implements IMobileNetworkService {

            private IBinder remote;
            
            MobileNetworkServiceProxy(IBinder obj) {
                remote = obj;
            }
            
            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final int insertAPN(String publicName, String apn, String type) throws RemoteException {
                int returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(publicName);
                    data.writeString(apn);
                    data.writeString(type);
                    remote.transact(TRANSACTION_insertAPN, data, reply, 0);
                    reply.readException();
                    // Returned unchanged, with no check of its value.
                    returnValue = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            @Override
            public final int deleteApn(int apnID) throws RemoteException {
                int returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apnID);
                    remote.transact(TRANSACTION_deleteApn, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            @Override
            public final boolean setDefaultAPN(int apnID) throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apnID);
                    remote.transact(TRANSACTION_setDefaultAPN, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt() != 0;
                } finally{
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            @Override
            public final boolean setVPDN(String vpdnUser, String vpndPass) throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(vpdnUser);
                    data.writeString(vpndPass);
                    remote.transact(TRANSACTION_setVPDN, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt() != 0;
                } finally{
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            @Override
            public final boolean airplaneModeEnableDisable(boolean enable) throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as an int: enable=false writes 0, which the stub reads
                    // back as false through 0 != readInt.
                    data.writeInt(enable ? 1 : 0);
                    remote.transact(TRANSACTION_airplaneModeEnableDisable, data, reply, 0);
                    reply.readException();
                    // The result comes back the same way, so a reply of 1 gives true.
                    returnValue = reply.readInt() != 0;
                } finally{
                    // Recycled in finally, so both parcels return to the pool even if the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }
        }
    }
}
