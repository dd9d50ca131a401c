/*
 * Provides a binder IPC contract for a remote device service and both ends of its transport. A
 * caller turns an IBinder into an IDeviceAPI with Stub.asInterface: an object living in the same
 * process is used directly, otherwise a Proxy wraps the binder and turns each call into a numbered
 * transaction. The Proxy writes the interface token and then the arguments into a Parcel, and
 * Stub.onTransact checks the token, reads the arguments back in the same order, calls the abstract
 * method and writes an exception header, then a presence marker and the result. A process-wide
 * default implementation, which can be installed once, receives a call whenever the remote side
 * does not handle its transaction code. Default is an implementation that does nothing and returns
 * null or zero.
 */
package cn.com.brinotix.ai_pos_core_aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Contract shared by the service implementation (through Stub), the client-side Proxy and Default.
 * Each method may throw RemoteException because a Proxy call crosses a process boundary.
 */
public interface IDeviceAPI extends IInterface {
    /**
     * Void call on the wire: the reply carries only the exception header, so the caller learns of
     * nothing but an exception.
     */
    void startIOTService() throws RemoteException;

    void stopIOTService() throws RemoteException;

    /**
     * Like every call that returns a parcelable, a null result from the service is sent as a 0
     * marker with no body and reaches the caller as null.
     */
    NormalResponse reboot() throws RemoteException;

    NormalResponse resetFactory() throws RemoteException;

    NormalResponse activateAuthorization() throws RemoteException;

    /**
     * The IdentifyResponse comes back through IdentifyResponse.CREATOR after a non-zero marker. A
     * null result on the service side likewise reaches the caller as null.
     */
    IdentifyResponse identify() throws RemoteException;

    /**
     * The two strings travel in declaration order: faceId first, faceIdType second. Swapping the
     * write order in Proxy or the read order in onTransact would silently exchange them.
     */
    NormalResponse feedback(String faceId, String faceIdType) throws RemoteException;

    NormalResponse update(String url) throws RemoteException;

    NormalResponse delete(String faceId) throws RemoteException;

    DataBaseResponse queryDatabase() throws RemoteException;

    /**
     * The threshold is sent as a raw int. Nothing on this transport layer checks its range; any
     * limit is left to the implementation.
     */
    NormalResponse setIdentifyThreshold(int threshold) throws RemoteException;

    JpegImageResponse getPreviewFrame() throws RemoteException;

    NormalResponse initAPI() throws RemoteException;

    /**
     * Unlike the parcelable calls, getType and getVersion write their value straight into the
     * reply with no presence marker.
     */
    String getType() throws RemoteException;

    int getVersion() throws RemoteException;

    /**
     * The four coordinates are marshalled in parameter order: left-top x, left-top y, right-bottom
     * x, right-bottom y. Both ends depend on that order.
     */
    NormalResponse setRectangularArea(int zoneLeftTop_x, int zoneLeftTop_y, int zoneRightBottom_x, int zoneRightBottom_y) throws RemoteException;

    RectangularAreaResponse getRectangularArea() throws RemoteException;

    /**
     * Service-side base class. A concrete service extends Stub and implements the interface
     * methods; binder dispatches each incoming transaction to onTransact, which unpacks it and
     * calls those methods on this object.
     */
    public static abstract class Stub extends Binder implements IDeviceAPI {
        /**
         * The descriptor identifies the interface on both ends. Proxy writes the same literal as
         * the token and onTransact enforces it, so the two strings must stay identical in client
         * and service builds.
         */
        private static final String DESCRIPTOR = "cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI";
        /**
         * Codes 1 to 17 select the methods. onTransact switches on the same numeric values and
         * each Proxy method passes the matching number to transact. Client and service must
         * therefore agree on every code, and renumbering one side breaks dispatch.
         */
        static final int TRANSACTION_startIOTService = 1;
        static final int TRANSACTION_stopIOTService = 2;
        static final int TRANSACTION_reboot = 3;
        static final int TRANSACTION_resetFactory = 4;
        static final int TRANSACTION_activateAuthorization = 5;
        static final int TRANSACTION_identify = 6;
        static final int TRANSACTION_feedback = 7;
        static final int TRANSACTION_update = 8;
        static final int TRANSACTION_delete = 9;
        static final int TRANSACTION_queryDatabase = 10;
        static final int TRANSACTION_setIdentifyThreshold = 11;
        static final int TRANSACTION_getPreviewFrame = 12;
        static final int TRANSACTION_initAPI = 13;
        static final int TRANSACTION_getType = 14;
        static final int TRANSACTION_getVersion = 15;
        static final int TRANSACTION_setRectangularArea = 16;
        static final int TRANSACTION_getRectangularArea = 17;

