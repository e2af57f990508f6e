/*
 * Stand-in for the smart pen SDK's pen controller (the maker's own SDK, not available here). The
 * pen is a Bluetooth device, so this is a plain stand-in that lets the app run: it keeps the
 * context, the listeners and the connection state of one protocol-2 pen, and answers connect()
 * and each request through the message listener with the messages and JSON the app reads, on the
 * main thread as they come in order. It writes no dots of its own; dots reach the app through the
 * IPenDotListener that the app registered. What was written while the pen was not connected is
 * kept in the pen's memory, a folder on this machine (<files dir>/pen_memory), one file a note
 * named <section>_<owner>_<note>.pen in the offline file format that OfflineFileParser reads; the
 * pen hands such a note over as a file in the offline folder and then forgets it.
 */
package kr.dravevel.sdk.pen;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.dravevel.sdk.pen.bluetooth.lib.ProtocolNotSupportedException;
import kr.dravevel.sdk.pen.offline.OfflineFile;
import kr.dravevel.sdk.pen.penmsg.IOfflineDataListener;
import kr.dravevel.sdk.pen.penmsg.IPenDotListener;
import kr.dravevel.sdk.pen.penmsg.IPenMsgListener;
import kr.dravevel.sdk.pen.penmsg.PenMsg;

public class PenCtrl {
    private static final int PROTOCOL_VERSION = 2;
    /** The sub name under which the app accepts a protocol-2 pen. */
    private static final String SUB_NAME = "Pen+ Ellipse";
    private static final String DEVICE_NAME = "StandInPen";
    private static final int RESET_COUNT = 10;
    /** How long the stand-in takes to hand over a note's offline data. */
    private static final int TRANSFER_MS = 100;
    private static final String OFFLINE_EXT = ".pen";

    private static PenCtrl instance;

    private Context context;
    private IPenMsgListener msgListener;
    private IPenDotListener dotListener;
    private IOfflineDataListener offlineDataListener;
    private boolean allowOfflineData;
    private float[] calibrate;

    // connection state; changed on the main thread together with the message that tells it
    private volatile String connectingDevice;
    private volatile String connectedDevice;
    private boolean authorized;
    private volatile int session;

    // the pen's own settings
    private String password = "";
    private int retryCount;
    private String fwVersion = "1.00";
    private boolean autoPowerOn = true;
    private boolean beepOn = true;
    private int autoShutdownTime = 20;
    private int sensitivity = 0;
    private int penTipColor;
    private boolean upgradeSuspended;

    private PenCtrl() {
    }

    public static synchronized PenCtrl getInstance() {
        if (instance == null) {
            instance = new PenCtrl();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The stand-in has no Bluetooth link that another app could take over: nothing to watch. */
    public void registerBroadcastBTDuplicate() {
    }

    public void unregisterBroadcastBTDuplicate() {
    }

    public void setListener(IPenMsgListener listener) {
        this.msgListener = listener;
    }

    public void setDotListener(IPenDotListener listener) {
        this.dotListener = listener;
    }

    /** The dot listener the app registered: a caller that plays the pen (a test) hands it dots. */
    public IPenDotListener getDotListener() {
        return dotListener;
    }

    public void setOffLineDataListener(IOfflineDataListener listener) {
        this.offlineDataListener = listener;
    }

    public void setAllowOfflineData(boolean allow) {
        this.allowOfflineData = allow;
    }

    public void setCalibrate2(float[] factor) {
        this.calibrate = factor;
    }

    public int getProtocolVersion() {
        return PROTOCOL_VERSION;
    }

    /** The address of the pen once it is connected (message 2), else null. */
    public String getConnectedDevice() {
        return connectedDevice;
    }

    /** The address given to connect() until the pen disconnects, else null. */
    public String getConnectingDevice() {
        return connectingDevice;
    }

    /**
     * Answers 1 (connecting), 16 (device information), 2 (connected), then 5 (authorized) or,
     * when the pen has a password, 81 (password request). A malformed address gives 3 (failure).
     */
    public synchronized void connect(final String mac) {
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            send(mac, 3, null);
            return;
        }
        if (mac.equals(connectingDevice)) {
            return;
        }
        if (connectingDevice != null) {
            disconnect();
        }
        connectingDevice = mac;
        final int s = ++session;
        post(new Runnable() {
            @Override
            public void run() {
                if (s != session) return;
                deliver(mac, 1, null);
                JSONObject info = new JSONObject();
                try {
                    info.put("", fwVersion);
                    info.put("sub_name", SUB_NAME);
                    info.put("device_name", DEVICE_NAME);
                    info.put("press_sensor_type", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                deliver(mac, 16, info.toString());
                if (s != session) return;
                connectedDevice = mac;
                retryCount = 0;
                deliver(mac, 2, null);
                if (s != session) return;
                if (password.length() == 0) {
                    authorize(mac);
                } else {
                    requestPassword(mac);
                }
            }
        });
    }

    /** Answers 4 (disconnected) when a pen was connected or connecting. */
    public synchronized void disconnect() {
        final String mac = connectingDevice;
        if (mac == null) return;
        connectingDevice = null;
        ++session;
        post(new Runnable() {
            @Override
            public void run() {
                connectedDevice = null;
                authorized = false;
                deliver(mac, 4, null);
            }
        });
    }

    /** A right password gives 5 (authorized); a wrong one 81 again, and the pen resets its
     *  password and drops the link after RESET_COUNT wrong tries. */
    public void inputPassword(final String pw) {
        onConnected(new Step() {
            @Override
            public void run(String mac) {
                if (authorized) return;
                if (password.equals(pw)) {
                    retryCount = 0;
                    authorize(mac);
                } else if (++retryCount >= RESET_COUNT) {
                    password = "";
                    retryCount = 0;
                    disconnect();
                } else {
                    requestPassword(mac);
                }
            }
        });
    }

    /** 82 when the old password is right (an empty new one removes it), else 83. */
    public void reqSetupPassword(final String oldPassword, final String newPassword) {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                if (password.equals(oldPassword == null ? "" : oldPassword)) {
                    password = newPassword == null ? "" : newPassword;
                    deliver(mac, 82, null);
                } else {
                    deliver(mac, 83, null);
                }
            }
        });
    }

