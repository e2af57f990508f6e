/*
 * Stand-in for an Adobe Creative Cloud file. Adobe's SDK is not served by any registry here and
 * its storage runs on Adobe's hosts: this keeps what it is given in the local store, the folder
 * adobe-assets under the app's files directory (see AdobeAssetStore), so an upload can be checked
 * by reading that folder. Uploading into a folder that does not exist fails; a file of the same
 * name is replaced.
 */
package com.adobe.creativesdk.foundation.storage;

import android.os.Handler;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AdobeAssetFile {
    private final String mName;

    private AdobeAssetFile(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static void create(final String name, final AdobeAssetFolder folder, final URL dataURL,
            final String contentType, final IAdobeGenericRequestCallback<AdobeAssetFile, AdobeCSDKException> callback,
            final Handler handler) {
        AdobeAssetStore.run(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = AdobeAssetStore.directory(folder.getHref());
                    if (!dir.isDirectory()) {
                        throw new AdobeCSDKException("Folder not found: " + folder.getHref());
                    }
                    File target = new File(dir, name);
                    File part = new File(dir, name + ".part");
                    try (InputStream in = dataURL.openStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } catch (IOException e) {
                        part.delete();
                        throw new AdobeCSDKException("Upload of " + name + " failed: " + e);
                    }
                    if (!part.renameTo(target)) {
                        part.delete();
                        throw new AdobeCSDKException("Cannot store " + name);
                    }
                    final AdobeAssetFile file = new AdobeAssetFile(name);
                    AdobeAssetStore.answer(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(100.0);
                            callback.onCompletion(file);
                        }
                    });
                } catch (final AdobeCSDKException e) {
                    AdobeAssetStore.answer(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }
}
