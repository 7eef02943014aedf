/*
 * Defines the one-method binder callback the location services use to tell clients that a record
 * changed, passing the record's ID. A client extends Stub and passes it to registerCallback. When
 * the service calls update, a Proxy in the service's process packs the ID and sends it, and this
 * Stub unpacks it in the client. It uses the same Stub, Proxy and asInterface scheme as
 * IfLocationManagerService, with its own descriptor and transaction code.
 */
package taldabex.Services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p> 通信コールバックインターフェースの定義 </p>
 */
public interface IfLocationManagerServiceCallback extends IInterface {
    
    /**
     * Receives the ID of a record that the service has just written back to its database, as text.
     */
    public abstract void update(String id) throws RemoteException;
    
    public static abstract class Stub extends Binder
            implements IfLocationManagerServiceCallback {
        
        // Define a unique identifying string.
        private static final String DESCRIPTOR =
                "taldabex.Services.IfLocationManagerServiceCallback";
        
        /**
         * Attaching under the descriptor lets a service in the same process reach this object
         * directly through queryLocalInterface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Returns null for a null binder, the local object when one matches the descriptor, and a
         * Proxy otherwise.
         */
        public static IfLocationManagerServiceCallback asInterface(IBinder obj) {
            if((obj == null)) return null;
            
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && iin instanceof IfLocationManagerServiceCallback)
                return (IfLocationManagerServiceCallback) iin;
            
            return new Proxy(obj);
        }
        
        public IBinder asBinder(){return this;}
        
        //ヘッダ部は各サービスで変わらないように注意
        static final int TRANSACTION_update = (IBinder.FIRST_CALL_TRANSACTION + 0);
        
        //Stub : サービス側から見て双方向通信に対してサーバーに当たるクラス
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_update:{
                    // The token check must pass before the id is read, and arguments are read in
                    // the order Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    String id = data.readString();
                    this.update(id);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        //クライアント側から見て双方向通信に対してクライアントに当たるクラス。サービス側のstubがサーバーになる。
        private static class Proxy implements IfLocationManagerServiceCallback {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            
            @Override
            public IBinder asBinder() {return mRemote;}
            public String getInterfaceDescriptor() {return DESCRIPTOR;}
            

            /**
             * Runs in the service's process for callbacks that live in another process; a failed
             * call surfaces as RemoteException, which the services' broadcast loops ignore.
             */
            public void update(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    // Flags 0 makes the call synchronous, so the broadcasting service waits for
                    // each client's update to return.
                    mRemote.transact(TRANSACTION_update, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
        }
    }
    
}
