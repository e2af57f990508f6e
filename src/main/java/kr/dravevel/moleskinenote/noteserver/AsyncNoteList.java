/*
 * Fetches notebook attributes from the note server as one string and passes it to an
 * AsyncNoteServerListener on the UI thread. doInBackground calls request, which builds the address
 * in makeURL from the base URL in a system property, reads the whole response body and keeps it
 * only on HTTP 200. Otherwise request returns null and errorMsg holds the server's JSON "reason"
 * or an exception message. onPostExecute calls onError when the result is null and onComplete with
 * the body otherwise.
 */
package kr.dravevel.moleskinenote.noteserver;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONObject;

public class AsyncNoteList extends AsyncTask<Void, Integer, Void> {
	private static final String NOTE = "note_id=";
	private static final String MOLESIKNE = "can_msk=";
	private static final String SECTION = "section_id=";
	private static final String OWNER = "owner_id=";
	private static final String DEVICE = "device=";
	private static final String DEVELOPMENT = "development=";
	private static final int RETRY_LIMIT = 5;

	/**
	 * -1 means no note filter; makeURL adds note_id only for other values.
	 */
	private int mNoteId = -1;
	String resultStr = null;
	String errorMsg = null;
	Context context = null;
	AsyncNoteServerListener listener;

	public AsyncNoteList(Context context, AsyncNoteServerListener listener, int noteId) {
		this.listener = listener;
		this.mNoteId = noteId;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {

		resultStr = request();
		return null;
	}
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (resultStr == null) listener.onError(errorMsg);
		else                   listener.onComplete(context, resultStr);
	}

	public int getNoteId() { return mNoteId; }

	private String request() {

		HttpURLConnection con = null;

		InputStream is = null;
		String result = null;

		try {
			// With no base URL set, it returns before opening any connection, and onError receives
			// this message.
			if (System.getProperty(NoteChecker.NOTESERVER_URL_PROPERTY) == null) {
				errorMsg = "no note server set";
				return null;
			}
			URL url = makeURL();

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoInput(true);
			con.connect();

			StringBuffer sb = new StringBuffer();

			int responseCode = con.getResponseCode();
			is = (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) ? con.getErrorStream() : con.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String data = null;
			// readLine drops line breaks, so a multi-line body is joined into one line.
			while ((data = br.readLine()) != null) {
				sb.append(data);
			}
			is.close();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				result = sb.toString();
			} else {
				result = sb.toString();

				NLog.d("Error : " + result);
				// A body that is not JSON or lacks "reason" throws, and the catch then sets
				// errorMsg from that exception instead.
				String serverErr = new JSONObject(result).getString("reason");

				if (serverErr == null) errorMsg = con.getResponseMessage();
				else                   errorMsg = serverErr;

				con.disconnect();
				return null;
			}
		} catch (Exception e) {
			errorMsg = e.getLocalizedMessage();
			result = null;
		} finally {
			try { if (is != null) is.close(); }
			catch (Exception ex) {}

			try { if (con != null) con.disconnect(); }
			catch (Exception ex) {}
		}
		return result;
	}

	private URL makeURL() {

		URL retUrl = null;

		// With development mode off and mNoteId 5, this builds base +
		// "/v1/notebooks/attributes?owner_id=27&device=android&development=false&can_msk=true&note_id=5".
		String url = System.getProperty(NoteChecker.NOTESERVER_URL_PROPERTY) + "/v1/notebooks/attributes" + "?";

		url +=  OWNER + 27;

		url += "&" + DEVICE + "android";

		if (Constant.NOTESERVER_DEVELOPMENT_MODE) url += "&" + DEVELOPMENT + "true";
		else                                      url +=  "&" + DEVELOPMENT + "false";

		url += "&" + MOLESIKNE + "true";

		if (mNoteId != -1) url += "&" + NOTE +  mNoteId;

		try {

			// Uses the same encoding as the download task: spaces become %20, and the listed
			// characters, '%' among them, are left as they are.
			String    encodedUrl = Uri.encode(url.replace(" ", "%20"), "@#&=*+-_.,:!?()/~'%");
			retUrl = new URL(encodedUrl);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		NLog.d( "makeURL = " + retUrl.toString());
		return retUrl;
	}
}