    /** Answers 17 with the pen's status. */
    public void reqPenStatus() {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                JSONObject status = new JSONObject();
                try {
                    status.put("protocol_version", PROTOCOL_VERSION + ".00");
                    status.put("timetick", System.currentTimeMillis());
                    status.put("force_max", 255);
                    status.put("battery", 100);
                    status.put("used_memory", 0);
                    status.put("auto_power_onoff", autoPowerOn);
                    status.put("hover_mode", false);
                    status.put("beep", beepOn);
                    status.put("auto_power_off_time", autoShutdownTime);
                    status.put("sensitivity", sensitivity);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                deliver(mac, 17, status.toString());
            }
        });
    }

    /** Accepted; the stand-in writes no dots, so there is nothing to filter. */
    public void reqAddUsingNote(int sectionId, int ownerId, int[] noteIds) {
    }

    public void reqAddUsingNoteAll() {
    }

    /** Answers 48 with the notes holding offline data in the pen's memory. */
    public void reqOfflineDataList() {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                JSONArray notes = new JSONArray();
                File[] files = memory().listFiles();
                try {
                    for (File file : files == null ? new File[0] : files) {
                        String name = file.getName();
                        if (!name.endsWith(OFFLINE_EXT)) continue;
                        String[] ids = name.substring(0, name.length() - OFFLINE_EXT.length()).split("_");
                        if (ids.length != 3) continue;
                        notes.put(new JSONObject().put("section_id", Integer.parseInt(ids[0]))
                                .put("owner_id", Integer.parseInt(ids[1])).put("note_id", Integer.parseInt(ids[2])));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                deliver(mac, 48, notes.toString());
            }
        });
    }

    /**
     * Answers 49 (transfer started) and, after the transfer time, 50 (total_size, received_size),
     * 53 (section_id, owner_id, note_id and file_path, the note's data as a file in the offline
     * folder) and 51 (done), and forgets the note; nothing more when the link drops meanwhile.
     * Answers 52 (failed) when the pen holds no data for the note or may not hand over files.
     */
    public void reqOfflineData(final int sectionId, final int ownerId, final int noteId) {
        onAuthorized(new Step() {
            @Override
            public void run(final String mac) {
                final File data = new File(memory(), sectionId + "_" + ownerId + "_" + noteId + OFFLINE_EXT);
                if (!allowOfflineData || !data.isFile()) {
                    deliver(mac, 52, null);
                    return;
                }
                deliver(mac, 49, null);
                final int s = session;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (s != session) return;
                        File file = new File(OfflineFile.getOfflineFilePath(), sectionId + "_" + ownerId + "_" + noteId
                                + "_" + System.currentTimeMillis() + OFFLINE_EXT);
                        try {
                            Files.move(data.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            deliver(mac, 50, new JSONObject().put("total_size", file.length())
                                    .put("received_size", file.length()).toString());
                            deliver(mac, 53, new JSONObject().put("section_id", sectionId).put("owner_id", ownerId)
                                    .put("note_id", noteId).put("file_path", file.getAbsolutePath()).toString());
                        } catch (IOException e) {
                            deliver(mac, 52, null);
                            return;
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        deliver(mac, 51, null);
                    }
                }, TRANSFER_MS);
            }
        });
    }

    /** Protocol-1 request. */
    public void removeOfflineData(int sectionId, int noteId) throws ProtocolNotSupportedException {
        throw new ProtocolNotSupportedException("removeOfflineData needs protocol 1");
    }

    /** Protocol-1 request. */
    public void upgradePen(File fwFile) throws ProtocolNotSupportedException {
        throw new ProtocolNotSupportedException("upgradePen needs protocol 1");
    }

    /**
     * Answers 34 (progress, total_size and sent_size) until the whole file is sent, then 35 and
     * the pen reports the new version; 36 when the file can't be read, 37 when suspended.
     */
    public void upgradePen2(final File fwFile, final String version) throws ProtocolNotSupportedException {
        upgradeSuspended = false;
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                if (fwFile == null || !fwFile.isFile()) {
                    deliver(mac, 36, null);
                    return;
                }
                int total = (int) fwFile.length();
                deliver(mac, 34, progress(total, 0));
                deliver(mac, 34, progress(total, total));
            }
        });
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                if (fwFile == null || !fwFile.isFile()) return;
                if (upgradeSuspended) {
                    deliver(mac, 37, null);
                } else {
                    fwVersion = version;
                    deliver(mac, 35, null);
                }
            }
        });
    }

    public void suspendPenUpgrade() {
        upgradeSuspended = true;
    }

    /** Answers 18 (done). */
    public void reqSetupAutoPowerOnOff(final boolean on) {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                autoPowerOn = on;
                deliver(mac, 18, null);
            }
        });
    }

    /** Answers 18 (done). */
    public void reqSetupPenBeepOnOff(final boolean on) {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                beepOn = on;
                deliver(mac, 18, null);
            }
        });
    }

    /** Answers 22 (done). */
    public void reqSetupPenTipColor(final int color) {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                penTipColor = color;
                deliver(mac, 22, null);
            }
        });
    }

    /** Answers 20 with {"result":true}. */
    public void reqSetupAutoShutdownTime(final short minutes) {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                autoShutdownTime = minutes;
                deliver(mac, 20, result(true));
            }
        });
    }

    /** Answers 21 with {"result":true}. */
    public void reqSetupPenSensitivity(final short level) {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                sensitivity = level;
                deliver(mac, 21, result(true));
            }
        });
    }

    /** Answers 25 with {"result":true}. */
    public void reqSetupPenSensitivityFSC(final short level) throws ProtocolNotSupportedException {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                sensitivity = level;
                deliver(mac, 25, result(true));
            }
        });
    }

    /** Answers 32 (done). */
    public void calibratePen() {
        onAuthorized(new Step() {
            @Override
            public void run(String mac) {
                deliver(mac, 32, null);
            }
        });
    }

    private File memory() {
        return new File(context.getFilesDir(), "pen_memory");
    }

    private interface Step {
        void run(String mac);
    }

    private void onConnected(final Step step) {
        post(new Runnable() {
            @Override
            public void run() {
                String mac = connectedDevice;
                if (mac != null) step.run(mac);
            }
        });
    }

    private void onAuthorized(final Step step) {
        onConnected(new Step() {
            @Override
            public void run(String mac) {
                if (authorized) step.run(mac);
            }
        });
    }

    private void authorize(String mac) {
        authorized = true;
        JSONObject json = new JSONObject();
        try {
            json.put("pen_password", password);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        deliver(mac, 5, json.toString());
    }

    private void requestPassword(String mac) {
        JSONObject json = new JSONObject();
        try {
            json.put("retry_count", retryCount);
            json.put("reset_count", RESET_COUNT);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        deliver(mac, 81, json.toString());
    }

    private static String result(boolean ok) {
        try {
            return new JSONObject().put("result", ok).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String progress(int total, int sent) {
        try {
            return new JSONObject().put("total_size", total).put("sent_size", sent).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(final String mac, final int type, final String content) {
        post(new Runnable() {
            @Override
            public void run() {
                deliver(mac, type, content);
            }
        });
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void deliver(String mac, int type, String content) {
        IPenMsgListener listener = msgListener;
        if (listener != null) {
            listener.onReceiveMessage(mac, new PenMsg(type, content));
        }
    }
}
