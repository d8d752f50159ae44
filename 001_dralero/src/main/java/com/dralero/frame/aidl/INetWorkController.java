/*
 * Defines a Binder contract for setting and querying a network status overlay and a watermark,
 * together with the Stub and proxy that carry each call between processes. A client gets an
 * instance from Stub.asInterface: inside the service's own process it receives the service object
 * itself, otherwise a Proxy2 that writes the arguments into a Parcel, calls transact with a
 * numeric code and reads the reply. The service extends Stub, whose onTransact takes the same
 * code, checks the interface token, calls the matching method and writes back the result. Both
 * sides must agree on every code, the order of the arguments and how each value is encoded. Any
 * change therefore has to be made to the declaration, the switch case and the proxy method
 * together.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the network view (status bar overlay and watermark) in the device service.
 * The method names are spelled as NetworkViewManager and NetWorkViewController call them
 * (isClockViewEnbale, isDateEnabel, getWaterMarDescriptionContent). Codes 1 to 35 in declaration order.
 */
public interface INetWorkController extends IInterface {
    /**
     * Code 1. Like every boolean in this contract it crosses the binder as an int, 1 for true and
     * 0 for false, and the receiving side treats any non-zero value as true.
     */
    void setNetworkViewEnable(boolean enable) throws RemoteException;

    /**
     * Code 2. The colour is passed as a raw int and neither the Stub nor the proxy checks or
     * converts it, so the caller must supply whatever packing the implementation expects.
     */
    void setViewColor(int color) throws RemoteException;

    void setDigitalClockColor(int color) throws RemoteException;

    void setSignalViewEnable(boolean enable) throws RemoteException;

    void setClockViewEnable(boolean enable) throws RemoteException;

    void setDateEnable(boolean enable) throws RemoteException;

    void setEthViewEnable(boolean enable) throws RemoteException;

    /**
     * Code 8. The getter that reads this setting back is canWifiMobileCoexsit (code 21), not a
     * method with an is prefix.
     */
    void setWifiMobileCoexsit(boolean enable) throws RemoteException;

    void setWifiViewEnable(boolean enable) throws RemoteException;

    /**
     * Code 10. x is written before y and read back in that same order, so both sides must keep the
     * order or the coordinates arrive swapped.
     */
    void setLocation(int x, int y) throws RemoteException;

    /**
     * Code 11. The format may be null, because writeString and readString carry null as a distinct
     * value instead of turning it into an empty string.
     */
    void setDateFormat(String format) throws RemoteException;

    void setTimeFormat(String format) throws RemoteException;

    /**
     * Code 13. Only the interface token is sent and nothing is returned, so which settings are
     * reset is decided entirely by the implementing service.
     */
    void restore() throws RemoteException;

    /**
     * From code 14 on, the getters send no arguments. Each reply holds the no-exception marker
     * followed by a single result value.
     */
    boolean isNetworkViewEnable() throws RemoteException;

    int getViewColor() throws RemoteException;

    int getDigitalClockColor() throws RemoteException;

    boolean isSignalViewEnable() throws RemoteException;

    /**
     * Code 18. The name must be spelled identically in the Stub dispatch, the proxy and every
     * implementer, or the override no longer matches the declaration.
     */
    boolean isClockViewEnbale() throws RemoteException;

    boolean isDateEnabel() throws RemoteException;

    boolean isEthViewEnable() throws RemoteException;

    boolean canWifiMobileCoexsit() throws RemoteException;

    boolean isWifiViewEnable() throws RemoteException;

    int getLocationX() throws RemoteException;

    int getLocationY() throws RemoteException;

    String getDateFormat() throws RemoteException;

    String getTimeFormat() throws RemoteException;

    /**
     * Code 27. The alpha travels as a 32-bit float through writeFloat and readFloat, and nothing
     * in this file clamps it to a range.
     */
    void setWaterMarkAlpha(float alpha) throws RemoteException;