        /**
         * attachInterface records this object under the descriptor, so queryLocalInterface with
         * the same string returns it. That is how asInterface spots an object in the same process.
         */
        public Stub() {
            this.attachInterface(this, "cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
        }

        /**
         * Maps an IBinder to the interface. Null input gives null. A local Stub is returned as-is
         * so calls skip parceling entirely. Any other binder gets a fresh Proxy on every call,
         * because this method keeps no cache.
         */
        public static IDeviceAPI asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                // The instanceof test ensures the local object really implements IDeviceAPI before
                // the cast. Otherwise the binder is treated as remote and wrapped in a Proxy.
                return iin != null && iin instanceof IDeviceAPI ? (IDeviceAPI) iin : new Proxy(obj);
            }
        }

        /**
         * A Stub is itself the binder, so it returns this.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true when a code is handled here. Every handled case starts by enforcing the
         * token, then reads the arguments in the order the Proxy wrote them, then writes the reply
         * in the order the Proxy reads it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface consumes the token the Proxy wrote first and rejects the
                    // transaction if it names a different interface. It also leaves the read
                    // position at the first argument.
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    this.startIOTService();
                    // The no-exception header must come before any result, because the Proxy calls
                    // readException before reading anything else from the reply.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    this.stopIOTService();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    NormalResponse _result = this.reboot();
                    reply.writeNoException();
                    // Presence marker for a nullable parcelable. Example: a non-null result writes
                    // 1 and then the object's fields, while null writes only 0, and the Proxy's
                    // readInt decides whether to call CREATOR.
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                        // object as a return value being written.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 4:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    NormalResponse _result1 = this.resetFactory();
                    reply.writeNoException();
                    if (_result1 != null) {
                        reply.writeInt(1);
                        _result1.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 5:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    NormalResponse result1 = this.activateAuthorization();
                    reply.writeNoException();
                    if (result1 != null) {
                        reply.writeInt(1);
                        result1.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 6:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    IdentifyResponse result2 = this.identify();
                    reply.writeNoException();
                    if (result2 != null) {
                        reply.writeInt(1);
                        result2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 7:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    // Reads the first string, which Proxy.feedback writes first, so it becomes the
                    // faceId argument. The second read becomes faceIdType.
                    String _arg1 = data.readString();
                    String _arg11 = data.readString();
                    NormalResponse _result4 = this.feedback(_arg1, _arg11);
                    reply.writeNoException();
                    if (_result4 != null) {
                        reply.writeInt(1);
                        _result4.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 8:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    // The single string argument written by Proxy.update is the only payload after
                    // the token.
                    String _arg2 = data.readString();
                    NormalResponse _result5 = this.update(_arg2);
                    reply.writeNoException();
                    if (_result5 != null) {
                        reply.writeInt(1);
                        _result5.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 9:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    // The string written by Proxy.delete is passed through unchanged. A null
                    // string written by the Proxy is read back as null.
                    String _arg3 = data.readString();
                    NormalResponse _result9 = this.delete(_arg3);
                    reply.writeNoException();
                    if (_result9 != null) {
                        reply.writeInt(1);
                        _result9.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 10:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    DataBaseResponse _result7 = this.queryDatabase();
                    reply.writeNoException();
                    if (_result7 != null) {
                        reply.writeInt(1);
                        _result7.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 11:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    // The threshold int is passed straight to the implementation with no range
                    // check at this layer.
                    int _arg4 = data.readInt();
                    NormalResponse _result2 = this.setIdentifyThreshold(_arg4);
                    reply.writeNoException();
                    if (_result2 != null) {
                        reply.writeInt(1);
                        _result2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 12:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    JpegImageResponse _result6 = this.getPreviewFrame();
                    reply.writeNoException();
                    if (_result6 != null) {
                        reply.writeInt(1);
                        _result6.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 13:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    NormalResponse _result8 = this.initAPI();
                    reply.writeNoException();
                    if (_result8 != null) {
                        reply.writeInt(1);
                        _result8.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 14:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    String _result3 = this.getType();
                    reply.writeNoException();
                    // Written without a presence marker. Parcel.writeString encodes null itself,
                    // so a null type still reaches the caller as null.
                    reply.writeString(_result3);
                    return true;
                case 15:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    int _result10 = this.getVersion();
                    reply.writeNoException();
                    // The version is a bare int. The caller cannot tell a real 0 from any other
                    // source of 0.
                    reply.writeInt(_result10);
                    return true;
                case 16:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    // Four ints read in the order Proxy.setRectangularArea wrote them. The first
                    // pair becomes the left-top corner and the second pair the right-bottom
                    // corner.
                    int _arg12 = data.readInt();
                    int _arg21 = data.readInt();
                    int _arg31 = data.readInt();
                    int _arg41 = data.readInt();
                    NormalResponse _result11 = this.setRectangularArea(_arg12, _arg21, _arg31, _arg41);
                    reply.writeNoException();
                    if (_result11 != null) {
                        reply.writeInt(1);
                        _result11.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 17:
                    data.enforceInterface("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    RectangularAreaResponse _result12 = this.getRectangularArea();
                    reply.writeNoException();
                    if (_result12 != null) {
                        reply.writeInt(1);
                        _result12.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                // This code is IBinder.INTERFACE_TRANSACTION, a query for the interface
                // descriptor. It is answered with the descriptor string and no token check or
                // exception header.
                case 1598968902:
                    reply.writeString("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    return true;
                default:
                    // Any other code goes to Binder.onTransact, which handles the codes it knows
                    // and returns false for the rest. An unhandled code is what makes a Proxy fall
                    // back to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Installs the process-wide fallback. A non-null impl is stored and true is returned. Null
         * returns false and leaves the slot empty, so a later call can still install one. Example:
         * setDefaultImpl(null) gives false, then setDefaultImpl(x) gives true, and a third call
         * throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IDeviceAPI impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the installed fallback or null. Every Proxy method checks this after a
         * transaction that was not handled.
         */
        public static IDeviceAPI getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IDeviceAPI {
            /**
             * The remote binder every transaction goes through; set once in the constructor.
             */
            private IBinder mRemote;
            /**
             * Static, so it is shared by all Proxy instances in the process. It is written only
             * through Stub.setDefaultImpl.
             */
            public static IDeviceAPI sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder rather than this, so passing the proxy back over
             * binder transfers the original remote object.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Matches the descriptor that onTransact enforces and that the Stub registers.
             */
            public String getInterfaceDescriptor() {
                return "cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI";
            }

            /**
             * Void call: sends the token only. On success the reply holds nothing but the
             * exception header.
             */
            public void startIOTService() throws RemoteException {
                // Both parcels come from the Parcel pool and must be recycled exactly once; the
                // finally block below does that on every path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token must be the first thing in the data parcel, because
                    // enforceInterface on the service side reads it first.
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    // Flags 0 means an ordinary two-way call: transact blocks until the service
                    // has replied. The boolean reports whether the remote handled the code.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // When the code was handled, or no fallback exists, readException rethrows any
                    // exception the service wrote into the reply header. Otherwise the call runs
                    // again on the default implementation.
                    if (_status || IDeviceAPI.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IDeviceAPI.Stub.getDefaultImpl().startIOTService();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when an exception
                    // is thrown or the fallback path returns early.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void stopIOTService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (_status || IDeviceAPI.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IDeviceAPI.Stub.getDefaultImpl().stopIOTService();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Pattern shared by the parcelable-returning calls: send the token and any arguments,
             * fall back if the code was unhandled, otherwise check for an exception, then read the
             * presence marker and the object.
             */
            public NormalResponse reboot() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NormalResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    // The fallback runs only when transact returned false and a default is
                    // installed. Its result is returned directly and the reply parcel is never
                    // read.
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().reboot();
                    }

                    // Must come before readInt. The reply starts with the exception header written
                    // by writeNoException, and skipping it would misread the marker.
                    _reply.readException();
                    // Zero means the service returned null. Any other value means an object
                    // follows and is rebuilt by NormalResponse.CREATOR.
                    if (_reply.readInt() != 0) {
                        _result = (NormalResponse) NormalResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Same shape as reboot but uses transaction code 4.
             */
            public NormalResponse resetFactory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NormalResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().resetFactory();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (NormalResponse) NormalResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Same shape as reboot but uses transaction code 5.
             */
            public NormalResponse activateAuthorization() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NormalResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().activateAuthorization();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (NormalResponse) NormalResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Rebuilds the result with IdentifyResponse.CREATOR when the marker is non-zero.
             */
            public IdentifyResponse identify() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IdentifyResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(6, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().identify();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (IdentifyResponse) IdentifyResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Writes metadata and then feedbackType after the token; onTransact reads them back in
             * that same order. On fallback the same two values are passed unchanged to the default
             * implementation.
             */
            public NormalResponse feedback(String metadata, String feedbackType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NormalResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    _data.writeString(metadata);
                    _data.writeString(feedbackType);
                    boolean _status = this.mRemote.transact(7, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().feedback(metadata, feedbackType);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (NormalResponse) NormalResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Writes its one string after the token and sends code 8. A null string is written as
             * null and arrives as null.
             */
            public NormalResponse update(String metadata) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NormalResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    _data.writeString(metadata);
                    boolean _status = this.mRemote.transact(8, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().update(metadata);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (NormalResponse) NormalResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Writes faceId after the token and sends code 9. The result is decoded the same way
             * as in reboot.
             */
            public NormalResponse delete(String faceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NormalResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    _data.writeString(faceId);
                    boolean _status = this.mRemote.transact(9, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().delete(faceId);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (NormalResponse) NormalResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Decodes the reply with DataBaseResponse.CREATOR after a non-zero marker.
             */
            public DataBaseResponse queryDatabase() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                DataBaseResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(10, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().queryDatabase();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (DataBaseResponse) DataBaseResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Sends the int unchanged after the token. There is no clamping or validation on the
             * client side.
             */
            public NormalResponse setIdentifyThreshold(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NormalResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    _data.writeInt(value);
                    boolean _status = this.mRemote.transact(11, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().setIdentifyThreshold(value);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (NormalResponse) NormalResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Decodes a JpegImageResponse after a non-zero marker. The whole result travels inside
             * one reply parcel, so its size is bounded by the binder transaction buffer.
             */
            public JpegImageResponse getPreviewFrame() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                JpegImageResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(12, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().getPreviewFrame();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (JpegImageResponse) JpegImageResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Same shape as reboot but uses code 13.
             */
            public NormalResponse initAPI() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NormalResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(13, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().initAPI();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (NormalResponse) NormalResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Reads the string straight after the exception header, because onTransact writes it
             * without a presence marker.
             */
            public String getType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(14, _data, _reply, 0);
                    if (_status || IDeviceAPI.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    // The fallback value is kept in _result and returned after the finally block
                    // has recycled both parcels.
                    _result = IDeviceAPI.Stub.getDefaultImpl().getType();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Same flow as getType but reads a bare int. A remote result of 0 and a fallback
             * returning 0 look the same to the caller.
             */
            public int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(15, _data, _reply, 0);
                    if (_status || IDeviceAPI.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = IDeviceAPI.Stub.getDefaultImpl().getVersion();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Writes the four coordinates in parameter order after the token. No check that the
             * left-top corner lies above or left of the right-bottom corner is made here, so the
             * values reach the service unchanged.
             */
            public NormalResponse setRectangularArea(int zoneLeftTop_x, int zoneLeftTop_y, int zoneRightBottom_x, int zoneRightBottom_y) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NormalResponse _result;
                boolean _status;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    _data.writeInt(zoneLeftTop_x);
                    _data.writeInt(zoneLeftTop_y);
                    _data.writeInt(zoneRightBottom_x);
                    _data.writeInt(zoneRightBottom_y);
                    // Code 16 must match the case in onTransact that reads exactly four ints.
                    _status = this.mRemote.transact(16, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().setRectangularArea(zoneLeftTop_x, zoneLeftTop_y, zoneRightBottom_x, zoneRightBottom_y);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (NormalResponse) NormalResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Decodes the zone with RectangularAreaResponse.CREATOR after a non-zero marker,
             * otherwise returns null.
             */
            public RectangularAreaResponse getRectangularArea() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                RectangularAreaResponse _result;
                try {
                    _data.writeInterfaceToken("cn.com.brinotix.ai_pos_core_aidl.IDeviceAPI");
                    boolean _status = this.mRemote.transact(17, _data, _reply, 0);
                    if (!_status && IDeviceAPI.Stub.getDefaultImpl() != null) {
                        return IDeviceAPI.Stub.getDefaultImpl().getRectangularArea();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (RectangularAreaResponse) RectangularAreaResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * No-op implementation: every query returns null or 0 and the void calls do nothing. Installed
     * with setDefaultImpl, it makes any unhandled remote call quietly return null or 0 instead of
     * throwing.
     */
    public static class Default implements IDeviceAPI {
        public NormalResponse activateAuthorization() throws RemoteException {
            return null;
        }

        /**
         * Returns null, so this object has no binder and cannot be passed across a process
         * boundary.
         */
        public IBinder asBinder() {
            return null;
        }

        public NormalResponse delete(String faceId) throws RemoteException {
            return null;
        }

        public NormalResponse feedback(String faceId, String faceIdType) throws RemoteException {
            return null;
        }

        public JpegImageResponse getPreviewFrame() throws RemoteException {
            return null;
        }

        public RectangularAreaResponse getRectangularArea() throws RemoteException {
            return null;
        }

        public String getType() throws RemoteException {
            return null;
        }

        /**
         * 0 is the only non-null default here, because an int return cannot be null.
         */
        public int getVersion() throws RemoteException {
            return 0;
        }

        public IdentifyResponse identify() throws RemoteException {
            return null;
        }

        public NormalResponse initAPI() throws RemoteException {
            return null;
        }

        public DataBaseResponse queryDatabase() throws RemoteException {
            return null;
        }

        public NormalResponse reboot() throws RemoteException {
            return null;
        }

        public NormalResponse resetFactory() throws RemoteException {
            return null;
        }

        public NormalResponse setIdentifyThreshold(int threshold) throws RemoteException {
            return null;
        }

        public NormalResponse setRectangularArea(int zoneLeftTop_x, int zoneLeftTop_y, int zoneRightBottom_x, int zoneRightBottom_y) throws RemoteException {
            return null;
        }

        /**
         * Does nothing, so a fallback to this method gives no sign that the remote call was
         * unhandled.
         */
        public void startIOTService() throws RemoteException {
        }

        public void stopIOTService() throws RemoteException {
        }

        public NormalResponse update(String url) throws RemoteException {
            return null;
        }
    }
}
