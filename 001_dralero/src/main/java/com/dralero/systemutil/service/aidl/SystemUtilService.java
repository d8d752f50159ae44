/*
 * Defines a binder interface for a device-control service, plus the two classes that carry its
 * calls between processes. A client turns an IBinder into a SystemUtilService with
 * Stub.asInterface. When the service object lives in the same process, that method returns the
 * object itself; otherwise it wraps the binder in Proxy. Each Proxy method writes the interface
 * token and its arguments into a Parcel, sends it with a fixed transaction code, and reads back an
 * exception header followed by the result. On the service side, Stub.onTransact matches the code,
 * checks the token, reads the arguments in the same order, calls the abstract method a concrete
 * subclass supplies, and writes the reply in the order Proxy reads it.
 */
package com.dralero.systemutil.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method can throw RemoteException because a Proxy call crosses into another process; a call
 * on a local Stub subclass runs directly. Boolean results travel as an int, 1 for true and 0 for
 * false, and the receiving side treats any nonzero value as true.
 */
public interface SystemUtilService extends IInterface {
   /**
    * The three values are written as ints in the order h, m, s and read back by onTransact in that
    * same order. For example, setSystemTime(13, 5, 0) puts 13, 5 and 0 into the parcel right after
    * the token.
    */
   boolean setSystemTime(int h, int m, int s) throws RemoteException;

   /**
    * Six ints go out in the order y, mo, d, h, m, s. Swapping any two writes in Proxy, or any two
    * reads in onTransact, shifts the later fields, for instance putting the month into the day
    * slot.
    */
   boolean setSystemTimeFull(int y, int mo, int d, int h, int m, int s) throws RemoteException;

   /**
    * Returns nothing, yet a Proxy caller still waits for the reply, so an exception reported by
    * the service reaches it. The flag crosses as 1 or 0.
    */
   void openAutoSub(boolean open) throws RemoteException;

   boolean FileSystemflush() throws RemoteException;

   /**
    * The path travels as a Parcel string, so a null path reaches the service as null.
    */
   boolean installApk(String apkPath) throws RemoteException;

   boolean installApkBack(String apkPath) throws RemoteException;

   boolean uninstallApkBack(String packageName) throws RemoteException;

   boolean uninstallApk(String packageName) throws RemoteException;

   void openWifi() throws RemoteException;

   void closewifi() throws RemoteException;

   boolean mount() throws RemoteException;

   boolean umount() throws RemoteException;

   /**
    * Both strings are written name first, then pwd, and onTransact reads two strings in that
    * order.
    */
   boolean setVPDN(String name, String pwd) throws RemoteException;

   /**
    * Unlike most calls here, the int result is passed back unchanged, with no boolean conversion,
    * so whatever value the service returns reaches the caller.
    */
   int insertAPN(String name, String apn, String type) throws RemoteException;

   int deleteApn(int apnId) throws RemoteException;

   boolean setDefaultAPN(int apnId) throws RemoteException;

   String getCurrBs() throws RemoteException;

   /**
    * Over Proxy, the list is rebuilt on the client by createStringArrayList, and a null list
    * arrives as null. A local call returns whatever object the implementation returns.
    */
   List<String> getNeighborBsList() throws RemoteException;

   String getCurrDefaultBs() throws RemoteException;

   boolean disableApp(String pkgName) throws RemoteException;

   boolean reboot() throws RemoteException;

   boolean PowerMgreboot() throws RemoteException;

   boolean killBackgroundProcess(String packageName) throws RemoteException;

   boolean enableApp(String pkgName) throws RemoteException;

   boolean lcdLight() throws RemoteException;

   boolean lcdDark() throws RemoteException;

   boolean setDefaultLauncher(String pkgName) throws RemoteException;

   /**
    * The flag is sent as 1 or 0, and the service treats any nonzero int as true.
    */
   boolean settingSecureInstall(boolean status) throws RemoteException;

