/*
 * Stand-in for the Evernote Android SDK's utilities (see EvernoteSession): the MD5 hash of a
 * resource body and the ENML tag that shows a resource in a note.
 */
package com.evernote.client.android;

import com.evernote.edam.type.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EvernoteUtil {
    private EvernoteUtil() {}

    public static byte[] hash(InputStream in) throws IOException {
        MessageDigest md5 = md5();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            md5.update(buf, 0, n);
        }
        return md5.digest();
    }

    static byte[] hash(byte[] body) {
        return md5().digest(body);
    }

    public static String createEnMediaTag(Resource resource) {
        return "<en-media type=\"" + resource.getMime() + "\" hash=\""
                + bytesToHex(resource.getData().getBodyHash()) + "\"/>";
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
