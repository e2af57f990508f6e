/*
 * Binds Android components to NeoNoteService and exposes the bound IRemoteService through static
 * forwarding methods. bindToService wraps the caller's Context, registers a ServiceBinder in
 * sConnectionMap and returns a ServiceToken holding that wrapper. When the system later calls
 * onServiceConnected, the binder stores the interface in the shared sService field. Every
 * forwarding method first checks sService, so a call made before the connection completes, or
 * after the last unbind, does nothing or returns a fixed default. RemoteException is caught and
 * printed in every forwarder and never propagated, so a failed remote call looks the same to
 * callers as an unbound service.
 */
package kr.dravevel.moleskinenote.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.service.IPenDotReceiver;
import kr.dravevel.moleskinenote.service.IRemoteService;
import kr.dravevel.moleskinenote.service.NeoNoteService;
import kr.dravevel.sdk.pen.bluetooth.lib.ProtocolNotSupportedException;
import kr.dravevel.sdk.util.NLog;

public class ServiceBindingHelper {

    private static final String TAG = ServiceBindingHelper.class.getSimpleName();

    /**
     * A single interface shared by all bindings. It is written by the ServiceBinder callbacks and
     * cleared when the last token is unbound or the service disconnects; whichever binding
     * connects last supplies it.
     */
    private static IRemoteService sService;
    /**
     * Keyed by the ContextWrapper created in bindToService, not by the caller's Context, so an
     * entry can only be found through the ServiceToken that holds that same wrapper.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();


    /**
     * Returns null until some binding has reached onServiceConnected, and returns null again after
     * the last unbind or a disconnect.
     */
    public static IRemoteService getServiceInterface() {
        return sService;
    }



    public static ServiceToken bindToService(Context context) {
        return bindToService(context, null);
    }

    /**
     * bindService only starts an asynchronous bind, so sService stays null until
     * onServiceConnected runs; a caller that needs the interface at once should pass a callback
     * and act inside it. BIND_AUTO_CREATE creates the service if it is not running. On failure
     * nothing is stored and null is returned, which unbindFromService accepts and only logs.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper cw = new ContextWrapper(context);
        ServiceBinder sb = new ServiceBinder(callback);
        if (cw.bindService((new Intent(context, NeoNoteService.class)), sb, Context.BIND_AUTO_CREATE)) {
            // The map entry is added only after bindService succeeds, so unbindFromService never
            // unbinds a connection that was not made.
            sConnectionMap.put(cw, sb);
            return new ServiceToken(cw);
        }
        Log.e(TAG, "Failed to bind to service");
        return null;
    }

    /**
     * Opaque handle whose wrapper is the key needed to remove the matching ServiceBinder from
     * sConnectionMap.
     */
    public static class ServiceToken {
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    /**
     * The entry is removed first, so a second unbind with the same token is a logged no-op rather
     * than a second unbindService call.
     */
    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            Log.e(TAG, "Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            Log.e(TAG, "Trying to unbind for unknown Context");
            return;
        }
        // The size is logged after removal, so 0 here means this was the last binding.
        NLog.d("ServiceBindingHelper unbindFromService=" + sConnectionMap.size());
        cw.unbindService(sb);
        // stopService is called on every unbind, not only the last one; under Android's rules, a
        // service still bound with BIND_AUTO_CREATE is not destroyed until those bindings are
        // released too.
        cw.stopService(new Intent(cw,NeoNoteService.class));

        if (sConnectionMap.isEmpty()) {
            // presumably there is nobody interested in the service at this point,
            // so don't hold on to the interface
            sService = null;
        }
    }

    /**
     * Order matters here. The stored pen is read before deletePen removes it, and
     * DISCONNECT_DIALOG_SHOW is cleared only when that pen has this address, before
     * disconnectDevice runs. disconnectDevice takes no address, so it drops whatever pen the
     * service currently holds. The firmware version and protocol version for this address, and the
     * firmware check time, are then reset.
     */
    public static void unregisterPenDevice(Context context, String macAddress){
        PenInfo penInfo = NoteStore.Pens.getPenInfo(context.getContentResolver());
        if(penInfo.macAddress.equals(macAddress))
            Configuration.DISCONNECT_DIALOG_SHOW = false;
        NoteStore.Pens.deletePen(context.getContentResolver(), macAddress);
        disconnectDevice();
        PrefHelper.getInstance(context).setPenFWVersion(macAddress, null);
        PrefHelper.getInstance(context).setFWProtocolVersion(macAddress, 0);
        PrefHelper.getInstance(context).setFWCheckTime(0L);
    }

