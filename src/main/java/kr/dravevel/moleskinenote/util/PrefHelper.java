/*
 * Reads and writes the app's settings in one shared-preferences file through a single cached
 * helper. getInstance resolves the application context and keeps one instance for it; every getter
 * and setter then asks prefs() for the file anew, reads with a fixed default, or edits and commits
 * one key. Per-pen values build their key by appending the MAC address, and per-language values
 * append the enum constant's name. The calibration factor travels as comma-separated text that
 * parseFactor turns back into floats. The language set is read as a copy, changed, and written
 * back whole.
 */
package kr.dravevel.moleskinenote.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import kr.dravevel.moleskinenote.util.Constants.Preference;

/**
 * The app's settings, kept in the shared preferences file Preference.PREF_ROOT, the same file that
 * SplashActivity reads directly. Values that belong to one pen are stored under their key followed
 * by the pen's MAC address. A String setter given null removes the value, so its getter returns the
 * default again.
 */
public class PrefHelper {

	/**
	 * Stored alarm hour meaning "no time chosen yet"; the callers show and schedule it as 08:00.
	 */
	private static final int FRANKLIN_HOUR_UNSET = 25;

	/**
	 * Set and replaced only inside the synchronized getInstance, so two threads cannot build
	 * competing instances.
	 */
	private static PrefHelper sInstance = null;

	/**
	 * Holds the application context when one exists; getInstance compares it by identity to decide
	 * whether to reuse this object.
	 */
	private final Context mContext;

	/**
	 * Private, so getInstance is the only way in and the application context is what gets stored.
	 */
	private PrefHelper(Context context) {
		mContext = context;
	}

