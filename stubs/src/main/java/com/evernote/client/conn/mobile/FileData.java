/*
 * Stand-in for the Evernote Android SDK's FileData (see EvernoteSession): resource data whose body
 * is a file, read when the body is asked for.
 */
package com.evernote.client.conn.mobile;

import com.evernote.edam.type.Data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileData extends Data {
    private final File mFile;

    public FileData(byte[] bodyHash, File file) {
        mFile = file;
        setBodyHash(bodyHash);
        setSize((int) file.length());
    }

    @Override
    public byte[] getBody() {
        byte[] body = super.getBody();
        if (body != null) {
            return body;
        }
        try {
            return Files.readAllBytes(mFile.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
