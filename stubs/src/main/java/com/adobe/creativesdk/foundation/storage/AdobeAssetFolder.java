/*
 * Stand-in for an Adobe Creative Cloud folder (see AdobeAssetFile): a directory of the local
 * store, named by its href, the path from the store's root.
 */
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.io.File;
import java.net.URI;

/**
 * Unlike the SDK, which creates folders in Creative Cloud over the network, this keeps each folder
 * as a local directory under the store's root, made on the store's single worker thread. create
 * makes a missing parent folder along with its ancestors, reports an existing folder as a
 * conflict, and always answers on the main thread.
 */
public class AdobeAssetFolder {
    private final URI mHref;

    private AdobeAssetFolder(URI href) {
        mHref = href;
    }

    public static AdobeAssetFolder getRoot() {
        return new AdobeAssetFolder(URI.create("/"));
    }

    /** The folder at href, whether or not it exists yet. */
    public static AdobeAssetFolder getFolderFromHref(URI href) {
        return new AdobeAssetFolder(href);
    }

    URI getHref() {
        return mHref;
    }

    /** Makes the folder name in parent; a folder already there is a conflict. */
    public static void create(final String name, final AdobeAssetFolder parent,
            final IAdobeGenericCompletionCallback<AdobeAssetFolder> completion,
            final IAdobeGenericErrorCallback<AdobeCSDKException> error) {
        AdobeAssetStore.run(new Runnable() {
            @Override
            public void run() {
                try {
                    String parentPath = parent.mHref.getPath();
                    URI href = URI.create((parentPath.endsWith("/") ? parentPath : parentPath + "/") + name);
                    File parentDir = AdobeAssetStore.directory(parent.mHref);
                    File dir = AdobeAssetStore.directory(href);
                    if (!parentDir.isDirectory() && !parentDir.mkdirs()) {
                        throw new AdobeCSDKException("Cannot make the parent folder " + parentPath);
                    }
                    if (dir.exists()) {
                        throw new AdobeCSDKException("Conflict: " + href + " already exists");
                    }
                    if (!dir.mkdir()) {
                        throw new AdobeCSDKException("Cannot make the folder " + href);
                    }
                    final AdobeAssetFolder folder = new AdobeAssetFolder(href);
                    AdobeAssetStore.answer(null, new Runnable() {
                        @Override
                        public void run() {
                            completion.onCompletion(folder);
                        }
                    });
                } catch (final AdobeCSDKException e) {
                    AdobeAssetStore.answer(null, new Runnable() {
                        @Override
                        public void run() {
                            error.onError(e);
                        }
                    });
                }
            }
        });
    }
}
