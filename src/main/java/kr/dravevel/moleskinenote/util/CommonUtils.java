/*
 * Static helpers for the note app. They classify Bluetooth pens by MAC prefix or advertised name,
 * decide whether the connected pen may use handwriting recognition, and read firmware metadata
 * cached as JSON in preferences. They also show toasts and alert dialogs, convert timestamps,
 * Julian days and display units, zip and unzip folders, and store color-picker history as a
 * delimited string. Other parts measure stroke distance across all stored notebooks and build a
 * 256-entry pressure lookup table from a Bézier curve. The only shared mutable state is the single
 * cached Toast, which every toast helper reuses.
 */
package kr.dravevel.moleskinenote.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.app.PushDialogActivity;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.structure.NColor;
import kr.dravevel.sdk.pen.PenCtrl;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Threshold compared with the integer day number in fromJulian; at or above it the century
	 * correction is applied before the calendar fields are derived.
	 */
	private static int JGREG= 15 + 31*(10+12*1582);
	/**
	 * Half a second; fromJulian divides it by 86400 to turn it into a fraction of a day.
	 */
	private static double HALFSECOND = 0.5;

	/**
	 * One Toast shared by all four toast helpers, so a new message replaces the visible text
	 * instead of queueing another toast; it keeps the context it was first created with.
	 */
	private static Toast sToast;

	/**
	 * Chunk size in bytes for the copy loops in zipEntry and unzip.
	 */
	public final static int BUFFER_SIZE = 4096;
	/**
	 * Values returned by checkNetworkStatus; callers compare against these fields.
	 */
	public static String NETWORK_STATE_WIFI = "wifi";
	public static String NETWORK_STATE_MOBILE = "mobile";
	public static String NETWORK_STATE_NONE = "none";
	/**
	 * Divisor used by pxToDp before multiplying by the device density.
	 */
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

	public static void startActivity(Context context, Class<?> clz) {
		Intent i = new Intent(context, clz);
		context.startActivity(i);
	}
	
	/**
	 * Matches on the uppercased MAC so lowercase addresses compare the same; a null device throws
	 * rather than returning false.
	 */
	public static boolean isNeoPenDevice(BluetoothDevice device){
		if(device==null){
			throw new NullPointerException("device is null");
		}
		String mac = device.getAddress();
		boolean bRet = false;
		if(!TextUtils.isEmpty(mac)){
			mac = mac.toUpperCase(Locale.getDefault());
			// Any address with the 9C:7B:D2 prefix counts, except the 9C:7B:D2:01 sub-range, which
			// is excluded. For example "9c:7b:d2:05:aa:bb" gives true and "9C:7B:D2:01:00:00"
			// gives false.
			if(mac.startsWith("9C:7B:D2")){
				if(mac.startsWith("9C:7B:D2:01")){
					bRet = false;
				}else{
					bRet = true;
				}
			}
		}
		return bRet;
	}


	/**
	 * A null device throws; an empty address returns false without looking at the name.
	 */
	public static boolean isMoleskinePenDevice(BluetoothDevice device){
		if(device==null){
			throw new NullPointerException("device is null");
		}
		String mac = device.getAddress();
		
		boolean bRet = false;
		if(!TextUtils.isEmpty(mac)){

			// An exact match on the advertised name wins before any MAC test, so a device with
			// that name is accepted whatever its address.
			String btName = device.getName();
			if(btName != null && btName.equals("Pen+ Ellipse")){
				bRet = true;
			}else {
				mac = mac.toUpperCase(Locale.getDefault());
				// Accepts fourth octets 17, 18, anything beginning with 4 (40–4F), and 19 except
				// 19:00, 19:01 and 19:02. Those three excluded ranges are the ones
				// getConnectedDeviceTypeByMac tags as "type_oree", so the two methods agree.
				if(mac.startsWith("9C:7B:D2:17") || mac.startsWith("9C:7B:D2:18") || mac.startsWith("9C:7B:D2:4") ||
					(mac.startsWith("9C:7B:D2:19") &&
								 (!mac.startsWith("9C:7B:D2:19:00") && !mac.startsWith("9C:7B:D2:19:01")) &&!mac.startsWith("9C:7B:D2:19:02")
					)
				){
					bRet = true;
				}
			}
		}
		return bRet;

	}

	/**
	 * Exact, case-sensitive match on the same name literal used in isMoleskinePenDevice; null or
	 * empty gives false.
	 */
	public static boolean isMoleskine2PenDevice(String btName){

		boolean bRet = false;
		if(TextUtils.isEmpty(btName)){
			bRet = false;
		}else if(btName.equals("Pen+ Ellipse"))
		{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Prefix test on the advertised name; null or empty gives false.
	 */
	public static boolean isKumonPen(String btName){

		boolean bRet = false;
		if(TextUtils.isEmpty(btName)){
			bRet = false;
		}else if(btName.startsWith("SMART_KUMON"))
		{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Exact match against each entry of Constants.CONNECT_LIMIT_PEN_BT_ID_LIST; returns on the
	 * first hit, and null or empty names give false.
	 */
	public static boolean isConnectLimitPen(String btName){

		boolean bRet = false;
		if(TextUtils.isEmpty(btName)) {
			bRet = false;
		}
		else {
			for(String limitBtName : Constants.CONNECT_LIMIT_PEN_BT_ID_LIST){
				if(btName.equals(limitBtName)){
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	
	/**
	 * check if note type supports Moleskine Planner
	 */
	public static boolean isMoleskinePlannerType(int noteId) {
		// Linear scan of Constants.MOLESKINE_PLANNER_TYPE for an equal id.
		boolean bRet = false;
	
		for(int plannerType : Constants.MOLESKINE_PLANNER_TYPE){
			if(plannerType==noteId){
				bRet = true;
				break;
			}
		}
		return bRet;
	}


	/**
	 * check if note type supports N Planner
	 */
	public static boolean isNPlannerType(int noteId) {
		// Linear scan of Constants.N_PLANNER_TYPE for an equal id.
		boolean bRet = false;

		for(int plannerType : Constants.N_PLANNER_TYPE){
			if(plannerType==noteId){
				bRet = true;
				break;
			}
		}
		return bRet;
	}

		/**
		 * BLE 장치 정보 가져오기
		 * @param context
		 * @return
		 */
	public static String getConnectedBTName(Context context, String macAddress)
	{
		// Resolves the name through the default adapter when a MAC is given. If that yields
		// nothing, falls back in order: a fixed name for the "type_moleskine" and "type_oree" MAC
		// classes, a fixed model string when the pen protocol version is 1, otherwise the sub-name
		// reported by ServiceBindingHelper. An empty MAC skips the adapter lookup and classifies
		// as "type_dravevel", so it lands in the protocol-version fallbacks.
		String name = "";
		//BLE Name
		if(!macAddress.isEmpty()) {
			BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice BD = BA.getRemoteDevice(macAddress);
			name = BD.getName();
		}

		NLog.d("getConnectedBTName mac="+macAddress+"name="+name);
		if(name ==null||name.isEmpty() )
		{
			String deviceType = CommonUtils.getConnectedDeviceTypeByMac(context, macAddress);
			if(deviceType.startsWith("type_moleskine")) {
				name = "Moleskine M+";
			}
			else if(deviceType.startsWith("type_oree")) {
				name = "OREE STYLOGRAPH";
			}

			else if(PenCtrl.getInstance().getProtocolVersion() == 1){
				name="NWP-F110";
			}else{
				name = ServiceBindingHelper.getConnectedDeviceSubName();
			}
		}
		return name;
	}


	/**
	 * BLE 장치 정보 가져오기
	 * @param context
	 * @param mac
	 * @return
	 */
	public static String getConnectedDeviceTypeByMac(Context context, String mac)

	{

		// Tags an address by prefix; empty or null input yields "type_dravevel".
		String type = "type_dravevel";
		if(TextUtils.isEmpty(mac))
		{

			type = "type_dravevel";
		}else
		{
			String connectedMacAddress = mac.toUpperCase(Locale.getDefault());
			// Must run before the broader 9C:7B:D2:19 test below; if the order were swapped,
			// 19:00–19:02 would be tagged "type_moleskine". Example: "9C:7B:D2:19:01:xx" gives
			// "type_oree" and "9C:7B:D2:19:05:xx" gives "type_moleskine".
			if (connectedMacAddress.startsWith("9C:7B:D2:19:00")
							|| connectedMacAddress.startsWith("9C:7B:D2:19:01")
							|| connectedMacAddress.startsWith("9C:7B:D2:19:02")
			)
			{
				type = "type_oree";
			}
			else if(connectedMacAddress.startsWith("9C:7B:D2:17") ||
							connectedMacAddress.startsWith("9C:7B:D2:18") ||
							connectedMacAddress.startsWith("9C:7B:D2:19")||
							connectedMacAddress.startsWith("9C:7B:D2:4")
			)
			{
				type = "type_moleskine";
			}
			else
			{
				type = "type_dravevel";
			}
		}
		return type;
	}

	/**
	 * Test device  OCR Allow list
	 * @param context
	 * @return
     */
	public static boolean getIsOCRUserByMac(Context context)
	{

		// Two paths pick the answer. For protocol version 1 it checks the stored pen's MAC against
		// a built-in prefix table; for other versions it checks the connected device's sub-name
		// against an allow list saved in preferences.
		PenInfo p = NoteStore.Pens.getPenInfo(context.getContentResolver());


		boolean bOCR = false;
		if (PenCtrl.getInstance().getProtocolVersion()==1)
		{

			// With no stored pen record, protocol-1 users are allowed.
			if(p != null)
			{
				String mac = p.macAddress;
				mac = mac.toUpperCase(Locale.getDefault());
				ArrayList<String> aNeo_b2b_prefix 			= new ArrayList<String>();
				ArrayList<String> aNeo_pen_prefix 			= new ArrayList<String>();
				ArrayList<String> aSpecial_pen_prefix 		= new ArrayList<String>();


				// Each line is a category tag, an underscore and a MAC prefix; the loop below
				// splits on "_" and files the prefix into one of the three lists.
				String data = "NeoPen_9C:7B:D2:0\n" +
						"b2bPen_9C:7B:D2:1\n" +
						"b2bPen_9C:7B:D2:2\n" +
						"b2bPen_9C:7B:D2:24\n" +
						"special_9C:7B:D2:4\n" +
						"special_9C:7B:D2:11\n" +
						"special_9C:7B:D2:12\n" +
						"special_9C:7B:D2:13\n" +
						"special_9C:7B:D2:17\n" +
						"special_9C:7B:D2:18\n" +
						"special_9C:7B:D2:19\n" +
						"special_9C:7B:D2:20\n" +
						"special_9C:7B:D2:23\n";
				String[] macArray = data.split("\n");

				for(String ocrMac : macArray){
					ocrMac = ocrMac.trim();
					if (ocrMac.startsWith("NeoPen_")) {
						aNeo_pen_prefix.add(ocrMac.split("_")[1]);
					} else if (ocrMac.startsWith("b2bPen_")) {
						aNeo_b2b_prefix.add(ocrMac.split("_")[1]);
					} else if (ocrMac.startsWith("special_")) {
						aSpecial_pen_prefix.add(ocrMac.split("_")[1]);
					}
				}

				// MAC 주소가 예외사항의 OCR 사용 가능한 펜인지 우선 체크
				for (String specailPrefix : aSpecial_pen_prefix) {
					if (mac.startsWith(specailPrefix)) {
						bOCR = true;
						return bOCR;
					}
				}

				// NEO브랜드 라이센스로 B2B용으로 생산된 펜인지 체크
				for (String b2bPrefix : aNeo_b2b_prefix) {
					if (mac.startsWith(b2bPrefix)) {
						bOCR = false;
						return bOCR;
					}
				}

				// 기타 일반 NeoPen 판별
				for (String neoPrefix : aNeo_pen_prefix) {
					if (mac.startsWith(neoPrefix)) {
						bOCR = true;
						return bOCR;
					}
				}
			}else
				{
				bOCR = true;
				}
		}else
		{

			// Expects JSON shaped like {"ocr_allow_list":[...]} and needs an exact sub-name match.
			// Any parse error is printed and leaves the result false.
			String subName = ServiceBindingHelper.getConnectedDeviceSubName();
			String jsonStr = PrefHelper.getInstance(context).getOcrAllowListJson();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray array = jsonObject.getJSONArray("ocr_allow_list");
				for(int i=0; i < array.length(); i++)
				{
					String ocr = array.getString(i);
					if(subName.equals(ocr))
					{
						bOCR = true;
						break;
					}
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return bOCR;
	}

	/**
	 * Looks up fwJson[modelName].version in the cached firmware list. An empty cache, missing
	 * model or missing field all yield "0000", because exceptions are swallowed.
	 */
	public static String getServerFWVersion(Context context, String modelName) {
		String fwList = PrefHelper.getInstance(context).getFWJson();
		if(fwList.length() == 0) {
			return "0000";
		}
		String fwVersion = "0000";
		JSONObject fwListObject;
		try {
			fwListObject = new JSONObject(fwList);
			JSONObject modelObject = (JSONObject)fwListObject.get(modelName);
			fwVersion = modelObject.getString("version");
		} catch(Exception e) {
		}
		return fwVersion;
	}

	/**
	 * Same lookup as getServerFWVersion but reads "location"; every failure yields an empty
	 * string.
	 */
	public static String getFWLocation(Context context, String modelName) {
		String fwList = PrefHelper.getInstance(context).getFWJson();
		if(fwList.length() == 0) {
			return "";
		}
		String fwLocation = "";
		JSONObject fwListObject;
		try {
			fwListObject = new JSONObject(fwList);
			JSONObject modelObject = (JSONObject)fwListObject.get(modelName);
			fwLocation = modelObject.getString("location");

		} catch(Exception e) {
		}
		return fwLocation;
	}

	/**
	 * Same lookup reading the integer "size"; every failure yields 0.
	 */
	public static int getFWSize(Context context,String modelName) {
		String fwList = PrefHelper.getInstance(context).getFWJson();
		if(fwList.length() == 0) {
			return 0;
		}
		int fwSize = 0;
		JSONObject fwListObject;
		try {
			fwListObject = new JSONObject(fwList);
			JSONObject modelObject = (JSONObject)fwListObject.get(modelName);
			fwSize = modelObject.getInt("size");

		} catch(Exception e) {
		}
		return fwSize;
	}


	/**
	 * Short-duration toast. When the shared toast already exists only its text changes, so its
	 * duration stays whatever the first creating call set.
	 */
	public static void showToast(Context context, String msg) {
		if (sToast == null)
			sToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		else
			sToast.setText(msg);
		sToast.show();
	}

	/**
	 * Resource-id variant of showToast, with the same reuse rule.
	 */
	public static void showToast(Context context, int msgId) {
		if (sToast == null)
			sToast = Toast.makeText(context, msgId, Toast.LENGTH_SHORT);
		else
			sToast.setText(msgId);
		sToast.show();
	}

	/**
	 * Long-duration variant; it only gets the long duration if it is the call that creates the
	 * shared toast.
	 */
	public static void showLongToast(Context context, String msg) {
		if (sToast == null)
			sToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		else
			sToast.setText(msg);
		sToast.show();
	}

	/**
	 * Resource-id variant of showLongToast, with the same reuse rule.
	 */
	public static void showLongToast(Context context, int msgId) {
		if (sToast == null)
			sToast = Toast.makeText(context, msgId, Toast.LENGTH_LONG);
		else
			sToast.setText(msgId);
		sToast.show();
	}

	/**
	 * Convenience overloads below resolve strings and delegate to the four-argument showAlert,
	 * passing "" when no title is wanted.
	 */
	public static void showAlert(Context context, String message) {
		showAlert(context, message, context.getResources().getString(R.string.ok), "");
	}

	public static void showAlert(Context context, String message, String title) {
		showAlert(context, message, context.getResources().getString(R.string.ok), title);
	}

	public static void showAlert(Context context, int msgId) {
		showAlert(context, context.getResources().getString(msgId), context.getResources().getString(R.string.ok), "");
	}

	public static void showAlert(Context context, int msgId, int buttonTextId) {
		showAlert(context, context.getResources().getString(msgId), context.getResources()
				.getString(buttonTextId), "");
	}
	
	public static void showAlert(Context context, int msgId, int buttonTextId, int titleId) {
		showAlert(context, context.getResources().getString(msgId), context.getResources()
				.getString(buttonTextId), context.getResources()
				.getString(titleId));
	}

	/**
	 * Non-cancelable dialog with one positive button; a null listener just dismisses it. An empty
	 * title leaves the dialog untitled.
	 */
	public static void showAlert(Context context, String message, String buttonText, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(buttonText, null);
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Non-cancelable OK dialog whose button runs the caller's listener.
	 */
	public static void showAlert(Context context, String message, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, listener);
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Same as the listener variant, plus an optional title skipped when empty.
	 */
	public static void showAlert(Context context, String message, String title, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(!TextUtils.isEmpty(title)){
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, listener);
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Looks up the target app's label for the message. If the package is not found, the label
	 * stays "" and the message is formatted with an empty name.
	 */
	public static void showBTAlertGoApp(final Context context, final String packageName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		String name = "";
		try {
			ApplicationInfo packageInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			name = (String) packageInfo.loadLabel(context.getPackageManager());
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		builder.setMessage(context.getString(R.string.d_bt_switching_message, name));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// NEW_TASK is added so the launch also works when the context is not an Activity;
				// a package without a launch intent makes OK a no-op.
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				if(launchIntent != null){
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launchIntent);
				}
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * The negative button is added only when nListener is non-null; without it the dialog offers
	 * just OK and cannot be cancelled.
	 */
	public static void showAlertPermission(Context context, final DialogInterface.OnClickListener listener, DialogInterface.OnClickListener nListener, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.permission_popup_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, listener);
		if(nListener != null) {
			builder.setNegativeButton(R.string.permission_finish, nListener);
		}
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Formats as "%Y.%m.%d" (e.g. 2000.01.31) in the device's default time zone.
	 */
	public static String timestampToDefaultDateFormat(long timestamp) {
		return getLongToDateTime(timestamp, "%Y.%m.%d");
	}

	public static String timestampToDefaultDateTimeFormat(long timestamp) {
		return getLongToDateTime(timestamp, "%Y.%m.%d %H:%M");
	}

    public static String timestampToDefaultDateTimeFullFormat(long timestamp) {
        return getLongToDateTime(timestamp, "%Y-%m-%d %H:%M:%S");
    }

    /**
     * Builds an android.text.format.Time in the default zone's ID, sets it to the millisecond
     * timestamp and formats with strftime-style codes such as %Y and %H.
     */
    public static String getLongToDateTime(long timestamp, String formatString) {

		TimeZone mytimezone = TimeZone.getDefault();
		String locationText = mytimezone.getID();
		Time now = new Time(locationText);
		now.set(timestamp);

		return now.format(formatString);
	}

	/**
	 * Converts a Julian day number into {year, month, day}, applying the century correction only
	 * at or above JGREG. A computed year of 0 or less is moved down by one, so the result has no
	 * year zero.
	 */
	public static int[] fromJulian(double injulian) {         //inJulian=Julian day for which you want to know the calendar date
		int jalpha,ja,jb,jc,jd,je,year,month,day;
		// Adds half a second, expressed in days, before truncating so values just under a day
		// boundary do not round down to the previous day.
		double julian = injulian + HALFSECOND / 86400.0;
		ja=(int)(julian);
		if (ja>=JGREG) {
			jalpha=(int)(((ja-1867216)-0.25)/36524.25);
			ja=ja+1+jalpha-(int)(0.25*jalpha);
		}
		jb=ja+1524;
		jc=(int)(6680.0+((jb-2439870)-122.1)/365.25);
		jd=365*jc+(int)(0.25*jc);
		je=(int)((jb-jd)/30.6001);
		day=jb-jd-(int)(30.6001*je);
		month=je-1;
		if (month>12) month=month-12;
		year=jc-4715;
		if (month>2) year=year-1;
		if (year<=0) year=year-1;

		int[] date = new int[3];
		date[0] = year;
		date[1] = month;
		date[2] = day;

		return date;
	}

	/**
	 * Uses the platform dp conversion and truncates; e.g. 10 dp at density 2.0 gives 20 px.
	 */
	public static int dpToPixel(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int dpToPixel(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Divides by the fixed 1.5 scale, multiplies by the device density and truncates; e.g. px=30
	 * at density 3.0 gives 30/1.5*3 = 60.
	 */
	public static int pxToDp(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / DEFAULT_HDIP_DENSITY_SCALE * scale);
	}

	/**
	 * Divides by scaledDensity and truncates; e.g. pt=30 with scaledDensity 2.0 gives 15.
	 */
	public static int ptToPs(Context context, int pt) {
		return (int) (pt / context.getResources().getDisplayMetrics().scaledDensity);
	}


	/**
	 * Returns false when the source is neither file nor directory, or when writing fails. An
	 * IOException thrown while closing the streams still propagates to the caller.
	 */
	public static boolean zip(String srcPath, String zipFile) throws IOException {
		File sourceFile = new File(srcPath);
		if(!sourceFile.isFile() && !sourceFile.isDirectory()) {
			Log.e("zip", "Zip - file not found: " + srcPath);
			return false;
		}
		boolean bSx = true;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;
		try
		{
			fos = new FileOutputStream(zipFile);
			bos = new BufferedOutputStream(fos);
			zos = new ZipOutputStream(bos);
			// For a directory, entry names start with the directory's own name, e.g. zipping
			// /x/notes holding a.txt and sub/b.txt yields "notes/a.txt" and "notes/sub/b.txt". A
			// single file gets an empty prefix, so its entry name starts with the separator.
			String sourcePath = "";
			if(sourceFile.isDirectory()) {
				sourcePath = sourceFile.getName();
			}
			zipEntry(sourceFile, sourcePath, zos);
			zos.finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bSx = false;
		}
		finally {
			// Closed outermost first, so the zip stream writes its remaining data before the
			// buffered and file streams are closed.
			if(zos!=null) {
				zos.close();
			}
			if(bos!=null) {
				bos.close();
			}
			if(fos!=null) {
				fos.close();
			}
		}
		return bSx;
	}//zip

	/**
	 * Recursive walk: directories extend sourcePath with their name and recurse, while regular
	 * files are written as one entry named sourcePath + separator + file name.
	 */
	private static void zipEntry(File sourceFile, String sourcePath, ZipOutputStream zos) throws IOException {

		if(sourceFile.isDirectory()) {
			// The name check runs at every level, including the root, so a ".metadata" folder
			// anywhere is left out together with its contents.
			if(sourceFile.getName().equalsIgnoreCase(".metadata")){     // skip .metadata folders
				return;
			}
			File[] fileArray = sourceFile.listFiles();
			for(File f : fileArray) {
				if(f.isDirectory()) {
					zipEntry(f, sourcePath + File.separator + f.getName(), zos);
				} else {
					if(f.isFile())
						zipEntry(f, sourcePath, zos);
				}
			}
		} else {
			BufferedInputStream bis = null;
			try
			{
				bis = new BufferedInputStream(new FileInputStream(sourceFile));
				// The entry keeps the file's last-modified time so extracted files carry it.
				ZipEntry zentry = new ZipEntry(sourcePath + File.separator + sourceFile.getName());
				zentry.setTime(sourceFile.lastModified());
				zos.putNextEntry(zentry);
				byte[] buffer = new byte[BUFFER_SIZE];
				int cnt = 0;
				while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1)
				{
					zos.write(buffer, 0, cnt);
				}
				zos.closeEntry();
			}
			finally
			{
				if(bis!=null)
				{
					bis.close();
				}
			}
			
		}
	}//zipEntry


	/**
	 * Extracts every entry under location, creating folders as needed and overwriting existing
	 * files. Any exception is printed and reported as false.
	 */
	public static boolean unzip(String zipFile , String location) throws IOException {
		int size;
		byte[] buffer = new byte[BUFFER_SIZE];

		try {
			if ( !location.endsWith("/") ) {
				location += "/";
			}
			File f = new File(location);
			if(!f.isDirectory()) {
				f.mkdirs();
			}
			// The trailing separator keeps a sibling such as "/out2" from passing a prefix check
			// against "/out". Entries whose canonical path, e.g. from "../x" names, resolves
			// outside location are skipped by the check below.
			String canonicalLocation = f.getCanonicalPath() + File.separator;
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
			try
			{
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String path = location + ze.getName();
					File unzipFile = new File(path);

					// skip entries that would end up outside the target folder
					if (!unzipFile.getCanonicalPath().startsWith(canonicalLocation)) {
						continue;
					}
					
					if ( ze.isDirectory()) {
						if(!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						// check for and create parent directories if they don't exist
						File parentDir = unzipFile.getParentFile();
						if ( null != parentDir ) {
							if ( !parentDir.isDirectory() ) {
								parentDir.mkdirs();
							}
						}
						
						// false means truncate, so an existing file of the same name is replaced.
						FileOutputStream out = new FileOutputStream(unzipFile, false);
						BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
						try {
							while ( (size = zin.read(buffer, 0, BUFFER_SIZE)) != -1 ) {
								fout.write(buffer, 0, size);
							}
							zin.closeEntry();
						}
						finally {
							fout.flush();
							fout.close();
						}
					}
				}
			} finally {
				zin.close();
			}
		}	catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 해당 바이트를 지정된 디렉토리에 지정된 파일명으로 출력
	 * @param bytes
	 * @param folder
	 * @param filename
	 */
	public static boolean byteToFile(byte[] bytes, String folder, String filename) {
		// Creates the folder if needed and writes the array to folder/filename, returning false on
		// an IOException. Errors while closing are ignored.
		File path = new File(folder);
		if (!path.isDirectory())
			path.mkdirs();

		BufferedOutputStream out = null;
		boolean bRet = true;
		try {
			out = new BufferedOutputStream(new FileOutputStream(new File(path, filename)));
			// Bytes go through the buffered stream one at a time, so output still reaches the file
			// in buffer-sized writes.
			for (int i = 0; i < bytes.length; i++)
				out.write(bytes, i, 1);
		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
				}
			}
		}
		return bRet;
	}

	public static float KelvinToCelsius(float K)
	{
		// Example: 300 K gives 26.85 °C.
		return K-273.15f;
	}
	public static float KelvinToFahrenheit(float K)
	{
		// Example: 300 K gives 26.85 × 1.8 + 32 = 80.33 °F.
		return KelvinToCelsius(K) * 1.8f + 32.0f;
	}


	/**
	 * 전달된 공유 정보가 이메일로 보내는지 확인하는 함수
	 * @param pm
	 * @param info
	 * @return
	 */
	public static boolean isMailApp(PackageManager pm, ResolveInfo info) {
		// Lowercases the app label from the package manager and delegates to the string check.
		final String appName = info.loadLabel(pm).toString().toLowerCase();
		return isMailApp(appName);
	}

	/**
	 * 이메일인지 비교
	 * @param appName
	 * @return
	 */
	public static boolean isMailApp(String appName){

		final String name = appName.toLowerCase();
		// Substring test for either the Korean word for mail or "mail", so labels such as "Gmail"
		// or "Email" match.
		return name.contains("메일") || name.contains("mail");
	}

	/**
	 * 현재 NeoNotes 앱이 실행 중인지 확인
	 * @param context
	 * @return
	 */
	public static boolean isRunningNeoNotes(Context context){
		// True if any running task's base activity belongs to this package and the task holds at
		// least one activity.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
		boolean bFind = false;
		if(tasks.size() > 0) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (task.baseActivity.getPackageName().equals(context.getPackageName()) && task.numActivities > 0) {
					bFind = true;
					break;
				}
			}
		}

		return bFind;
	}

	/**
	 * 현재 NeoNotes 앱이 화면에 표시되고 있는지 확인
	 * @param context
	 * @return
     */
	public static boolean isForegroundNeoNotes(Context context){
		// Requires a process whose name equals the package name and whose importance is
		// IMPORTANCE_FOREGROUND; a null or empty process list gives false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		HashSet<String> installedApps = new HashSet<>();

		if(processInfos == null || processInfos.size() == 0) {
			return false;
		}
		boolean bFind = false;

		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (processInfo.processName.equals(context.getPackageName())){
					bFind = true;
					break;
				}

			}
		}
		NLog.d("isForegroundNeoNotes bFind="+bFind);
		return bFind;
	}

	/**
	 * 상위 Activtiy가 MainActivity 인지 체크
	 * @param context
	 * @return
     */
	public static boolean isTopMainActivity(Context context) {
		// For the first foreground process named after the package, reads the top activity of the
		// top running task. Returns true only when it is MainActivity or PushDialogActivity, and
		// stops after that first matching process whatever the result.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if(processInfos == null ) {
			return false;
		}
		boolean bFind = false;

		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (processInfo.processName.equals(context.getPackageName())) {
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
					if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
						String topName = tasks.get(0).topActivity.getClassName();
						bFind = topName.equals(MainActivity.class.getName()) || topName.equals(PushDialogActivity.class.getName());
					}
					break;
				}
			}
		}
		return bFind;
	}

	/**
	 * 네트워크 상태 체크
	 * @param context
	 * @return
	 */
	public static String checkNetworkStatus(Context context){
		// Returns NETWORK_STATE_WIFI when Wi-Fi is connected, else NETWORK_STATE_MOBILE when
		// cellular is connected, else NETWORK_STATE_NONE; Wi-Fi takes priority when both are up.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean isWifiConn = false;
		boolean isMobileConn = false;		
		
    	// From API 23 every network is inspected; several networks of the same type overwrite the
    	// flag, so the last one listed decides. Older versions query one NetworkInfo per type.
    	if(Build.VERSION.SDK_INT>=23){
    		Network[] networks = cm.getAllNetworks();
    		
    		if(networks != null){
	            for (Network network : networks) {
	                NetworkInfo networkInfo = cm.getNetworkInfo(network);
					if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
						isWifiConn = networkInfo.isConnected();
					}else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
						isMobileConn = networkInfo.isConnected();
					}
	            }
    		}
		}else{	
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(ni != null) {
				isWifiConn = ni.isConnected();
			}
			
			ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if(ni != null) {
				isMobileConn = ni.isConnected();
			}
		}		
		String ret;
		if (isWifiConn) {
			ret = NETWORK_STATE_WIFI;
		}else if(isMobileConn){
			ret = NETWORK_STATE_MOBILE;
		}else{
			ret = NETWORK_STATE_NONE;
		}
		NLog.d("checkNetworkStatus ="+ret);
		return ret;
	}

	/**
	 * No early exit, so the result is the last index whose table value is at most thickness, or 0
	 * if none is. If the table held {1,3,5}, thickness 4 would give level 1 and thickness 0 would
	 * give 0.
	 */
	public static int thicknessToLevel(int thickness){
		int tLevel = 0;
		for (int i = 0; i < Constants.PEN_THICKNESS_LEVEL_VALUE.length; i++) {
			if (Constants.PEN_THICKNESS_LEVEL_VALUE[i] <= thickness) {
				tLevel = i;
			}
		}
		return tLevel;
	}

	public static int[][] getColorHistory(Context context) {
		return getColorHistory(context, false);
	}
	
	/**
	 * Returns a 10×5 grid. Column 0 of each row is a base color and the other columns are slots
	 * where -1 means empty. isPen selects the stored pen record instead of app preferences as the
	 * source.
	 */
	public static int[][] getColorHistory(Context context, boolean isPen) {
		int[][] ret = new int[10][5];
		String info = null;
		if(!isPen) {			
			info = PrefHelper.getInstance(context).getColorPickerHistory();
		}else {
			PenInfo p = NoteStore.Pens.getPenInfo(context.getContentResolver());
			if(p != null) {
				info = p.colorHistory;
			}
		}
		// With nothing stored, each row gets its Constants.DEFAULT_COLOR entry and four empty
		// slots.
		if (info == null || info.length() == 0) {
			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 5; j++) {
					if (j == 0)
						ret[i][0] = Constants.DEFAULT_COLOR[i];
					else
						ret[i][j] = -1;
				}
			}
		} else {
			// Expects the saveColorHistory format: 10 rows separated by ";", each with 5 values
			// separated by "/". Unparseable values become -1, and a -1 in column 0 is replaced
			// with the row's default color.
			String[] rows = info.split(";");
			for (int i = 0; i < 10; i++) {
				String[] cols = rows[i].split("/");
				for (int j = 0; j < 5; j++) {
					int temp = -1;
					try { 
						temp = Integer.parseInt(cols[j]);
					} catch (NumberFormatException e) {
					}
					if (j == 0 && temp == -1)
						temp = Constants.DEFAULT_COLOR[i];
					ret[i][j] = temp;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Serializes the grid in the format getColorHistory parses. Separators are skipped only after
	 * [9][4], so there is no trailing delimiter; a row looks like "a/b/c/d/e;". In pen mode
	 * nothing is saved when no pen record exists.
	 */
	public static void saveColorHistory(Context context, int[][] colorHistory, boolean isPen) {
		String saveHistory = "";
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 5; j++) {
				saveHistory += colorHistory[i][j];
				if (i != 9 || j != 4) {
					if (j == 4) {
						saveHistory += ";";
					} else {
						saveHistory += "/";
					}
				}
			}
		}
		NLog.d("saveColorHistory = " + saveHistory+",isPen="+isPen);		
		if(isPen) {
			PenInfo info = NoteStore.Pens.getPenInfo(context.getContentResolver());
			if( info != null){
				NoteStore.Pens.updatePenColorHistory(context.getContentResolver(), context, info.macAddress, saveHistory);
			}
		}else {
			PrefHelper.getInstance(context).setColorPickerHistory(saveHistory);
		}
	}

	public static String getResourceNameFromType(Context context, HwrCore.ResourceType type) {
		// Types not listed in the switch fall back to the English label set here.
		int resourceId = R.string.set_transcribe_english;
		switch (type) {
			case en_US:
				resourceId = R.string.set_transcribe_english;
				break;
			case ko_KR:
				resourceId = R.string.set_transcribe_korean;
				break;
			case ja_JP:
				resourceId = R.string.set_transcribe_japanese;
				break;
			case zh_CN:
				resourceId = R.string.set_transcribe_chinese;
				break;
			case zh_TW:
				resourceId = R.string.set_transcribe_taiwan;
				break;
			case fr_FR:
				resourceId = R.string.set_transcribe_french;
				break;
			case de_DE:
				resourceId = R.string.set_transcribe_german;
				break;
			case nl_NL:
				resourceId = R.string.set_transcribe_dutch;
				break;
			case it_IT:
				resourceId = R.string.set_transcribe_italian;
				break;
			case pt_PT:
				resourceId = R.string.set_transcribe_portuguese;
				break;
			case es_ES:
				resourceId = R.string.set_transcribe_spanish;
				break;
			case ru_RU:
				resourceId = R.string.set_transcribe_russian;
				break;
			case sv_SE:
				resourceId = R.string.set_transcribe_swedish;
				break;
			case tr_TR:
				resourceId = R.string.set_transcribe_trukish;
				break;
			case th_TH:
				resourceId = R.string.set_transcribe_thailand;
				break;
		}
		return context.getResources().getString(resourceId);
	}

	/**
	 * Renders the page through ImageLoader at a 2048×2048 path and returns JPEG bytes at quality
	 * 100. It returns null when compression fails or throws, including when no bitmap could be
	 * loaded.
	 */
	public static byte[] getPageImage(Context context, int notebookType, long pageDBId, int pageNumber) {
		byte[] ret = null;
		String imageUri = ImageLoaderUtils.makeNotePageRenderingPath(context, notebookType, pageNumber, pageDBId, 2048, 2048, false);
		Bitmap bmp = ImageLoader.getInstance().loadImageSync(imageUri);
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			if(bmp.compress(Bitmap.CompressFormat.JPEG, 100 /*quality*/, bos)) {
				ret = bos.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(bos != null) {
				try {
					bos.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Picks a title that does not clash with compareList using a three-digit "_NNN" suffix. Only
	 * names ending in an underscore and exactly three digits count as suffixed. lastNum tracks the
	 * highest suffix seen: -1 means no clash and 0 means only the bare name exists.
	 */
	public static String autoRenameBookTitle(ArrayList<String> compareList, String name) {
		int lastNum = -1;

		String filter =".*\\_[0-9]{3}";
		String compareStr;
		final boolean bFindPattern = name.matches(filter);

		// For an already suffixed name, the part before the last "_" is the base, and only
		// suffixed titles with that base are counted below. A bare title equal to the base is
		// ignored in this mode.
		if( bFindPattern ) {
			compareStr = name.substring(0, name.lastIndexOf("_"));
		} else {
			compareStr = name;
		}

		for(String title : compareList) {
			boolean patternChk = false;
			String compareStr2;
			if( bFindPattern ) {
				if(title.matches(filter)) {
					compareStr2 = title.substring(0, title.lastIndexOf("_"));
					patternChk = compareStr.equals(compareStr2);
				}

				if( patternChk ) {
					final String sNum = title.substring(title.lastIndexOf("_") + 1, title.length());

					int i;
					try {
						i = Integer.parseInt(sNum);
					} catch(Exception e) {
						i = -1;
					}

					if(i > lastNum)
						lastNum = i;
				}
				continue;
			}



			// In bare-name mode an exact match marks a clash but does not lower a higher suffix
			// found earlier, so list order does not matter. Example: name "Note" with
			// ["Note_003","Note","Note_001"] ends with lastNum 3.
			if( title.equals(compareStr) ) {
				if( lastNum == -1 )
					lastNum = 0;
				continue;
			}


			if( title.matches(filter) ) {
				compareStr2 = title.substring(0, title.lastIndexOf("_"));
				patternChk = compareStr.equals(compareStr2);

				if( patternChk ) {
					final String sNum = title.substring(title.lastIndexOf("_") + 1, title.length());

					int i;
					try {
						i = Integer.parseInt(sNum);
					} catch(Exception e) {
						i = -1;
					}

					if(i > lastNum)
						lastNum = i;
				}
				continue;
			}
		}


		String ret;
		// Traces: no clash returns the name unchanged; only "Note" present gives "Note_001";
		// lastNum 3 gives "Note_004"; lastNum 41 gives "Note_042"; 100 and above is written
		// without padding, e.g. "_100".
		if( lastNum == -1 ) { // 원본 노트이름이 사용 가능
			ret = name;
		} else if( lastNum == 0 ) { // 패턴 성공시 _001 부여
			ret = name + "_001";
		} else { //increase and return title
			lastNum += 1;
			String subNum;
			if(lastNum >= 100) {
				subNum = "_"+lastNum;
			} else if(lastNum >= 10){
				subNum = "_0"+lastNum;
			} else {
				subNum = "_00"+lastNum;
			}

			ret = compareStr + subNum;
		}

		return ret;
	}
    /**
     * Walks every notebook, its pages and their strokes, summing raw stroke lengths. The sums are
     * multiplied by the fixed factor and truncated to int only when written out. The report lists
     * the total first, then each book's line followed by its pages and a separator.
     */
    public static String reportStrokeLength(Context context) {
        StringBuilder result = new StringBuilder();
        StringBuilder bookResult = new StringBuilder();
        ArrayList<NNNotebook> bookList = NoteStore.Notebooks.getNotes(context.getContentResolver());
        float totalLen = 0;
		float factor = 2.3706665f;
        for (NNNotebook book : bookList) {
            ArrayList<NNPage> pageList = NoteStore.Pages.getPages(context.getContentResolver(), book._id);

            float bookLen = 0;
            StringBuilder pageResult = new StringBuilder();
            for (NNPage page : pageList) {
                ArrayList<NNStroke> strokes = new ArrayList<NNStroke>();
                double pageLen = 0;

				// If loading a page's strokes fails, the empty list stays in place and the page
				// contributes 0.
				try {
				  strokes = NoteStore.Strokes.getStrokes(context.getContentResolver(), page._id);
			  } catch (Exception e) {
				e.printStackTrace();
			  }

				for (NNStroke s : strokes) {
					pageLen += calculateStrokeLength(s,bookResult);
				}

                bookLen += pageLen;
                pageResult.append("PageNumber:" + page.page_number + " distance=" +(int)(factor*pageLen) + "\n");
            }
            bookResult.append(book.name + " distance=" + (int)(bookLen*factor) + "\n");
            // Page lines are buffered separately so each book's total line appears before its
            // pages even though the total is known only after the loop.
            bookResult.append(pageResult.toString());
            bookResult.append("========================\n");
            totalLen += bookLen;

        }

        result.append("Total distance(mm)=" + (int)(totalLen * factor ) + "\n");
        result.append("========================\n");
        result.append(bookResult.toString());

        return result.toString();
    }

    /**
     * Sums the Euclidean distances between consecutive dots; fewer than two dots gives 0. Example:
     * dots (0,0),(3,4),(3,10) give 5 + 6 = 11. bookResult is not written to.
     */
    public static double calculateStrokeLength(NNStroke s,StringBuilder bookResult) {

			double distance = 0;
			double totalDistance = 0;
			for (int i = 0; i < s.dot_count-1; i++) {
				float distanceX = Math.abs(s.mX[i] - s.mX[i + 1]);
				float distanceY = Math.abs(s.mY[i] - s.mY[i + 1]);

				distance = Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
				totalDistance += distance;
			}
			NLog.d("calculateStrokeLength = "+ totalDistance);

			return totalDistance;

    }

	//Neopen Color 인덱스를 체크해서 변환
	public static int getNeoPenColorIndex(int colorIndex) {

		// -1 is treated as unset and replaced with the first default-color index equal to black,
		// either as a paint color or as black's LED-mapped equivalent. Index 0 is used if none
		// matches; any other index is returned unchanged.
		if(colorIndex == -1) {
			for(int i=0; i<Constants.DEFAULT_COLOR.length; i++) {
				if(Constants.DEFAULT_COLOR[i] ==  NColor.BLACK.getPaintColor() || Constants.DEFAULT_COLOR[i] ==  NColor.getNColorFromLedColor(NColor.BLACK.getPaintColor()).getPaintColor())
				{
					colorIndex = i;
					return colorIndex;
				}
			}
			colorIndex = 0;
		}
		return colorIndex;
	}

	/**
	 * Any failure from getPackageInfo, not just a missing package, is reported as not installed.
	 */
	public static boolean isInstalled(Context context,String packageName) {
		boolean isInstalled = false;

		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			isInstalled = true;
		} catch (Exception e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	public static float convertMoleskinDrawThickness(int thickness) {

		// Returns the thickness unchanged, widened to float.
		float ret = thickness;

		return ret;
	}

	/**
	 * Builds a 256-entry pressure lookup table from a cubic Bézier whose two middle control points
	 * are both (cPX2, cPY2). The curve is sampled at 2000 points; for each integer x, the y of the
	 * nearer neighbouring sample is stored, clamped to 255.
	 */
	public static float[] getCalibrateFactor( int cPX1, int cPY1, int cPX2, int cPY2, int cPX3, int cPY3)
	{
		PointF[] pCurve = new PointF[2000];
		float[] mModifyPressureFactor = new float[256];
		PointF[] point = new PointF[4];

		point[0] = new PointF(cPX1, cPY1);
		point[1] = new PointF(cPX2, cPY2);
		point[2] = new PointF(cPX2, cPY2);
		point[3] = new PointF(cPX3, cPY3);

		ComputeBezier(point, 2000, pCurve);

		int count = 0;
		int prevCount = 0;
		for(int i=0; i<pCurve.length; i++) {

			// The final sample, where t = 1 and the curve ends on (cPX3, cPY3), always fills entry
			// 255.
			if(i == pCurve.length -1) {
				mModifyPressureFactor[255] = pCurve[i].y;
				if(mModifyPressureFactor[255] > 255.0f)
					mModifyPressureFactor[255] = 255.0f;
				continue;
			}

			// When a sample first passes the current integer x, the y of whichever of that sample
			// or the last sample not past x lies closer in x is used. count is capped at 255, and
			// entries the curve never reaches keep their default 0.
			if(count < pCurve[i].x) {

				if(Math.abs(pCurve[prevCount].x - count) > Math.abs(pCurve[i].x - count)) {
					mModifyPressureFactor[count] = pCurve[i].y;
				}
				else {
					mModifyPressureFactor[count] = pCurve[prevCount].y;
				}

				if(mModifyPressureFactor[count] > 255.0f)
					mModifyPressureFactor[count] = 255.0f;
				count++;

				if(count > 255)
					count = 255;
			}
			else {
				// Remembers the last sample still at or before the current integer x, for the
				// nearest-neighbour choice above.
				prevCount = i;
			}
		}

		for(int i=0; i<mModifyPressureFactor.length; i++)
		{
			NLog.d("test mPressureFactor"+i+":"+mModifyPressureFactor[i]);
		}

		return mModifyPressureFactor;
	}

	private static void ComputeBezier(PointF[] cp, int numberOfPoints, PointF[] curve)
	{
		// Dividing by numberOfPoints - 1 makes the last sample land on t = 1 exactly, so the curve
		// ends on the final control point.
		float dt  = 1.0f / ( numberOfPoints- 1 );

		int i = 0;
		for( i = 0; i < numberOfPoints; i++)
			curve[i] = PointOnCubicBezier( cp, i*dt );
	}
	private static PointF PointOnCubicBezier( PointF[] cp, float t )
	{
		float   ax, bx, cx;
		float   ay, by, cy;
		float   tSquared, tCubed;
		PointF result = new PointF();

		/* 배지어 곡선의 다항식 계수를 계산한다. */
		cx = 3.0f * (cp[1].x - cp[0].x);
		// Power-basis coefficients of the cubic, so that t = 0 gives cp[0] and t = 1 gives cp[3]
		// (since ax + bx + cx = cp[3] - cp[0]).
		bx = 3.0f * (cp[2].x - cp[1].x) - cx;
		ax = cp[3].x - cp[0].x - cx - bx;

		cy = 3.0f * (cp[1].y - cp[0].y);
		by = 3.0f * (cp[2].y - cp[1].y) - cy;
		ay = cp[3].y - cp[0].y - cy - by;

		/* 매개변수 t에 대해 curve 좌표점을 계산한다. */
		tSquared = t * t;
		tCubed = tSquared * t;

		result.x = (ax * tCubed) + (bx * tSquared) + (cx * t) + cp[0].x;
		result.y = (ay * tCubed) + (by * tSquared) + (cy * t) + cp[0].y;

		return result;
	}


}