	/**
	 * One instance for the application context; a new one is made when that context changes.
	 */
	public static synchronized PrefHelper getInstance(Context context) {
		// Falls back to the given context when it reports no application context, so the stored
		// context is not null as long as the argument is not.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Reference equality, not equals: any Activity of the same app resolves to the same
		// application context and reuses the instance, while a different context object builds a
		// new helper.
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new PrefHelper(appContext);
		}
		// Callers may keep this reference, but a later call with another context can replace the
		// cached instance.
		return sInstance;
	}

	/**
	 * Called by every accessor, so this object caches nothing besides the context.
	 */
	private SharedPreferences prefs() {
		// The pen service may run in its own process, so the file is reloaded when it changed.
		return mContext.getSharedPreferences(Preference.PREF_ROOT, Context.MODE_MULTI_PROCESS);
	}

	// ---- per pen (key + MAC address) ----

	public String getPenFWVersion(String macAddress) {
		// Key example: a key prefix K and address A store under the text K followed by A; a null
		// address is appended as the text null and so has a key of its own.
		return prefs().getString(Preference.KEY_PEN_FW + macAddress, "");
	}

	public void setPenFWVersion(String macAddress, String version) {
		// commit writes before returning, on the calling thread; its boolean result is not passed
		// back to the caller.
		prefs().edit().putString(Preference.KEY_PEN_FW + macAddress, version).commit();
	}

	/**
	 * 0 until a pen with this address has connected.
	 */
	public int getFWProtocolVersion(String macAddress) {
		// Kept under its own key, separate from the version string above, so each can be set
		// without the other.
		return prefs().getInt(Preference.KEY_PEN_FW_PROTOCOL + macAddress, 0);
	}

	public void setFWProtocolVersion(String macAddress, int version) {
		// An int here, so the getter above reads it with getInt; a value stored under this key
		// with another type would make that read throw ClassCastException.
		prefs().edit().putInt(Preference.KEY_PEN_FW_PROTOCOL + macAddress, version).commit();
	}

	/**
	 * The pressure calibration table of the pen. Without a stored one this is the basic table,
	 * Constants.DEFAULT_FACTOR_BASIC, which belongs to DEFAULT_CONTROL_POINT_BASIC.
	 */
	public float[] getCalibrateFactor(String macAddress) {
		// Reads with a null default so a missing entry can be told apart from a stored one.
		String stored = prefs().getString(Preference.KEY_CALIBRATE_FACTOR + macAddress, null);
		// An empty stored string also falls back to the basic table; that is what a zero-length
		// array saved by setCalibrateFactor turns into. A malformed stored entry makes parseFloat
		// throw NumberFormatException.
		return parseFactor(stored == null || stored.length() == 0 ? Constants.DEFAULT_FACTOR_BASIC : stored);
	}

	public void setCalibrateFactor(String macAddress, float[] factor) {
		// Builds the text form that parseFactor reads back; no spaces or suffix are written.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < factor.length; i++) {
			// The separator goes before every item but the first, so there is no trailing comma.
			if (i > 0) sb.append(',');
			// Uses Float's own text form: {1.0f, 0.5f} becomes "1.0,0.5", and parsing that gives
			// the same two floats back.
			sb.append(factor[i]);
		}
		// A null array fails earlier, at factor.length, before anything is written.
		prefs().edit().putString(Preference.KEY_CALIBRATE_FACTOR + macAddress, sb.toString()).commit();
	}

	/**
	 * Splits on commas; entries may carry spaces and an "f" suffix, as the basic table does.
	 */
	private static float[] parseFactor(String text) {
		// String.split drops trailing empty pieces, so "1,2," yields two items; a text of only
		// commas yields none.
		String[] items = text.split(",");
		float[] factor = new float[items.length];
		for (int i = 0; i < items.length; i++) {
			// Example: " 0.5f" trims to "0.5f", and parseFloat accepts the f suffix and gives 0.5.
			factor[i] = Float.parseFloat(items[i].trim());
		}
		// Its length is however many items the text held; nothing checks it against the length of
		// the basic table.
		return factor;
	}

	/**
	 * "x1,y1,x2,y2,x3,y3", the three points of the pressure curve.
	 */
	public String getCalibrateControlPoint(String macAddress) {
		// Returned as stored; the six numbers are not checked or parsed here.
		return prefs().getString(Preference.KEY_CALIBRATE_CP + macAddress, Constants.DEFAULT_CONTROL_POINT_BASIC);
	}

	public void setCalibrateControlPoint(String macAddress, int x1, int y1, int x2, int y2, int x3, int y3) {
		// Example: points (0,0), (50,50), (100,100) are stored as "0,0,50,50,100,100", in the
		// order the getter describes.
		String value = x1 + "," + y1 + "," + x2 + "," + y2 + "," + x3 + "," + y3;
		prefs().edit().putString(Preference.KEY_CALIBRATE_CP + macAddress, value).commit();
	}

	public boolean isDefaultSetCalibrateFactor(String macAddress) {
		// Defaults to true, so a pen with no entry counts as using the default calibration.
		return prefs().getBoolean(Preference.KEY_CALIBRATE_IS_DEFAULT + macAddress, true);
	}

	public void setDefaultSetCalibrateFactor(String macAddress, boolean isDefault) {
		// Stored apart from the factor and control points; setting this flag leaves those two
		// values as they are.
		prefs().edit().putBoolean(Preference.KEY_CALIBRATE_IS_DEFAULT + macAddress, isDefault).commit();
	}

	// ---- handwriting languages (HwrCore.ResourceType values, stored by name) ----

	/**
	 * The name of the recognition language in use, or "" when none is chosen.
	 */
	public String getHwrUsingLang() {
		// Holds the constant's name, so callers that need the enum must map the name back
		// themselves.
		return prefs().getString(Preference.KEY_HWR_USING_LANGUAGE, "");
	}

	public void setHwrUsingLang(Enum<?> type) {
		// A null type passes null to putString, after which the getter above returns "" again.
		prefs().edit().putString(Preference.KEY_HWR_USING_LANGUAGE, type == null ? null : type.name()).commit();
	}

	/**
	 * The names of the installed recognition languages, as a copy the caller may change.
	 */
	public Set<String> getHwrSupportLang() {
		// The add and remove methods below change this copy and write it back whole, leaving the
		// set returned by getStringSet itself untouched.
		return new HashSet<String>(prefs().getStringSet(Preference.KEY_HWR_SUPPORT_LANGUAGE, new HashSet<String>()));
	}

	public void addHwrSupportLang(Enum<?> type) {
		// Read, change, write: each call loads the current set first, so earlier additions are
		// kept.
		Set<String> langs = getHwrSupportLang();
		// A name already present leaves the set as it was, and the same set is committed again.
		langs.add(type.name());
		prefs().edit().putStringSet(Preference.KEY_HWR_SUPPORT_LANGUAGE, langs).commit();
	}

	public void removeHwrSupportLang(Enum<?> type) {
		Set<String> langs = getHwrSupportLang();
		// Removing a name that is not in the set is harmless; the unchanged set is written back.
		langs.remove(type.name());
		prefs().edit().putStringSet(Preference.KEY_HWR_SUPPORT_LANGUAGE, langs).commit();
	}

	public void clearHwrSupportLang() {
		// Removes the key itself, so getHwrSupportLang returns an empty set afterwards.
		prefs().edit().remove(Preference.KEY_HWR_SUPPORT_LANGUAGE).commit();
	}

	/**
	 * The DownloadManager id of the language's resource download, -1 when none runs.
	 */
	public long getResourceDownloadID(Enum<?> type) {
		// One key per language, the prefix followed by the constant's name, so several downloads
		// can be tracked at the same time.
		return prefs().getLong(Preference.PREF_DOWNLOAD_ID + type.name(), -1L);
	}

	public void setResourceDownloadID(Enum<?> type, long downloadId) {
		// Storing -1 here makes the getter report no download, the same as a missing entry.
		prefs().edit().putLong(Preference.PREF_DOWNLOAD_ID + type.name(), downloadId).commit();
	}

	// ---- single values ----

	public String getConnectedDeviceName() {
		// Missing values default to the empty string here; getLocality and getDriveAccountName are
		// the String getters that default to null.
		return prefs().getString(Preference.KEY_CONNECTED_DEVICE_NAME, "");
	}

	public void setConnectedDeviceName(String value) {
		prefs().edit().putString(Preference.KEY_CONNECTED_DEVICE_NAME, value).commit();
	}

	public String getConnectedPenDeviceType() {
		return prefs().getString(Preference.KEY_PEN_DEVICE_TYPE, "");
	}

	public void setConnectedPenDeviceType(String value) {
		prefs().edit().putString(Preference.KEY_PEN_DEVICE_TYPE, value).commit();
	}

	public boolean getOCRUser() {
		return prefs().getBoolean(Preference.KEY_PEN_OCR_USER, false);
	}

	public void setOCRUser(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_PEN_OCR_USER, value).commit();
	}

	public String getOcrAllowListJson() {
		return prefs().getString(Preference.KEY_OCR_ALLOW_LIST_JSON, "");
	}

	public void setOcrAllowListJson(String value) {
		prefs().edit().putString(Preference.KEY_OCR_ALLOW_LIST_JSON, value).commit();
	}

	public int getForce() {
		// Returns 0 until a value has been stored.
		return prefs().getInt(Preference.KEY_FORCE, 0);
	}

	public void setForce(int value) {
		prefs().edit().putInt(Preference.KEY_FORCE, value).commit();
	}

	public int getForceFSC() {
		return prefs().getInt(Preference.KEY_FORCE_FSC, 0);
	}

	public void setForceFSC(int value) {
		prefs().edit().putInt(Preference.KEY_FORCE_FSC, value).commit();
	}

	public int getAutoPowerOff() {
		// Defaults to 20 when nothing has been stored.
		return prefs().getInt(Preference.KEY_AUTO_POWER_OFF, 20);
	}

	public void setAutoPowerOff(int value) {
		prefs().edit().putInt(Preference.KEY_AUTO_POWER_OFF, value).commit();
	}

	public void setAutoPower(boolean value) {
		// Stored under its own key, apart from the power-off value above.
		prefs().edit().putBoolean(Preference.KEY_AUTO_POWER, value).commit();
	}

	public void setSound(boolean value) {
		// The value goes under its key in the same file as the other settings.
		prefs().edit().putBoolean(Preference.KEY_SOUND, value).commit();
	}

	public String getFWJson() {
		// Defaults to "" until something has been stored.
		return prefs().getString(Preference.KEY_SERVER_FW_JSON, "");
	}

	public void setFWJson(String value) {
		prefs().edit().putString(Preference.KEY_SERVER_FW_JSON, value).commit();
	}

	public long getFWCheckTime() {
		// 0 when no check time has been stored yet.
		return prefs().getLong(Preference.KEY_FW_CHECK_TIME, 0L);
	}

	public void setFWCheckTime(long value) {
		prefs().edit().putLong(Preference.KEY_FW_CHECK_TIME, value).commit();
	}

	public long getDownloadID_FW() {
		// -1 stands for no download, as for the per-language download ids above.
		return prefs().getLong(Preference.KEY_DOWNID_FW, -1L);
	}

	public void setDownloadID_FW(long value) {
		prefs().edit().putLong(Preference.KEY_DOWNID_FW, value).commit();
	}

	public String getResourceInfo() {
		return prefs().getString(Preference.KEY_NOTEBOOK_RESOURCE_INFO, "");
	}

	public void setResourceInfo(String value) {
		prefs().edit().putString(Preference.KEY_NOTEBOOK_RESOURCE_INFO, value).commit();
	}

	public boolean getOptimizeDone() {
		// Defaults to false, so until it is set true the getter reports the step as not done.
		return prefs().getBoolean(Preference.KEY_DATA_OPTIMIZE_DONE, false);
	}

	public void setOptimizeDone(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_DATA_OPTIMIZE_DONE, value).commit();
	}

	public boolean getNoteBackgroundCopy701() {
		// Defaults to false; each of the numbered flags that follow has its own key and default.
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_701, false);
	}

	public void setNoteBackgroundCopy701(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_701, value).commit();
	}

	public boolean getNoteBackgroundCopy702() {
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_702, false);
	}

	public void setNoteBackgroundCopy702(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_702, value).commit();
	}

	public boolean getNoteBackgroundCopy703() {
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_703, false);
	}

	public void setNoteBackgroundCopy703(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_703, value).commit();
	}

	public boolean getNoteBackgroundCopy704() {
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_704, false);
	}

	public void setNoteBackgroundCopy704(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_704, value).commit();
	}

	public boolean getNoteBackgroundCopy705() {
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_705, false);
	}

	public void setNoteBackgroundCopy705(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_705, value).commit();
	}

	public boolean getNoteBackgroundCopy706() {
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_706, false);
	}

	public void setNoteBackgroundCopy706(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_706, value).commit();
	}

	public boolean getNoteBackgroundCopy707() {
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_707, false);
	}

	public void setNoteBackgroundCopy707(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_707, value).commit();
	}

	public boolean getNoteBackgroundCopy708() {
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_708, false);
	}

	public void setNoteBackgroundCopy708(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_708, value).commit();
	}

	public boolean getNoteBackgroundCopy710() {
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_710, false);
	}

	public void setNoteBackgroundCopy710(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_710, value).commit();
	}

	public boolean getNoteBackgroundCopy712() {
		return prefs().getBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_712, false);
	}

	public void setNoteBackgroundCopy712(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_NOTE_BACKGROUND_COPY_712, value).commit();
	}

	public String getColorPickerHistory() {
		return prefs().getString(Preference.KEY_COLORPICKER_HISTORY, "");
	}

	public void setColorPickerHistory(String value) {
		prefs().edit().putString(Preference.KEY_COLORPICKER_HISTORY, value).commit();
	}

	public int getEditPenColorIndex() {
		return prefs().getInt(Preference.KEY_EDIT_PEN_COLOR_INDEX, 0);
	}

	public void setEditPenColorIndex(int value) {
		prefs().edit().putInt(Preference.KEY_EDIT_PEN_COLOR_INDEX, value).commit();
	}

	public int getEditPenSize() {
		// Falls back to a thickness from Constants rather than to 0.
		return prefs().getInt(Preference.KEY_EDIT_PEN_SIZE, Constants.DEFAULT_PEN_THICKNESS);
	}

	public void setEditPenSize(int value) {
		prefs().edit().putInt(Preference.KEY_EDIT_PEN_SIZE, value).commit();
	}

	public int getEditHighlightColorIndex() {
		return prefs().getInt(Preference.KEY_EDIT_HIGHLIGHT_COLOR_INDEX, 0);
	}

	public void setEditHighlightColorIndex(int value) {
		prefs().edit().putInt(Preference.KEY_EDIT_HIGHLIGHT_COLOR_INDEX, value).commit();
	}

	public int getEditHighlightSize() {
		// As for the pen size above, the default comes from Constants.
		return prefs().getInt(Preference.KEY_EDIT_HIGHLIGHT_SIZE, Constants.DEFAULT_HIGHLIGHT_THICKNESS);
	}

	public void setEditHighlightSize(int value) {
		prefs().edit().putInt(Preference.KEY_EDIT_HIGHLIGHT_SIZE, value).commit();
	}

	public int getShareBGOption() {
		// Stored as an int option, 0 when unset.
		return prefs().getInt(Preference.KEY_SHARE_TRANSPARENT_BG, 0);
	}

	public void setShareBGOption(int value) {
		prefs().edit().putInt(Preference.KEY_SHARE_TRANSPARENT_BG, value).commit();
	}

	public String getShareAdobeOption() {
		// Defaults to Constants.Share.MIME_TYPE_IMG when nothing has been stored.
		return prefs().getString(Preference.KEY_SHARE_ADOBE_OPTION, Constants.Share.MIME_TYPE_IMG);
	}

	public String getEmailTo() {
		return prefs().getString(Preference.KEY_EMAIL_TO, "");
	}

	public void setEmailTo(String value) {
		prefs().edit().putString(Preference.KEY_EMAIL_TO, value).commit();
	}

	public String getEmailCc() {
		return prefs().getString(Preference.KEY_EMAIL_CC, "");
	}

	public void setEmailCc(String value) {
		prefs().edit().putString(Preference.KEY_EMAIL_CC, value).commit();
	}

	public String getEmailPackageName() {
		return prefs().getString(Preference.KEY_EMAIL_APP_PACKAGE, "");
	}

	public void setEmailPackageName(String value) {
		prefs().edit().putString(Preference.KEY_EMAIL_APP_PACKAGE, value).commit();
	}

	public Boolean getFranklinAlarm() {
		// getBoolean returns a primitive that is autoboxed, so this Boolean is not null; it
		// defaults to true.
		return prefs().getBoolean(Preference.KEY_FRANKLIN_ALARM, true);
	}

	public void setFranklinAlarm(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_FRANKLIN_ALARM, value).commit();
	}

	public int getFranklinHour() {
		// With nothing stored this returns FRANKLIN_HOUR_UNSET rather than a real hour, so callers
		// must test for it before using the value.
		return prefs().getInt(Preference.KEY_FRANKLIN_HOUR, FRANKLIN_HOUR_UNSET);
	}

	public void setFranklinHour(int value) {
		prefs().edit().putInt(Preference.KEY_FRANKLIN_HOUR, value).commit();
	}

	public int getFranklinMin() {
		// Minute defaults to 0, so an unset alarm reads as hour FRANKLIN_HOUR_UNSET, minute 0.
		return prefs().getInt(Preference.KEY_FRANKLIN_MIN, 0);
	}

	public void setFranklinMin(int value) {
		prefs().edit().putInt(Preference.KEY_FRANKLIN_MIN, value).commit();
	}

	public float getLatitude() {
		// 0 when unset, which cannot be told apart from a stored latitude of exactly 0.
		return prefs().getFloat(Preference.KEY_LATITUDE, 0f);
	}

	public void setLatitude(float value) {
		prefs().edit().putFloat(Preference.KEY_LATITUDE, value).commit();
	}

	public float getLongitude() {
		return prefs().getFloat(Preference.KEY_LONGITUDE, 0f);
	}

	public void setLongitude(float value) {
		prefs().edit().putFloat(Preference.KEY_LONGITUDE, value).commit();
	}

	public String getLocality() {
		// Defaults to null, unlike most String getters here, so callers must handle a null result.
		return prefs().getString(Preference.KEY_LOCALLITY, null);
	}

	public void setLocality(String value) {
		prefs().edit().putString(Preference.KEY_LOCALLITY, value).commit();
	}

	public String getLocationCountryCode() {
		return prefs().getString(Preference.KEY_LOCATION_COUNTRY_CODE, "");
	}

	public void setLocationCountryCode(String value) {
		prefs().edit().putString(Preference.KEY_LOCATION_COUNTRY_CODE, value).commit();
	}

	public String getFullAddress() {
		return prefs().getString(Preference.KEY_FULL_ADDRESS, "");
	}

	public void setFullAddress(String value) {
		prefs().edit().putString(Preference.KEY_FULL_ADDRESS, value).commit();
	}

	public float getWeatherTemerature() {
		// 0 when nothing has been stored.
		return prefs().getFloat(Preference.KEY_WEATHER_DEGREE, 0f);
	}

	public void setWeatherTemperature(float value) {
		prefs().edit().putFloat(Preference.KEY_WEATHER_DEGREE, value).commit();
	}

	public int getWeatherCode() {
		// Defaults to 800 when nothing has been stored.
		return prefs().getInt(Preference.KEY_WEATHER_CODE, 800);
	}

	public void setWeatherCode(int value) {
		prefs().edit().putInt(Preference.KEY_WEATHER_CODE, value).commit();
	}

	public String getWeatherIcon() {
		// Defaults to the text "01".
		return prefs().getString(Preference.KEY_WEATHER_ICON, "01");
	}

	public void setWeatherIcon(String value) {
		prefs().edit().putString(Preference.KEY_WEATHER_ICON, value).commit();
	}

	public boolean getAuthGoogle() {
		return prefs().getBoolean(Preference.KEY_AUTH_GOOGLE, false);
	}

	public void setAuthGoogle(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_AUTH_GOOGLE, value).commit();
	}

	public Boolean getGoogleDriveIsUse() {
		// Autoboxed from getBoolean, so it is not null; the default is false.
		return prefs().getBoolean(Preference.KEY_GOOGLEDRIVE_IS_USE, false);
	}

	public void setGoogleDriveIsUse(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_GOOGLEDRIVE_IS_USE, value).commit();
	}

	public boolean getGoogleDriveWifiOnly() {
		return prefs().getBoolean(Preference.KEY_GOOGLEDRIVE_WIFI_ONLY, false);
	}

	public void setGoogleDriveWifiOnly(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_GOOGLEDRIVE_WIFI_ONLY, value).commit();
	}

	public String getDriveAccountName() {
		// Null when no account name has been stored.
		return prefs().getString(Preference.KEY_DRIVE_ACCOUNT_NAME, null);
	}

	public void setDriveAccountName(String value) {
		prefs().edit().putString(Preference.KEY_DRIVE_ACCOUNT_NAME, value).commit();
	}

	public boolean getGoogleAuthInit() {
		return prefs().getBoolean(Preference.KEY_GOOGLE_AUTH_INIT, false);
	}

	public void setGoogleAuthInit(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_GOOGLE_AUTH_INIT, value).commit();
	}

	public boolean getUseGoogleCalendar() {
		return prefs().getBoolean(Preference.KEY_AUTH_GOOGLE_CALENDAR, false);
	}

	public void setUseGoogleCalendar(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_AUTH_GOOGLE_CALENDAR, value).commit();
	}

	public boolean getUseOutlookCalendar() {
		return prefs().getBoolean(Preference.KEY_AUTH_MS_OUTLOOK, false);
	}

	public void setUseOutlookCalendar(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_AUTH_MS_OUTLOOK, value).commit();
	}

	public boolean getAuthMsa() {
		return prefs().getBoolean(Preference.KEY_MS_LOGIN, false);
	}

	public void setAuthMsa(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_MS_LOGIN, value).commit();
	}

	public String getMSAccessToken() {
		// "" when nothing has been stored.
		return prefs().getString(Preference.KEY_MS_ACCESS_TOKEN, "");
	}

	public void setMSAccessToken(String value) {
		prefs().edit().putString(Preference.KEY_MS_ACCESS_TOKEN, value).commit();
	}

	public boolean getAutoSaveAdobe() {
		return prefs().getBoolean(Preference.KEY_AUTOSAVE_ADOBE, false);
	}

	public void setAutoSaveAdobe(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_AUTOSAVE_ADOBE, value).commit();
	}

	public boolean getAutoSaveOneNote() {
		return prefs().getBoolean(Preference.KEY_AUTOSAVE_ONENOTE, false);
	}

	public void setAutoSaveOneNote(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_AUTOSAVE_ONENOTE, value).commit();
	}

	public boolean getAutoSaveGoogleDrive() {
		return prefs().getBoolean(Preference.KEY_AUTOSAVE_GOOGLEDRIVE, false);
	}

	public void setAutoSaveGoogleDrive(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_AUTOSAVE_GOOGLEDRIVE, value).commit();
	}

	public boolean getAutoSaveWifiOnly() {
		return prefs().getBoolean(Preference.KEY_AUTOSAVE_WIFI_ONLY, false);
	}

	public void setAutoSaveWifiOnly(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_AUTOSAVE_WIFI_ONLY, value).commit();
	}

	public long getAutosaveTime() {
		// 0 until the first value is stored.
		return prefs().getLong(Preference.KEY_AUTOSAVE_LASTSAVE_TIME, 0L);
	}

	public void setAutosaveTime(long value) {
		prefs().edit().putLong(Preference.KEY_AUTOSAVE_LASTSAVE_TIME, value).commit();
	}

	public Boolean getEvernoteSync() {
		return prefs().getBoolean(Preference.KEY_EVERNOTE_SYNC, false);
	}

	public void setEvernoteSync(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_EVERNOTE_SYNC, value).commit();
	}

	public long getEvernoteSyncTime() {
		// 0 until the first value is stored.
		return prefs().getLong(Preference.KEY_EVERNOTE_SYNCTIME, 0L);
	}

	public void setEvernoteSyncTime(long value) {
		prefs().edit().putLong(Preference.KEY_EVERNOTE_SYNCTIME, value).commit();
	}

	public String getEvernoteUserName() {
		return prefs().getString(Preference.KEY_EVERNOTE_USERNAME, "");
	}

	public void setEvernoteUserName(String value) {
		prefs().edit().putString(Preference.KEY_EVERNOTE_USERNAME, value).commit();
	}

	public void setEvernoteLogIn(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_EVERNOTE_LOGIN, value).commit();
	}

	public boolean getPushIsUse() {
		// Defaults to true.
		return prefs().getBoolean(Preference.KEY_PUSH_IS_USE, true);
	}

	public void setPushIsUse(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_PUSH_IS_USE, value).commit();
	}

	public boolean getPushIsRead() {
		// Defaults to true; this file has no setter for it, so the value comes from elsewhere or
		// stays at the default.
		return prefs().getBoolean(Preference.KEY_PUSH_IS_READ, true);
	}

	public String getPushMsgInfo() {
		// "" until the message has been stored; no setter for it is defined in this file.
		return prefs().getString(Preference.KEY_PUSH_MSG, "");
	}

	public int getLastArticleDate() {
		// Stored as an int, 0 when unset.
		return prefs().getInt(Preference.KEY_LAST_ARTICLE, 0);
	}

	public void setLastArticleDate(int value) {
		prefs().edit().putInt(Preference.KEY_LAST_ARTICLE, value).commit();
	}

	public boolean getPermissionExternalTemp() {
		// These temporary permission flags default to false and each is stored under its own key.
		return prefs().getBoolean(Preference.KEY_PERMISSION_TEMP_EXTERNAL, false);
	}

	public void setPermissionExternalTemp(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_PERMISSION_TEMP_EXTERNAL, value).commit();
	}

	public boolean getPermissionLocationTemp() {
		return prefs().getBoolean(Preference.KEY_PERMISSION_TEMP_LOCATION, false);
	}

	public void setPermissionLocationTemp(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_PERMISSION_TEMP_LOCATION, value).commit();
	}

	public boolean getPermissionPhoneStateTemp() {
		return prefs().getBoolean(Preference.KEY_PERMISSION_TEMP_PHONESTATE, false);
	}

	public void setPermissionPhoneStateTemp(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_PERMISSION_TEMP_PHONESTATE, value).commit();
	}

	public boolean getDeniedPermissionExternal() {
		// The denied flags, like the temporary ones above, default to false.
		return prefs().getBoolean(Preference.KEY_PERMISSION_DENIED_EXTERNAL, false);
	}

	public void setDeniedPermissionExternal(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_PERMISSION_DENIED_EXTERNAL, value).commit();
	}

	public boolean getDeniedPermissionLocation() {
		return prefs().getBoolean(Preference.KEY_PERMISSION_DENIED_LOCATION, false);
	}

	public void setDeniedPermissionLocation(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_PERMISSION_DENIED_LOCATION, value).commit();
	}

	public boolean getDeniedPermissionPhoneState() {
		return prefs().getBoolean(Preference.KEY_PERMISSION_DENIED_PHONESTATE, false);
	}

	public void setDeniedPermissionPhoneState(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_PERMISSION_DENIED_PHONESTATE, value).commit();
	}

	public boolean getShowCalibrationDialg() {
		// Each show flag here defaults to true, so the dialog or guide counts as shown until its
		// setter stores false.
		return prefs().getBoolean(Preference.KEY_SHOW_VO_CALIBRATION, true);
	}

	public void setShowCalibrationDialg(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_VO_CALIBRATION, value).commit();
	}

	public boolean getShowEditAppGuide() {
		return prefs().getBoolean(Preference.KEY_SHOW_EDIT_GUIDE_APP, true);
	}

	public void setShowEditAppGuide(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_EDIT_GUIDE_APP, value).commit();
	}

	public boolean getShowEditGuide() {
		return prefs().getBoolean(Preference.KEY_SHOW_EDIT_GUIDE_EDIT, true);
	}

	public void setShowEditGuide(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_EDIT_GUIDE_EDIT, value).commit();
	}

	public boolean getShowEditPageGuide() {
		return prefs().getBoolean(Preference.KEY_SHOW_EDIT_GUIDE_PAGE, true);
	}

	public void setShowEditPageGuide(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_EDIT_GUIDE_PAGE, value).commit();
	}

	public boolean getShowEditStopVoiceDialg() {
		// The getter and setter names differ in spelling but both use KEY_SHOW_EDIT_STOP_VOICE.
		return prefs().getBoolean(Preference.KEY_SHOW_EDIT_STOP_VOICE, true);
	}

	public void setShowEditStopVoiceDialog(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_EDIT_STOP_VOICE, value).commit();
	}

	public boolean getShowGdGuide() {
		return prefs().getBoolean(Preference.KEY_SHOW_GD_GUIDE, true);
	}

	public void setShowGdGuide(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_GD_GUIDE, value).commit();
	}

	public boolean getShowMnoteAcceptDialog() {
		return prefs().getBoolean(Preference.KEY_SHOW_MNOTE_ACCEPT_DIALOG, true);
	}

	public void setShowMnoteAcceptDialog(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_MNOTE_ACCEPT_DIALOG, value).commit();
	}

	public boolean getShowNoHighLightDialg() {
		// As above, both methods use the same key, KEY_SHOW_VO_NOHIGHLIGHT.
		return prefs().getBoolean(Preference.KEY_SHOW_VO_NOHIGHLIGHT, true);
	}

	public void setShowNoHighLightDialog(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_VO_NOHIGHLIGHT, value).commit();
	}

	public boolean getShowOfflineDataDeleteDialog() {
		return prefs().getBoolean(Preference.KEY_SHOW_OFFLINE_DATA_WILL_CLEAR, true);
	}

	public void setShowOfflineDataDeleteDialog(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_OFFLINE_DATA_WILL_CLEAR, value).commit();
	}

	public boolean getShowPenManagerGuide() {
		return prefs().getBoolean(Preference.KEY_SHOW_PEN_MANAGER_GUIDE, true);
	}

	public void setShowPenManagerGuide(boolean value) {
		prefs().edit().putBoolean(Preference.KEY_SHOW_PEN_MANAGER_GUIDE, value).commit();
	}

	public boolean getShowAlarmChangeAlert() {
		// Defaults to true, like the other show flags.
		return prefs().getBoolean(Preference.KEY_SHOW_ALARM_CHANGE_ALERT, true);
	}

	public void setShowAlarmChangeAlert(boolean value) {
		// Writes with commit like every other setter in this class.
		prefs().edit().putBoolean(Preference.KEY_SHOW_ALARM_CHANGE_ALERT, value).commit();
	}
}
