package kr.dravevel.moleskinenote.one;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.onedrive.sdk.concurrency.SimpleWaiter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP side of the OneNote sync: requests with the stored Microsoft access token, the
 * notebook that holds the app's sections, and reading the service's JSON answers. The service
 * root is SERVICE_URL unless the system property SERVICE_URL_PROPERTY names another one (a local
 * server in runs and tests); URLs under SERVICE_URL are then sent there instead.
 */
public abstract class AbsOneNoteAsync extends AsyncTask<Void, Void, Void> {

	public static final String SERVICE_URL_PROPERTY = "moleskinenote.onenote.url";
	public static final String SERVICE_URL = "https://www.onenote.com/api/beta";

	protected Activity mActivity;

	/**
	 * The connection of the last request; its answer is read from the ResponseData before the
	 * caller disconnects it.
	 */
	protected HttpURLConnection mUrlConnection;

	/**
	 * Set by LoginSilentCallback when the login that follows a 401 answer succeeded.
	 */
	volatile boolean backgroundLoginSuccess = false;

	public AbsOneNoteAsync(Activity activity) {
		mActivity = activity;
	}

	/**
	 * True until the task has finished.
	 */
	public boolean isAlive() {
		return getStatus() != Status.FINISHED;
	}

	protected ResponseData connect(String url, String method, byte[] body) {
		return connect(url, method, body, null);
	}

	/**
	 * Sends the request, as JSON or, with a boundary, as multipart form data. After a 401 it logs in
	 * again and, when that works, sends once more with the new token; after a 503 it sends once
	 * more. Returns null when the service can't be reached.
	 */
	protected ResponseData connect(String url, String method, byte[] body, String boundary) {
		String target = resolve(url);
		try {
			int responseCode = send(target, method, body, boundary);
			NLog.d("OneNoteAsync connect url=" + target + ",responseCode=" + responseCode);

			boolean retry = false;
			if (responseCode == 401) {
				retry = loginSilently();
			} else if (responseCode == 503) {
				retry = true;
			}
			if (retry) {
				NLog.d("OneNoteAsync retry connect url=" + target);
				mUrlConnection.disconnect();
				responseCode = send(target, method, body, boundary);
			}

			InputStream is = isSuccess(responseCode) ? mUrlConnection.getInputStream() : mUrlConnection.getErrorStream();
			return new ResponseData(responseCode, is);
		} catch (IOException e) {
			NLog.e("OneNoteAsync connect failed url=" + target, e);
			return null;
		}
	}

	private static String resolve(String url) {
		String root = System.getProperty(SERVICE_URL_PROPERTY);
		if (!TextUtils.isEmpty(root) && url.startsWith(SERVICE_URL)) {
			return root + url.substring(SERVICE_URL.length());
		}
		return url;
	}

	private int send(String url, String method, byte[] body, String boundary) throws IOException {
		mUrlConnection = (HttpURLConnection) new URL(url).openConnection();
		mUrlConnection.setRequestMethod(method);
		mUrlConnection.setConnectTimeout(Constants.DEFAULT_HTTP_CONNECT_TIMEOUT);
		mUrlConnection.setReadTimeout(Constants.DEFAULT_HTTP_READ_TIMEOUT);
		mUrlConnection.setRequestProperty("Authorization", "Bearer " + PrefHelper.getInstance(mActivity).getMSAccessToken());
		if (body != null) {
			mUrlConnection.setDoOutput(true);
			mUrlConnection.setRequestProperty("Content-Type",
					boundary != null ? "multipart/form-data; boundary=" + boundary : "application/json");
			OutputStream os = mUrlConnection.getOutputStream();
			os.write(body);
			os.flush();
			os.close();
		}
		return mUrlConnection.getResponseCode();
	}

	/**
	 * Logs in again without asking the user and waits for the answer. True when a new token was
	 * stored, or when the login ran at once with a client already built.
	 */
	private boolean loginSilently() {
		if (mActivity == null) {
			return false;
		}
		backgroundLoginSuccess = false;
		SimpleWaiter waiter = new SimpleWaiter();
		// With a client already built the login runs at once and no callback follows.
		boolean reused = OneDriveAuthCtrl.getInstance().login(mActivity, new LoginSilentCallback(this, waiter));
		if (!reused) {
			waiter.waitForSignal();
		}
		return reused || backgroundLoginSuccess;
	}

	private static boolean isSuccess(int responseCode) {
		return responseCode >= 200 && responseCode < 300;
	}

	/**
	 * Finds the app's notebook (Constants.ONENOTE_ROOTFOLDER_NAME), creating it when missing, and
	 * keeps its id in OneNoteCtrl.mRootFolderId. False when it can't be had.
	 */
	protected boolean checkRootFolder() {
		final String url = SERVICE_URL + "/me/notes/notebooks";
		final String name = Constants.ONENOTE_ROOTFOLDER_NAME;
		String id = null;
		try {
			ResponseData data = connect(url, "GET", null);
			if (data == null || !isSuccess(data.responseCode)) {
				return false;
			}
			id = find(data.is, name, true);
			mUrlConnection.disconnect();

			if (id == null) {
				JSONObject obj = new JSONObject();
				obj.put("name", name);
				data = connect(url, "POST", obj.toString().getBytes());
				if (data == null || !isSuccess(data.responseCode)) {
					return false;
				}
				id = find(data.is, name, false);
			}
		} catch (JSONException e) {
			NLog.e("OneNoteAsync checkRootFolder", e);
		} finally {
			if (mUrlConnection != null) {
				mUrlConnection.disconnect();
			}
		}
		NLog.d("OneNoteAsync checkRootFolder id=" + id);
		if (id == null) {
			return false;
		}
		OneNoteCtrl.getInstance().mRootFolderId = id;
		return true;
	}

	/**
	 * id to name of each item of a list answer ({"value":[{"id":..,"name":..},..]}); empty when
	 * the answer can't be read.
	 */
	protected HashMap<String, String> getIdNameMap(InputStream is) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONArray items = new JSONObject(readAll(is)).optJSONArray("value");
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				map.put(item.getString("id"), item.optString("name"));
			}
		} catch (Exception e) {
			NLog.e("OneNoteAsync getIdNameMap", e);
		}
		return map;
	}

	/**
	 * The id in an answer. With inList the answer is a list and the id is that of its first item
	 * named name (of its first item when name is null); otherwise the answer is the item itself.
	 * Null when there is none or the answer can't be read.
	 */
	protected String find(InputStream is, String name, boolean inList) {
		try {
			JSONObject root = new JSONObject(readAll(is));
			if (!inList) {
				return root.has("id") ? root.getString("id") : null;
			}
			JSONArray items = root.optJSONArray("value");
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (name == null || name.equals(item.optString("name"))) {
					return item.getString("id");
				}
			}
		} catch (Exception e) {
			NLog.e("OneNoteAsync find " + name, e);
		}
		return null;
	}

	private static String readAll(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		try {
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
		} finally {
			is.close();
		}
		return bos.toString("UTF-8");
	}
}