    void setWaterMarkLogoContent(String logo) throws RemoteException;

    void setWaterMarkDescriptionContent(String description) throws RemoteException;

    void setWaterMarkColor(int color) throws RemoteException;

    float getWaterMarkAlpha() throws RemoteException;

    String getWaterMarkLogoContent() throws RemoteException;

    /**
     * Code 33. It pairs with setWaterMarkDescriptionContent (code 29), although the two names are
     * spelled differently, so a search for one will not find the other.
     */
    String getWaterMarDescriptionContent() throws RemoteException;

    int getWaterMarkColor() throws RemoteException;

    /**
     * Code 35 is the highest code in use. A new method should take the next free code so that
     * existing codes keep their meaning.
     */
    boolean isWaterMarkOn() throws RemoteException;

    /**
     * Base class for the service side. An implementer extends it, supplies the 35 methods and
     * hands the instance out as its IBinder, so that incoming transactions reach onTransact.
     */
    public static abstract class Stub extends Binder implements INetWorkController {
        /**
         * Every proxy request starts with this token and every Stub case checks it. Changing it on
         * only one side makes every call fail the interface check.
         */
        private static final String DESCRIPTOR = "com.dralero.frame.aidl.INetWorkController";

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface on the same
            // binder returns it. This is what lets asInterface avoid marshalling when caller and
            // service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, and a binder that lives in this process yields the Stub itself, so
         * calls become direct method calls. Any other binder is wrapped in a new Proxy2, and
         * because nothing is cached, each call creates a new wrapper.
         */
        public static INetWorkController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps out a local object that is registered under the same
            // descriptor but does not implement this interface. Such a binder falls through and is
            // wrapped in the proxy.
            if (iin != null && (iin instanceof INetWorkController)) {
                return (INetWorkController) iin;
            }
            return new INetWorkController.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads the arguments in exactly the order the proxy wrote them and calls the
         * implementation. It then writes the no-exception marker before any result, so the proxy's
         * readException finds it first. Returning true tells the binder framework that the code
         * was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // A standard framework query for the descriptor. It is answered before any token
                // check and without reading from data.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // enforceInterface reads the token written by writeInterfaceToken and throws a
                // SecurityException if it differs from DESCRIPTOR, so arguments are never read
                // from a parcel meant for another interface.
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int is read as true, not only 1.
                    boolean _enable = data.readInt() != 0;
                    setNetworkViewEnable(_enable);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    int _color = data.readInt();
                    setViewColor(_color);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    int _color = data.readInt();
                    setDigitalClockColor(_color);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _enable = data.readInt() != 0;
                    setSignalViewEnable(_enable);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _enable = data.readInt() != 0;
                    setClockViewEnable(_enable);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _enable = data.readInt() != 0;
                    setDateEnable(_enable);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _enable = data.readInt() != 0;
                    setEthViewEnable(_enable);
                    reply.writeNoException();
                    return true;
                }
                // Stores the coexistence flag that case 21 later reports through
                // canWifiMobileCoexsit.
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _enable = data.readInt() != 0;
                    setWifiMobileCoexsit(_enable);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _enable = data.readInt() != 0;
                    setWifiViewEnable(_enable);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    // x must be read before y, mirroring the proxy's setLocation, which writes x
                    // first. For setLocation(100, 40) the parcel holds 100 and then 40.
                    int _x = data.readInt();
                    int _y = data.readInt();
                    setLocation(_x, _y);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when the client sent null, and that null is passed
                    // on unchanged to setDateFormat.
                    String _format = data.readString();
                    setDateFormat(_format);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    String _format = data.readString();
                    setTimeFormat(_format);
                    reply.writeNoException();
                    return true;
                }
                // restore takes no arguments, but the token is still checked before it runs.
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    restore();
                    reply.writeNoException();
                    return true;
                }
                // The getters write the no-exception marker first and the value second. The proxy
                // reads them back in that order, so swapping the two writes would make it misread
                // the reply.
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isNetworkViewEnable();
                    reply.writeNoException();
                    // true becomes 1 and false becomes 0; the proxy reverses this with readInt()
                    // != 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    // The colour int from the implementation is written back unchanged.
                    int _result = getViewColor();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getDigitalClockColor();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isSignalViewEnable();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isClockViewEnbale();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 19: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isDateEnabel();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 20: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isEthViewEnable();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 21: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = canWifiMobileCoexsit();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 22: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isWifiViewEnable();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The two coordinates come back through separate transactions. A setLocation that
                // arrives between a client's getLocationX and getLocationY calls can therefore
                // give the client a pair that was never set together.
                case 23: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getLocationX();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 24: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getLocationY();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // If the implementation returns null, it is written as a null string and reaches
                // the client as null.
                case 25: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getDateFormat();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 26: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getTimeFormat();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // This payload is a float written by the proxy with writeFloat, so it has to be
                // read with readFloat. Reading it with readInt would misinterpret the bits.
                case 27: {
                    data.enforceInterface(DESCRIPTOR);
                    float _alpha = data.readFloat();
                    setWaterMarkAlpha(_alpha);
                    reply.writeNoException();
                    return true;
                }
                case 28: {
                    data.enforceInterface(DESCRIPTOR);
                    String _logo = data.readString();
                    setWaterMarkLogoContent(_logo);
                    reply.writeNoException();
                    return true;
                }
                case 29: {
                    data.enforceInterface(DESCRIPTOR);
                    String _description = data.readString();
                    setWaterMarkDescriptionContent(_description);
                    reply.writeNoException();
                    return true;
                }
                case 30: {
                    data.enforceInterface(DESCRIPTOR);
                    int _color = data.readInt();
                    setWaterMarkColor(_color);
                    reply.writeNoException();
                    return true;
                }
                // The alpha goes out through writeFloat to match readFloat in the proxy's
                // getWaterMarkAlpha.
                case 31: {
                    data.enforceInterface(DESCRIPTOR);
                    float _result = getWaterMarkAlpha();
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    return true;
                }
                case 32: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getWaterMarkLogoContent();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Calls getWaterMarDescriptionContent on the implementation. Its code, 33,
                // directly follows getWaterMarkLogoContent at 32.
                case 33: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getWaterMarDescriptionContent();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 34: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getWaterMarkColor();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // The last handled code. This contract has no matching setter, so the value
                // reflects whatever state the implementation keeps.
                case 35: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isWaterMarkOn();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes outside 1 to 35, together with the framework's other standard codes, go to
            // Binder.onTransact. It handles those standard codes and returns false for anything
            // else, which tells the caller the code was unknown.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when the service lives in another process. Every method
         * follows the same steps: obtain parcels, write the token and arguments, transact, read
         * the exception marker, read any result, and recycle.
         */
        private static final class Proxy2 implements INetWorkController {
            /**
             * The remote binder that every transaction goes to. It is set once in the constructor
             * and never reassigned.
             */
            private IBinder mremote;

            Proxy2(IBinder remote) {
                mremote = remote;
            }

            @Override
            public final IBinder asBinder() {
                // Returns the wrapped remote binder rather than this proxy, so passing the result
                // to asInterface wraps it again instead of returning this instance.
                return mremote;
            }

            @Override
            public final void setNetworkViewEnable(boolean enable) throws RemoteException {
                // Parcels are taken from the framework pool and handed back in finally, so they
                // are recycled even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    // Flag 0 makes this a blocking two-way call. The calling thread waits until
                    // the service has run the method and filled the reply, so calling it from a
                    // thread that must not block stalls that thread for the whole service call.
                    mremote.transact(1, _data, _reply, 0);
                    // Rethrows in the client any exception the service reported in the reply.
                    // Without this call a remote failure would pass unnoticed.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setViewColor(int color) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The colour int is sent as is, and case 2 reads it with readInt.
                    _data.writeInt(color);
                    mremote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setDigitalClockColor(int color) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(color);
                    mremote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setSignalViewEnable(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mremote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setClockViewEnable(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mremote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setDateEnable(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mremote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setEthViewEnable(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mremote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setWifiMobileCoexsit(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as the other flags. Code 8 must match the case that calls
                    // setWifiMobileCoexsit.
                    _data.writeInt(enable ? 1 : 0);
                    mremote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setWifiViewEnable(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mremote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setLocation(int x, int y) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // x goes in first and y second, the order in which case 10 reads them.
                    _data.writeInt(x);
                    _data.writeInt(y);
                    mremote.transact(10, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setDateFormat(String format) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, so a null format reaches the service as null
                    // instead of failing here.
                    _data.writeString(format);
                    mremote.transact(11, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setTimeFormat(String format) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(format);
                    mremote.transact(12, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void restore() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token. The reply is read only to bring up an
                    // exception raised by the service.
                    mremote.transact(13, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isNetworkViewEnable() throws RemoteException {
                // Declared outside the try so it can be assigned inside and returned after
                // finally. If transact or readException throws, the exception propagates and no
                // value is returned.
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(14, _data, _reply, 0);
                    // This must come before reading the result, because the reply starts with the
                    // marker written by writeNoException.
                    _reply.readException();
                    // Any non-zero int counts as true, mirroring the 1 or 0 the Stub writes.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int getViewColor() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    // The colour is returned exactly as the service wrote it.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int getDigitalClockColor() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean isSignalViewEnable() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean isClockViewEnbale() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 18 reaches the case that calls isClockViewEnbale on the service.
                    mremote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean isDateEnabel() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(19, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean isEthViewEnable() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(20, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean canWifiMobileCoexsit() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(21, _data, _reply, 0);
                    _reply.readException();
                    // Reads back the coexistence flag that code 8 sets.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean isWifiViewEnable() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(22, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int getLocationX() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(23, _data, _reply, 0);
                    _reply.readException();
                    // Returns only the x coordinate; a full position needs a second transaction
                    // through getLocationY.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int getLocationY() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(24, _data, _reply, 0);
                    _reply.readException();
                    // Pairs with getLocationX. The service may change the location between the two
                    // calls.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getDateFormat() throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(25, _data, _reply, 0);
                    _reply.readException();
                    // May be null if the service returned null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getTimeFormat() throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(26, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void setWaterMarkAlpha(float alpha) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written with writeFloat and read by case 27 with readFloat, so the 32-bit
                    // value arrives unchanged; for example, 0.5f stays 0.5f.
                    _data.writeFloat(alpha);
                    mremote.transact(27, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setWaterMarkLogoContent(String logo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // logo may be null and is passed through writeString unchanged.
                    _data.writeString(logo);
                    mremote.transact(28, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setWaterMarkDescriptionContent(String description) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(description);
                    // Code 29 must match the case that calls setWaterMarkDescriptionContent.
                    mremote.transact(29, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setWaterMarkColor(int color) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The watermark colour goes as a raw int, which case 30 reads.
                    _data.writeInt(color);
                    mremote.transact(30, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final float getWaterMarkAlpha() throws RemoteException {
                float _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(31, _data, _reply, 0);
                    _reply.readException();
                    // Reads the float that case 31 wrote after the exception marker.
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getWaterMarkLogoContent() throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(32, _data, _reply, 0);
                    _reply.readException();
                    // The logo string exactly as the service returned it, possibly null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getWaterMarDescriptionContent() throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(33, _data, _reply, 0);
                    _reply.readException();
                    // The description string from case 33, possibly null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int getWaterMarkColor() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(34, _data, _reply, 0);
                    _reply.readException();
                    // The raw colour int written by case 34.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean isWaterMarkOn() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(35, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the int written by case 35; any non-zero value reads as true.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Reached only after the transaction and the exception check succeeded, so _result
                // is always assigned here.
                return _result;
            }
        }
    }
}