    /**
     * DISCONNECT_DIALOG_SHOW is set to true only when bound, before asking the service to connect,
     * and it stays set even if the remote call fails. With no binding the request is dropped
     * silently.
     */
    public static void connectDevice(String macAddress)
    {
        if(sService != null)
        {
            Configuration.DISCONNECT_DIALOG_SHOW = true;
            try {
                sService.connectDevice(macAddress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void disconnectDevice()
    {
        if(sService != null)
        {
            try {
                sService.disconnectDevice();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only for status codes 5 and 2 from the service. Any other code, no binding, or
     * a RemoteException gives false.
     */
    public static boolean isDeviceConnected()
    {
        boolean result = false;

        if(sService == null)
            return result;
        else
        {
            try {
                int status = sService.getConnectionStatus();
                if(status == 5 || status == 2)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns false both when the service reports no authorization and when it cannot be asked, so
     * callers cannot tell these cases apart.
     */
    public static boolean isDeviceConnectionAuthorized()
    {
        boolean result = false;
        if(sService != null)
        {
            try {
                result = sService.isPenConnectionAuthorized();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null when unbound or on a RemoteException; otherwise it returns whatever string the
     * service gives.
     */
    public static String getConnectedDevice()
    {
        String macAddress = null;
        if(sService != null)
        {
            try {
                macAddress = sService.getConnectedDevice();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * Returns -1 when unbound or when the remote call fails.
     */
    public static int getConnectedDeviceProtocolVer()
    {
        int protocolVer = -1;
        if(sService != null)
        {
            try {
                protocolVer =  sService.getConnectedDeviceProtocolVer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return protocolVer;
    }

    /**
     * Defaults to 4 when unbound or when the remote call fails, so callers comparing against the
     * service's status codes see that value in both cases.
     */
    public static int getConnectionStatus()
    {
        int connectionStatus = 4;
        if(sService != null)
        {
            try {
                connectionStatus = sService.getConnectionStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return connectionStatus;
    }



    /**
     * Registration needs a bound service. Before onServiceConnected this returns false without
     * contacting anything, so callers that register at bind time should do so from the callback.
     */
    public static boolean registerPenDotReceiver(IPenDotReceiver penDotReceiver)
    {

        boolean result = false;
        if(sService != null)
        {
            try {
                result = sService.registerPenDotReceiver(penDotReceiver);

            } catch (RemoteException e) {
                e.printStackTrace();

            }
        }

        return result;
    }

    /**
     * Mirrors registerPenDotReceiver. Once sService has been cleared, this returns false without
     * unregistering remotely.
     */
    public static boolean unregisterPenDotReceiver(IPenDotReceiver penDotReceiver)
    {
        boolean result = false;
        if(sService != null)
        {
            try {
                result = sService.unregisterPenDotReceiver(penDotReceiver);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Validation runs only when bound; with sService null, even an invalid password returns
     * quietly. When bound, a null or empty password, or any length other than four, throws
     * IllegalArgumentException: for example "123" throws while "1234" is forwarded.
     */
    public static void inputPassword(String pw)
    {

        if(sService != null)
        {
            if ( TextUtils.isEmpty(pw) || pw.length() != 4) {
                throw new IllegalArgumentException("Pen Password is 4 characters");
            }
            else {
                try {
                    sService.inputPassword(pw);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike inputPassword, neither password is checked here; both go to the service as given.
     */
    public static void reqSetupPassword(String oldPw, String newPw)
    {
        if(sService != null)
        {
            try {
                sService.reqSetupPassword(oldPw,newPw);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reqUsingAddNote()
    {
        if(sService != null)
        {
            try {
                sService.reqAddUsingNote();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reqPenStatus()
    {
        if(sService != null)
        {
            try {
                sService.reqPenStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reqOfflineNoteList()
    {
        if(sService != null)
        {
            try {
                sService.reqOfflineNoteList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public static void reqOfflineData()
    {
        if(sService != null)
        {
            try {
                sService.reqOfflineData();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The debug line is logged only when the remote call returns without a RemoteException.
     */
    public static void reqFWUpgrade(String filePath) throws ProtocolNotSupportedException
    {
        if(sService != null)
        {
            try {

                sService.reqFWUpgrade(filePath);
                Log.d("NeoNoteService","sent upgrade request");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public static void reqFWUpgrade2(String filePath, String LatestFW) throws ProtocolNotSupportedException
    {
        if(sService != null)
        {
            try {

                sService.reqFWUpgrade2(filePath, LatestFW);
                Log.d("NeoNoteService","sent upgrade2 request"+LatestFW+"filepath="+filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * When unbound, the suspend request is dropped and nothing is logged.
     */
    public static void reqSuspendFWUpgrade()
    {
        if(sService != null)
        {
            try {
                sService.reqSuspendFWUpgrade();
                Log.d("NeoNoteService","sent suspend firmware upgrading request");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reqSetupAutoPowerOnOff(boolean value)
    {
        if(sService != null)
        {
            try {
                sService.reqSetupAutoPowerOnOff(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reqSetupPenBeepOnOff(boolean value)
    {
        if(sService != null)
        {
            try {
                sService.reqSetupPenBeepOnOff(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reqSetupPenTipColor(int color)
    {
        if(sService != null)
        {
            try {
                sService.reqSetupPenTipColor(color);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The minute value is passed on as a short without any range check.
     */
    public static void reqSetupPenAutoShutdownTime(short minute)
    {
        if(sService != null)
        {
            try {
                sService.reqSetupAutoShutdownTime(minute);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reqSetupPenSensitivity(short sensitivity)
    {
        if(sService != null)
        {
            try {
                sService.reqSetupPenSensitivity(sensitivity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reqSetupPenSensitivityFSC(short sensitivity)
    {
        if(sService != null)
        {
            try {
                sService.reqSetupPenSensitivityFSC(sensitivity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void calibratePen()
    {
        if(sService != null)
        {
            try {
                sService.calibratePen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }




    public static void showRenderingThumb()
    {
        if(sService != null)
        {
            try {
                sService.showRenderingThumbnail();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public static void hideRenderingThumb()
    {
        if(sService != null)
        {
            try {
                sService.hideRenderingThumbnail();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns false when unbound or when the call fails, the same result as when the thumbnail is
     * hidden.
     */
    public static boolean isRenderingThumbShown()
    {
        boolean result = false;
        if(sService != null)
        {
            try {
                result = sService.isRenderingThumbnailShown();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static boolean isOfflineWorking() {
        boolean result = false;
        if(sService != null)
        {
            try {
                result = sService.isOfflineWorking();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The service's value is returned directly from inside the try, so null comes back only when
     * unbound or when the call throws.
     */
    public static String getConnectedDeviceSubName()
    {
        if(sService != null)
        {
            try {
                return sService.getConnectedDeviceSubName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
    public static String getConnectedDeviceName()
    {
        if(sService != null)
        {
            try {
                return sService.getConnectedDeviceName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
    /**
     * 0 is the fallback for an unbound service or a failed call.
     */
    public static int  getPressSensorType(){
        if(sService != null)
        {
            try {
                return sService.getPressSensorType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    /**
     * Forwards connection events to an optional caller callback while keeping the shared sService
     * in step; each bindToService call gets its own instance.
     */
    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // sService is set before the callback runs, so the callback can use this helper's
            // forwarding methods immediately.
            sService = IRemoteService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }

            Log.i(TAG,"Service BINDING COMPLETE");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // The callback runs before sService is cleared, so during the callback the helper
            // still holds the interface to the lost service. After it returns, every forwarder
            // falls back to its default.
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }

            sService = null;

            Log.i(TAG,"Service UNBINDING COMPLETE");
        }
    }

}
