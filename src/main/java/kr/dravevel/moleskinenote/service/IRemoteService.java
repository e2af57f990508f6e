/*
 * Declares the binder contract between clients and NeoNoteService: pen connection and status, pen
 * settings, firmware upgrade, offline data, thumbnail display and dot receiver registration. The
 * hand-written Stub attaches itself under DESCRIPTOR, and asInterface finds it with
 * queryLocalInterface. As a result, a binder gives back the service object itself and each call is
 * an ordinary Java call.
 */
package kr.dravevel.moleskinenote.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of NeoNoteService, used through ServiceBindingHelper. The service runs in the
 * app's own process, so asInterface hands back the service's local object.
 */
public interface IRemoteService extends IInterface
{
	/**
	 * Each method declares RemoteException to satisfy IInterface callers, but through the local
	 * object a call runs directly on the caller's thread.
	 */
	void connectDevice(String address) throws RemoteException;

	void disconnectDevice() throws RemoteException;

	boolean isPenConnectionAuthorized() throws RemoteException;

	String getConnectedDevice() throws RemoteException;

	int getConnectedDeviceProtocolVer() throws RemoteException;

	int getConnectionStatus() throws RemoteException;

	boolean registerPenDotReceiver(IPenDotReceiver listener) throws RemoteException;

	boolean unregisterPenDotReceiver(IPenDotReceiver listener) throws RemoteException;

	void inputPassword(String password) throws RemoteException;

	void reqSetupPassword(String oldPassword, String newPassword) throws RemoteException;

	void reqAddUsingNote() throws RemoteException;

	void reqPenStatus() throws RemoteException;

	void reqOfflineNoteList() throws RemoteException;

	void reqOfflineData() throws RemoteException;

	void reqFWUpgrade(String filepath) throws RemoteException;

	void reqFWUpgrade2(String fwFilePath, String fwVersion) throws RemoteException;

	void reqSuspendFWUpgrade() throws RemoteException;

	void reqSetupAutoPowerOnOff(boolean setOn) throws RemoteException;

	void reqSetupPenBeepOnOff(boolean setOn) throws RemoteException;

	void reqSetupPenTipColor(int color) throws RemoteException;

	void reqSetupAutoShutdownTime(int min) throws RemoteException;

	void reqSetupPenSensitivity(int level) throws RemoteException;

	void reqSetupPenSensitivityFSC(int level) throws RemoteException;

	void calibratePen() throws RemoteException;

	void showRenderingThumbnail() throws RemoteException;

	void hideRenderingThumbnail() throws RemoteException;

	boolean isRenderingThumbnailShown() throws RemoteException;

	void setRecordingIndicatorShown(boolean show) throws RemoteException;

	boolean isOfflineWorking() throws RemoteException;

	String getConnectedDeviceSubName() throws RemoteException;

	String getConnectedDeviceName() throws RemoteException;

	int getPressSensorType() throws RemoteException;

	/**
	 * The service subclasses this and implements the methods; no parcel marshalling is defined
	 * here.
	 */
	abstract class Stub extends Binder implements IRemoteService
	{
		/**
		 * queryLocalInterface matches on this string, so asInterface finds the object only when it
		 * is identical.
		 */
		private static final String DESCRIPTOR = "kr.dravevel.moleskinenote.service.IRemoteService";

		public Stub()
		{
			// Registers this object under DESCRIPTOR so that queryLocalInterface on the same
			// binder returns it.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local service object behind the binder, or null when the binder is null or not
		 * this interface's.
		 */
		public static IRemoteService asInterface(IBinder obj)
		{
			if (obj == null) { return null; }
			// For a binder from another process, queryLocalInterface returns null, and so does
			// asInterface, since no proxy is built.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IRemoteService) { return (IRemoteService) iin; }
			return null;
		}

		@Override
		public IBinder asBinder()
		{
			// The stub is itself the binder handed to clients.
			return this;
		}
	}
}
