/*
 * Client side of a Binder interface that fetches a device advertising identifier string and a
 * tracking-limited flag from another process. asInterface turns a raw IBinder into an
 * IdentifierService. It returns the in-process object when one is registered under the descriptor
 * string, and otherwise wraps the binder in a proxy. Each proxy call writes the descriptor into a
 * request parcel and sends it with a fixed transaction code. It then rethrows any exception the
 * remote side wrote and reads the single result.
 */
package opendevice.identifier.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdentifierService extends IInterface {

    abstract class IdentifierServiceStub extends Binder implements IdentifierService {

        public static IdentifierService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if (iInterface != null && (iInterface instanceof IdentifierService)) {
                return (IdentifierService) iInterface;
            }
            // Calls through this proxy block the calling thread until the remote side replies,
            // since transact is called with flags 0 rather than one-way.
            return new IdentifierServiceProxy(binder);
        }

        public static class IdentifierServiceProxy implements IdentifierService {

            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public IdentifierServiceProxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isTrackingLimited() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // The boolean travels as an int, so any nonzero value, for example 1, reads as
                    // true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    String getOaid() throws RemoteException;

    boolean isTrackingLimited() throws RemoteException;
}