   /**
    * Base class for the service side. A concrete subclass supplies the interface methods, and
    * Binder delivers incoming calls to onTransact, which unpacks them. The constructor attaches
    * the object under the descriptor, so the same instance also answers queryLocalInterface; that
    * is how asInterface skips marshalling for callers in the same process.
    */
   abstract class Stub extends Binder implements SystemUtilService {
      /**
       * The constructor, asInterface, every onTransact case and every Proxy call write out the
       * same text rather than referring to this field. A change to the name therefore has to be
       * made in all of those places together, or enforceInterface will reject the calls.
       */
      private static final String DESCRIPTOR = "com.dralero.systemutil.service.aidl.SystemUtilService";
      /**
       * Transaction codes are part of the wire format shared by client and service. onTransact
       * and Proxy both use these constants; a service built with other values would run calls
       * on the wrong method.
       */
      static final int TRANSACTION_FileSystemflush = 4;
      static final int TRANSACTION_PowerMgreboot = 22;
      static final int TRANSACTION_closewifi = 10;
      static final int TRANSACTION_deleteApn = 15;
      static final int TRANSACTION_disableApp = 20;
      static final int TRANSACTION_enableApp = 24;
      static final int TRANSACTION_getCurrBs = 17;
      static final int TRANSACTION_getCurrDefaultBs = 19;
      static final int TRANSACTION_getNeighborBsList = 18;
      static final int TRANSACTION_insertAPN = 14;
      static final int TRANSACTION_installApk = 5;
      static final int TRANSACTION_installApkBack = 6;
      static final int TRANSACTION_killBackgroundProcess = 23;
      static final int TRANSACTION_lcdDark = 26;
      static final int TRANSACTION_lcdLight = 25;
      static final int TRANSACTION_mount = 11;
      static final int TRANSACTION_openAutoSub = 3;
      static final int TRANSACTION_openWifi = 9;
      static final int TRANSACTION_reboot = 21;
      static final int TRANSACTION_setDefaultAPN = 16;
      static final int TRANSACTION_setDefaultLauncher = 27;
      /**
       * The codes run from 1 to 28 with no gaps, starting at the value of
       * IBinder.FIRST_CALL_TRANSACTION; any other code falls through to Binder in onTransact.
       */
      static final int TRANSACTION_setSystemTime = 1;
      static final int TRANSACTION_setSystemTimeFull = 2;
      static final int TRANSACTION_setVPDN = 13;
      static final int TRANSACTION_settingSecureInstall = 28;
      static final int TRANSACTION_umount = 12;
      static final int TRANSACTION_uninstallApk = 8;
      static final int TRANSACTION_uninstallApkBack = 7;

      /**
       * attachInterface is what lets queryLocalInterface return this object later. Without it,
       * even callers in the same process would be wrapped in Proxy and every call would be
       * parcelled.
       */
      public Stub() {
         this.attachInterface(this, "com.dralero.systemutil.service.aidl.SystemUtilService");
      }

