/*
 * Defines a one-way Binder interface that delivers single pen dots across processes. Proxy writes
 * the eleven dot fields into a Parcel after the interface token and sends them with FLAG_ONEWAY,
 * so the caller does not wait and gets no reply. Stub.onTransact checks the token, reads the
 * fields back in the same order and calls the implementer's onDotReceived. The write order in
 * Proxy and the read order in onTransact must stay the same, because Parcel fields carry no names.
 */
package kr.dravevel.moleskinenote.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPenDotReceiver extends IInterface
{
	void onDotReceived(int sectionId, int ownerId, int noteId, int pageId, int x, int y, int fx, int fy, int force, long timestamp, int type)
			throws RemoteException;
	abstract class Stub extends Binder implements IPenDotReceiver
	{
		private static final java.lang.String	DESCRIPTOR			= "kr.dravevel.moleskinenote.service.IPenDotReceiver";

		/**
		 * Transaction code for onDotReceived; the sender and the receiver must use the same value.
		 */
		static final int						TRANSACTION_onDotReceived	= (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IPenDotReceiver interface, generating
		 * a proxy if needed.
		 */
		public static IPenDotReceiver asInterface(IBinder obj)
		{
			if (obj == null) { return null; }
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder in this process returns its local object, so calls skip marshalling; any
			// other binder is wrapped in a Proxy.
			if (((iin != null)) && (iin instanceof IPenDotReceiver)) { return ((IPenDotReceiver)iin); }
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// Answers the standard descriptor query with this interface's name.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onDotReceived:
			{
				// Rejects the parcel when its interface token does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				int sectionId = data.readInt();
				int ownerId = data.readInt();
				int noteId = data.readInt();
				int pageId = data.readInt();
				int x = data.readInt();
				int y  = data.readInt();
				int fx = data.readInt();
				int fy = data.readInt();
				int force = data.readInt();
				long timestamp = data.readLong();
				int type = data.readInt();
				this.onDotReceived(sectionId, ownerId, noteId, pageId, x, y, fx, fy, force, timestamp, type);
				return true;
			}
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPenDotReceiver
		{
			private IBinder	mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void onDotReceived(int sectionId, int ownerId, int noteId, int pageId, int x, int y, int fx, int fy, int force, long timestamp, int type) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sectionId);
					_data.writeInt(ownerId);
					_data.writeInt(noteId);
					_data.writeInt(pageId);
					_data.writeInt(x);
					_data.writeInt(y);
					_data.writeInt(fx);
					_data.writeInt(fy);
					_data.writeInt(force);
					_data.writeLong(timestamp);
					_data.writeInt(type);
					// The reply parcel is null because one-way calls return nothing.
					mRemote.transact(TRANSACTION_onDotReceived, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					// Recycled in finally, so the pooled Parcel goes back even if transact throws.
					_data.recycle();
				}
			}
		}
	}

}
