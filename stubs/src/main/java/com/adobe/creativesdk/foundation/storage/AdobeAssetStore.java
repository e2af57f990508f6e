/*
 * Part of the stand-in for Adobe Creative Cloud assets (see AdobeAssetFile): where the assets are
 * kept, in the folder adobe-assets under the app's files directory, and how requests run: one at
 * a time off the calling thread, answering on the given handler or else the main thread, as the
 * SDK does.
 */
package com.adobe.creativesdk.foundation.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.Util;

import java.io.File;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AdobeAssetStore {
    static final String ROOT_DIR = "adobe-assets";

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    private AdobeAssetStore() {}

    /** The directory of a folder href: the href's path under the store's root. */
    static File directory(URI href) throws AdobeCSDKException {
        Context context = Util.getContext();
        if (context == null) {
            throw new AdobeCSDKException("AdobeCSDKFoundation is not initialized");
        }
        File root = new File(context.getFilesDir(), ROOT_DIR);
        String path = href.getPath();
        return path == null || path.isEmpty() || path.equals("/") ? root : new File(root, path);
    }

    static void run(Runnable request) {
        sWorker.execute(request);
    }

    static void answer(Handler handler, Runnable answer) {
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(answer);
    }
}
