/*
 * Stand-in for the Play Store expansion library's ZipResourceFile (no registry here serves it):
 * reads the expansion zip with java.util.zip. An entry is handed out as a descriptor of its bytes,
 * unpacked into a temporary file; a name that the zip lacks gives null.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final File mZipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFile = new File(zipFileName);
        new ZipFile(mZipFile).close();
    }

    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        try (ZipFile zip = new ZipFile(mZipFile)) {
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry == null || entry.isDirectory()) {
                return null;
            }
            File out = File.createTempFile("zipres", null);
            out.deleteOnExit();
            try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, 0, out.length());
        } catch (IOException e) {
            return null;
        }
    }
}
