package kr.dravevel.moleskinenote.one;

import java.io.InputStream;

/**
 * One answer of the OneNote service: its HTTP status and its body, to be read before the
 * connection is closed (null when the answer has no body).
 */
public class ResponseData {
	public int responseCode;
	public InputStream is;

	public ResponseData(int responseCode, InputStream is) {
		this.responseCode = responseCode;
		this.is = is;
	}
}
