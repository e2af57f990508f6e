package kr.dravevel.moleskinenote.hwr.cert;

/**
 * The certificate handed to the recognition engine when it is created. It is a licence issued by
 * the engine's maker, which this project does not hold, so it holds no key: the engine refuses
 * it, and handwriting recognition stays unavailable.
 */
public final class VoCertificate {

	private VoCertificate() {
	}

	/**
	 * Returns the bytes of the certificate: none.
	 */
	public static byte[] getBytes() {
		return new byte[0];
	}
}