      /**
       * A null binder gives null. If the binder's local interface is a SystemUtilService, that
       * object is returned and calls run directly on the caller's thread. Otherwise a new Proxy is
       * created on each call, so two calls with the same binder give two Proxy objects sharing one
       * remote.
       */
      public static SystemUtilService asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
            // The instanceof test guards the cast in case some other type is registered under this
            // descriptor in the process.
            return iin != null && iin instanceof SystemUtilService
                  ? (SystemUtilService)iin
                  : new SystemUtilService.Stub.Proxy(obj);
         }
      }

      /**
       * The service side is its own binder, so handing this to a client lets the framework route
       * that client's transactions back to onTransact.
       */
      public IBinder asBinder() {
         return this;
      }

      /**
       * Each case follows the same steps: check the token, read the arguments in the order Proxy
       * wrote them, call the implementation, then write the no-exception header and the result.
       * Returning true tells Binder the code was handled.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // result and _result1 are declared once above the switch because all cases share one
         // scope. Each case assigns before it writes, so no value carries over from one call to
         // the next.
         boolean result;
         int _result1;
         switch (code) {
            case TRANSACTION_setSystemTime:
               // enforceInterface reads the token Proxy wrote first and throws if it names another
               // interface, so a parcel meant for a different service is never read as these
               // arguments. It also moves the read position past the token, so the next read gets
               // the first argument.
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // Java evaluates arguments left to right, so the three readInt calls pick up h, m
               // and s in the order Proxy wrote them.
               result = this.setSystemTime(data.readInt(), data.readInt(), data.readInt());
               // writeNoException must come before the result, because Proxy calls readException
               // first and only then reads the value.
               reply.writeNoException();
               // The boolean is encoded as 1 or 0, and Proxy decodes it with != 0.
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_setSystemTimeFull:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // The six reads, in left-to-right argument order, map onto y, mo, d, h, m, s.
               result = this.setSystemTimeFull(
                  data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt()
               );
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_openAutoSub:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // The flag arrives as an int: 0 means false and any other value means true, which
               // matches the 1 Proxy writes for true.
               this.openAutoSub(0 != data.readInt());
               reply.writeNoException();
               // No value follows the header, and Proxy reads nothing after readException for this
               // call.
               return true;
            case TRANSACTION_FileSystemflush:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.FileSystemflush();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_installApk:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // readString returns null if the client sent null, so the implementation receives
               // that null.
               result = this.installApk(data.readString());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_installApkBack:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.installApkBack(data.readString());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_uninstallApkBack:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.uninstallApkBack(data.readString());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_uninstallApk:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.uninstallApk(data.readString());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_openWifi:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // No arguments follow the token for this call.
               this.openWifi();
               reply.writeNoException();
               return true;
            case TRANSACTION_closewifi:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.closewifi();
               reply.writeNoException();
               return true;
            case TRANSACTION_mount:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.mount();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_umount:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.umount();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_setVPDN:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // name is read before pwd, mirroring the write order in Proxy.setVPDN.
               result = this.setVPDN(data.readString(), data.readString());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_insertAPN:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // The int is written back as it is, with no boolean conversion, so the caller sees
               // exactly what the implementation returned.
               _result1 = this.insertAPN(data.readString(), data.readString(), data.readString());
               reply.writeNoException();
               reply.writeInt(_result1);
               return true;
            case TRANSACTION_deleteApn:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // apnId arrives as a plain int, the only argument after the token.
               _result1 = this.deleteApn(data.readInt());
               reply.writeNoException();
               reply.writeInt(_result1);
               return true;
            case TRANSACTION_setDefaultAPN:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.setDefaultAPN(data.readInt());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_getCurrBs:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // String results use writeString, which also carries null across.
               String _result3 = this.getCurrBs();
               reply.writeNoException();
               reply.writeString(_result3);
               return true;
            case TRANSACTION_getNeighborBsList:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               List<String> _result4 = this.getNeighborBsList();
               reply.writeNoException();
               // writeStringList records the size and each element, or a null marker for a null
               // list, and Proxy rebuilds the list with createStringArrayList.
               reply.writeStringList(_result4);
               return true;
            case TRANSACTION_getCurrDefaultBs:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               String _result5 = this.getCurrDefaultBs();
               reply.writeNoException();
               reply.writeString(_result5);
               return true;
            case TRANSACTION_disableApp:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.disableApp(data.readString());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_reboot:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.reboot();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_PowerMgreboot:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.PowerMgreboot();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_killBackgroundProcess:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.killBackgroundProcess(data.readString());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_enableApp:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.enableApp(data.readString());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_lcdLight:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.lcdLight();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_lcdDark:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.lcdDark();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_setDefaultLauncher:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               result = this.setDefaultLauncher(data.readString());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            case TRANSACTION_settingSecureInstall:
               data.enforceInterface("com.dralero.systemutil.service.aidl.SystemUtilService");
               // Decodes the flag the same way as openAutoSub: 0 is false and anything else is
               // true.
               result = this.settingSecureInstall(0 != data.readInt());
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            // The framework sends this to ask which interface a binder implements, so it is
            // answered with the descriptor and no token check.
            case IBinder.INTERFACE_TRANSACTION:
               reply.writeString("com.dralero.systemutil.service.aidl.SystemUtilService");
               return true;
            // Codes outside 1 to 28, apart from the interface query, go to Binder. Binder handles
            // its own built-in codes and returns false for anything else, which tells the sender
            // the call was not recognized.
            default:
               return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Client-side implementation that turns each call into a synchronous transaction on mRemote.
       * Apart from the binder, it keeps no state.
       */
      private static class Proxy implements SystemUtilService {
         /**
          * The service's binder. Every method sends its transaction here, and asBinder hands it
          * back.
          */
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         /**
          * Returns the remote binder rather than this, so passing a Proxy on to another process
          * passes along the service's binder.
          */
         public IBinder asBinder() {
            return this.mRemote;
         }

         /**
          * Gives the same text the Stub answers for INTERFACE_TRANSACTION, without a round trip to
          * the service.
          */
         public String getInterfaceDescriptor() {
            return "com.dralero.systemutil.service.aidl.SystemUtilService";
         }

         @Override
         public boolean setSystemTime(int h, int m, int s) throws RemoteException {
            // Both parcels come from Parcel's pool and go back in the finally block, whether
            // transact and readException succeed or throw.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               // The token goes first because onTransact's enforceInterface reads it before any
               // argument.
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               _data.writeInt(h);
               _data.writeInt(m);
               _data.writeInt(s);
               // Flag 0 makes the call synchronous: transact blocks until the service has written
               // the reply, which is why the reply can be read on the next line.
               this.mRemote.transact(Stub.TRANSACTION_setSystemTime, _data, _reply, 0);
               // If the reply header reports an exception from the service, readException rethrows
               // it here. Otherwise it moves past the header so readInt sees the result.
               _reply.readException();
               // Any nonzero int counts as true; the service writes 1 or 0.
               result = _reply.readInt() != 0;
            } finally {
               // The value must be read before recycling, because a recycled parcel may be handed
               // to another caller, so no read may follow these lines.
               _reply.recycle();
               _data.recycle();
            }

            // This line is reached only when the try block completed, so result is always assigned
            // here.
            return result;
         }

         @Override
         public boolean setSystemTimeFull(int y, int mo, int d, int h, int m, int s) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // The write order y, mo, d, h, m, s must match the six reads in onTransact, or the
               // fields arrive in the wrong slots.
               _data.writeInt(y);
               _data.writeInt(mo);
               _data.writeInt(d);
               _data.writeInt(h);
               _data.writeInt(m);
               _data.writeInt(s);
               this.mRemote.transact(Stub.TRANSACTION_setSystemTimeFull, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public void openAutoSub(boolean open) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // true becomes 1 and false becomes 0.
               _data.writeInt(open ? 1 : 0);
               this.mRemote.transact(Stub.TRANSACTION_openAutoSub, _data, _reply, 0);
               // Even with no result, the reply is checked for an exception, so a failure on the
               // service side surfaces here rather than being lost.
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public boolean FileSystemflush() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.mRemote.transact(Stub.TRANSACTION_FileSystemflush, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean installApk(String apkPath) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // writeString accepts null, and the service then sees null from readString.
               _data.writeString(apkPath);
               this.mRemote.transact(Stub.TRANSACTION_installApk, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean installApkBack(String apkPath) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               _data.writeString(apkPath);
               this.mRemote.transact(Stub.TRANSACTION_installApkBack, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean uninstallApkBack(String packageName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               _data.writeString(packageName);
               this.mRemote.transact(Stub.TRANSACTION_uninstallApkBack, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean uninstallApk(String packageName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               _data.writeString(packageName);
               this.mRemote.transact(Stub.TRANSACTION_uninstallApk, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public void openWifi() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // Only the token is sent, and the reply carries nothing but the exception header.
               this.mRemote.transact(Stub.TRANSACTION_openWifi, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public void closewifi() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.mRemote.transact(Stub.TRANSACTION_closewifi, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public boolean mount() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.mRemote.transact(Stub.TRANSACTION_mount, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean umount() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.mRemote.transact(Stub.TRANSACTION_umount, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean setVPDN(String name, String pwd) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // name then pwd, matching the two readString calls in onTransact.
               _data.writeString(name);
               _data.writeString(pwd);
               this.mRemote.transact(Stub.TRANSACTION_setVPDN, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public int insertAPN(String name, String apn, String type) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            int result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               _data.writeString(name);
               _data.writeString(apn);
               _data.writeString(type);
               this.mRemote.transact(Stub.TRANSACTION_insertAPN, _data, _reply, 0);
               _reply.readException();
               // The raw int is returned unchanged, so every value the service sends reaches the
               // caller, not just zero and nonzero.
               result = _reply.readInt();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public int deleteApn(int apnId) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            int result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // apnId is the only argument written after the token.
               _data.writeInt(apnId);
               this.mRemote.transact(Stub.TRANSACTION_deleteApn, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean setDefaultAPN(int apnId) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               _data.writeInt(apnId);
               this.mRemote.transact(Stub.TRANSACTION_setDefaultAPN, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public String getCurrBs() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            String result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.mRemote.transact(Stub.TRANSACTION_getCurrBs, _data, _reply, 0);
               _reply.readException();
               result = _reply.readString();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public List<String> getNeighborBsList() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            List<String> result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.mRemote.transact(Stub.TRANSACTION_getNeighborBsList, _data, _reply, 0);
               _reply.readException();
               // createStringArrayList builds a new ArrayList from the parcel, or returns null
               // when the service sent a null list, so callers must handle null.
               result = _reply.createStringArrayList();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public String getCurrDefaultBs() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            String result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.mRemote.transact(Stub.TRANSACTION_getCurrDefaultBs, _data, _reply, 0);
               _reply.readException();
               // readString returns null when the service wrote null.
               result = _reply.readString();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean disableApp(String pkgName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               _data.writeString(pkgName);
               this.mRemote.transact(Stub.TRANSACTION_disableApp, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean reboot() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // If the remote process has died, transact throws DeadObjectException, which is a
               // RemoteException, and the finally block still recycles both parcels.
               this.mRemote.transact(Stub.TRANSACTION_reboot, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean PowerMgreboot() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.mRemote.transact(Stub.TRANSACTION_PowerMgreboot, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean killBackgroundProcess(String packageName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // The package name is the only argument after the token, read by a single
               // readString in onTransact.
               _data.writeString(packageName);
               this.mRemote.transact(Stub.TRANSACTION_killBackgroundProcess, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean enableApp(String pkgName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               _data.writeString(pkgName);
               this.mRemote.transact(Stub.TRANSACTION_enableApp, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean lcdLight() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // No arguments go out; the reply holds the exception header and then the 1 or 0
               // result.
               this.mRemote.transact(Stub.TRANSACTION_lcdLight, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean lcdDark() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               this.mRemote.transact(Stub.TRANSACTION_lcdDark, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean setDefaultLauncher(String pkgName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               _data.writeString(pkgName);
               this.mRemote.transact(Stub.TRANSACTION_setDefaultLauncher, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public boolean settingSecureInstall(boolean status) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean result;
            try {
               _data.writeInterfaceToken("com.dralero.systemutil.service.aidl.SystemUtilService");
               // status goes out as 1 or 0, and onTransact turns any nonzero int back into true.
               _data.writeInt(status ? 1 : 0);
               this.mRemote.transact(Stub.TRANSACTION_settingSecureInstall, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }
      }
   }
}
