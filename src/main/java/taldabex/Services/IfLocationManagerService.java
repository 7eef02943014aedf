/*
 * Defines by hand, in the AIDL pattern, the binder contract through which clients talk to the
 * location services. Stub is extended inside each service and unpacks incoming transactions into
 * the four interface methods. Proxy runs in the client, packs each call into a Parcel with the
 * interface token, and sends it with a transaction code. asInterface picks between them: it
 * returns the local object when caller and service share a process and a Proxy otherwise. The
 * transaction numbers and descriptor must match on both sides for calls to reach the right method.
 */
package taldabex.Services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p> locationManagerServiceとアクティビティが直接通信するためのクラス
 * のインターフェース定義 </p>
 *
 */
public interface IfLocationManagerService extends IInterface {
    
    /**
     * The callback object is itself a binder interface, so the service can call back into the
     * client's process.
     */
    public abstract void registerCallback(
            IfLocationManagerServiceCallback cb) throws RemoteException;
    public abstract void unregisterCallback(
            IfLocationManagerServiceCallback cb) throws RemoteException;
    
    /**
     * Asks the service to pick up one record by ID; the other call asks it to reload all records.
     */
    public abstract void update(String id) throws RemoteException;
    public abstract void updateAll() throws RemoteException;
    
    /**
     * Each service subclasses this Stub and implements the four methods; onTransact turns incoming
     * parcels into those calls.
     */
    public static abstract class Stub extends Binder 
            implements IfLocationManagerService{
        
        // Define a unique identifying string.
        private static final String DESCRIPTOR =
                "taldabex.Services.IfLocationManagerService";
        
        public Stub() {
            // Attaching the interface with the descriptor makes queryLocalInterface return this
            // object, so callers in the same process skip marshalling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        // Cast an IBinder object into an IfLocationManagerService
        public static IfLocationManagerService asInterface(IBinder obj){
            // A null binder gives a null interface instead of a Proxy.
            if((obj == null)) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if((iin != null) && (iin instanceof IfLocationManagerService))
                return (IfLocationManagerService) iin;
            // When no local object matches the descriptor, the binder belongs to another process
            // and every call goes through a Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder(){return this;}

        //ヘッダ部は各サービスで変わらないように注意
        //register, unregister
        static final int 
        TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Codes are FIRST_CALL_TRANSACTION plus 0 to 3; Proxy sends the same constants, so
         * changing an offset on one side only would route calls to the wrong method.
         */
        static final int 
        TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        
        //update, updateAll
        static final int 
        TRANSACTION_update = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int
        TRANSACTION_updateAll = (IBinder.FIRST_CALL_TRANSACTION + 3);
        
        //ServiceIf : サービス側から見て双方向通信に対してサーバーに当たるクラス
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the system's query for the interface name; the reply is
                // the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                //リモートコールバックの登録
                case TRANSACTION_registerCallback:
                    // enforceInterface checks the token written by writeInterfaceToken in Proxy
                    // and throws SecurityException if it differs, before any arguments are read.
                    data.enforceInterface(DESCRIPTOR);
                    IfLocationManagerServiceCallback 
                    cb0 = IfLocationManagerServiceCallback.Stub.asInterface(
                            data.readStrongBinder());
                    this.registerCallback(cb0);
                    // writeNoException marks a normal return, which Proxy's readException expects
                    // to find first in the reply.
                    reply.writeNoException();
                    return true;
                //リモートコールバックの解除
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    IfLocationManagerServiceCallback cb1 = 
                        IfLocationManagerServiceCallback.Stub.asInterface(
                                data.readStrongBinder());
                    this.unregisterCallback(cb1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_update:{
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the same order Proxy wrote them: token first, then the
                    // id string, which may be null.
                    String id = data.readString();
                    this.update(id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateAll:{
                    data.enforceInterface(DESCRIPTOR);
                    this.updateAll();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above, including system ones, are passed to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);            
        }
        
        //Proxy : クライアント側から見て双方向通信に対してクライアントに当たるクラス。サービス側のstubがサーバーになる。
        private static class Proxy implements IfLocationManagerService {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            
            @Override
            public IBinder asBinder() {return mRemote;}
            public String getInterfaceDescriptor() {return DESCRIPTOR;}
            public void registerCallback(IfLocationManagerServiceCallback lmInterface) 
            throws RemoteException{
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder( 
                            (lmInterface != null) ? lmInterface.asBinder() : null);
                    // Flags 0 makes the call synchronous, so it blocks until the service's
                    // onTransact returns.
                    mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // Rethrows on the client side an exception the service recorded in the reply;
                    // a normal return reads the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void unregisterCallback(IfLocationManagerServiceCallback lmInterface) 
            throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder( 
                            (lmInterface != null) ? lmInterface.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public void update(String id) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The id is written as a string after the token; a null id goes through as
                    // null.
                    data.writeString(id);
                    mRemote.transact(TRANSACTION_update, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Carries no arguments; only the interface token is sent with the updateAll code.
             */
            public void updateAll() throws RemoteException{
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_updateAll, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
            }
        }    
    }
}
