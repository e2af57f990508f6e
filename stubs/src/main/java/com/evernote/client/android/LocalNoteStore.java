/*
 * Part of the Evernote stand-in (see EvernoteSession): a small working note store that keeps what
 * it is given in a folder, so that a sync can be checked by reading that folder:
 *   notebooks/<guid>   each notebook, a serialized com.evernote.edam.type.Notebook
 *   notes/<guid>       each note, a serialized com.evernote.edam.type.Note (resources without body)
 *   resources/<guid>   the body of each resource, as given (a page's PNG)
 *   user               the signed-in user, a serialized com.evernote.edam.type.User
 *   usn                the store's last update sequence number
 * Errors are the service's: a malformed guid is BAD_DATA_FORMAT, an unknown one is not found, a
 * notebook name already taken is DATA_CONFLICT.
 */
package com.evernote.client.android;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

class LocalNoteStore {
    static final String DIR = "evernote-store";

    private static final int GUID_LENGTH = 36;

    private final File mNotebooks;
    private final File mNotes;
    private final File mResources;
    private final File mUser;
    private final File mUsn;

    LocalNoteStore(File root) {
        mNotebooks = new File(root, "notebooks");
        mNotes = new File(root, "notes");
        mResources = new File(root, "resources");
        mUser = new File(root, "user");
        mUsn = new File(root, "usn");
    }

    /**
     * Gives a fixed local user, with id 1 and named from the user.name system property. It is made
     * on the first call and kept in the user file, unlike the service, which returns the account's
     * real user.
     */
    synchronized User getUser() throws IOException {
        if (mUser.exists()) {
            return read(mUser, User.class);
        }
        User user = new User();
        user.setId(1);
        user.setUsername(System.getProperty("user.name", "local"));
        user.setCreated(System.currentTimeMillis());
        write(mUser, user);
        return user;
    }

    synchronized Notebook createNotebook(Notebook notebook) throws EDAMUserException, IOException {
        checkName(notebook.getName(), null);
        Notebook stored = notebook.deepCopy();
        stored.setGuid(UUID.randomUUID().toString());
        long now = System.currentTimeMillis();
        stored.setServiceCreated(now);
        stored.setServiceUpdated(now);
        stored.setUpdateSequenceNum(nextUsn());
        write(new File(mNotebooks, stored.getGuid()), stored);
        return stored;
    }

    synchronized Notebook getNotebook(String guid) throws EDAMUserException, EDAMNotFoundException, IOException {
        return read(file(mNotebooks, guid, "Notebook.guid"), Notebook.class);
    }

    /**
     * Takes only the name and stack from the given notebook, and its other fields stay as stored,
     * unlike the service, which updates more of them.
     */
    synchronized int updateNotebook(Notebook notebook) throws EDAMUserException, EDAMNotFoundException, IOException {
        File f = file(mNotebooks, notebook.getGuid(), "Notebook.guid");
        Notebook stored = read(f, Notebook.class);
        checkName(notebook.getName(), stored.getGuid());
        stored.setName(notebook.getName());
        if (notebook.isSetStack()) {
            stored.setStack(notebook.getStack());
        }
        stored.setServiceUpdated(System.currentTimeMillis());
        stored.setUpdateSequenceNum(nextUsn());
        write(f, stored);
        return stored.getUpdateSequenceNum();
    }

    synchronized Note createNote(Note note) throws EDAMUserException, EDAMNotFoundException, IOException {
        checkTitle(note);
        file(mNotebooks, note.getNotebookGuid(), "Note.notebookGuid");
        Note stored = note.deepCopy();
        stored.setGuid(UUID.randomUUID().toString());
        long now = System.currentTimeMillis();
        if (!stored.isSetCreated()) {
            stored.setCreated(now);
        }
        stored.setUpdated(now);
        stored.setActive(true);
        stored.setUpdateSequenceNum(nextUsn());
        storeResources(note, stored, null);
        write(new File(mNotes, stored.getGuid()), stored);
        return stored;
    }

    synchronized Note getNote(String guid, boolean withContent, boolean withResourcesData)
            throws EDAMUserException, EDAMNotFoundException, IOException {
        Note note = read(file(mNotes, guid, "Note.guid"), Note.class);
        if (!withContent) {
            note.unsetContent();
        }
        if (withResourcesData && note.isSetResources()) {
            for (Resource resource : note.getResources()) {
                fillBody(resource);
            }
        }
        return note;
    }

    synchronized Note updateNote(Note note) throws EDAMUserException, EDAMNotFoundException, IOException {
        File f = file(mNotes, note.getGuid(), "Note.guid");
        Note old = read(f, Note.class);
        checkTitle(note);
        Note stored = note.deepCopy();
        if (!stored.isSetNotebookGuid()) {
            stored.setNotebookGuid(old.getNotebookGuid());
        }
        file(mNotebooks, stored.getNotebookGuid(), "Note.notebookGuid");
        stored.setCreated(old.getCreated());
        stored.setUpdated(System.currentTimeMillis());
        stored.setUpdateSequenceNum(nextUsn());
        storeResources(note, stored, old);
        write(f, stored);
        return stored;
    }

    synchronized int deleteNote(String guid) throws EDAMUserException, EDAMNotFoundException, IOException {
        File f = file(mNotes, guid, "Note.guid");
        Note note = read(f, Note.class);
        note.setActive(false);
        note.setDeleted(System.currentTimeMillis());
        note.setUpdateSequenceNum(nextUsn());
        write(f, note);
        return note.getUpdateSequenceNum();
    }

    synchronized Resource getResource(String guid, boolean withData)
            throws EDAMUserException, EDAMNotFoundException, IOException {
        checkGuid(guid, "Resource.guid");
        File[] notes = mNotes.listFiles();
        if (notes != null) {
            for (File f : notes) {
                Note note = read(f, Note.class);
                if (note.isSetResources()) {
                    for (Resource resource : note.getResources()) {
                        if (guid.equals(resource.getGuid())) {
                            if (withData) {
                                fillBody(resource);
                            }
                            return resource;
                        }
                    }
                }
            }
        }
        throw notFound("Resource.guid", guid);
    }

    /**
     * Keeps the body of each resource of the given note in resources/ and leaves the stored note's
     * resources with hash and size only. A resource given without a body must be one the note
     * already holds. Bodies of the old note's resources that are gone are removed.
     */
    private void storeResources(Note given, Note stored, Note old) throws EDAMUserException, IOException {
        Set<String> kept = new HashSet<String>();
        List<Resource> givenResources = given.getResources();
        if (givenResources != null) {
            List<Resource> storedResources = stored.getResources();
            for (int i = 0; i < givenResources.size(); i++) {
                Data data = givenResources.get(i).getData();
                byte[] body = data == null ? null : data.getBody();
                Resource resource = storedResources.get(i);
                if (body != null) {
                    if (!resource.isSetGuid()) {
                        resource.setGuid(UUID.randomUUID().toString());
                    }
                    checkGuid(resource.getGuid(), "Resource.guid");
                    Files.write(new File(mkdirs(mResources), resource.getGuid()).toPath(), body);
                    Data meta = new Data();
                    meta.setBodyHash(EvernoteUtil.hash(body));
                    meta.setSize(body.length);
                    resource.setData(meta);
                } else if (!resource.isSetGuid() || resource.getGuid().length() != GUID_LENGTH
                        || !new File(mResources, resource.getGuid()).exists()) {
                    throw userError(EDAMErrorCode.DATA_REQUIRED, "Resource.data");
                } else if (resource.isSetData()) {
                    resource.getData().unsetBody();
                }
                resource.setNoteGuid(stored.getGuid());
                resource.setActive(true);
                resource.setUpdateSequenceNum(stored.getUpdateSequenceNum());
                kept.add(resource.getGuid());
            }
        }
        if (old != null && old.isSetResources()) {
            for (Resource resource : old.getResources()) {
                if (!kept.contains(resource.getGuid())) {
                    new File(mResources, resource.getGuid()).delete();
                }
            }
        }
    }

    private void fillBody(Resource resource) throws IOException {
        File body = new File(mResources, resource.getGuid());
        if (body.exists()) {
            resource.getData().setBody(Files.readAllBytes(body.toPath()));
        }
    }

    /**
     * Only a null or blank name is refused as malformed here, unlike the service, which also
     * enforces length limits and a name pattern; a case-insensitive match with another notebook's
     * name is a conflict.
     */
    private void checkName(String name, String ownGuid) throws EDAMUserException, IOException {
        if (name == null || name.trim().isEmpty()) {
            throw userError(EDAMErrorCode.BAD_DATA_FORMAT, "Notebook.name");
        }
        File[] notebooks = mNotebooks.listFiles();
        if (notebooks != null) {
            for (File f : notebooks) {
                Notebook other = read(f, Notebook.class);
                if (!other.getGuid().equals(ownGuid) && name.equalsIgnoreCase(other.getName())) {
                    throw userError(EDAMErrorCode.DATA_CONFLICT, "Notebook.name");
                }
            }
        }
    }

    /**
     * Only a null or blank title is refused here; the service also checks the title's length and
     * pattern.
     */
    private static void checkTitle(Note note) throws EDAMUserException {
        if (note.getTitle() == null || note.getTitle().trim().isEmpty()) {
            throw userError(EDAMErrorCode.BAD_DATA_FORMAT, "Note.title");
        }
    }

    /** The file of an item: its guid must be well formed and the item must exist. */
    private static File file(File dir, String guid, String parameter) throws EDAMUserException, EDAMNotFoundException {
        checkGuid(guid, parameter);
        File f = new File(dir, guid);
        if (!f.exists()) {
            throw notFound(parameter, guid);
        }
        return f;
    }

    /**
     * A guid passes here if it is 36 characters long and has no slash, a looser test than the
     * service's guid pattern; without a slash the guid stays a single file name inside its folder.
     */
    private static void checkGuid(String guid, String parameter) throws EDAMUserException {
        if (guid == null || guid.length() != GUID_LENGTH || guid.indexOf('/') >= 0) {
            throw userError(EDAMErrorCode.BAD_DATA_FORMAT, parameter);
        }
    }

    private static EDAMUserException userError(EDAMErrorCode code, String parameter) {
        EDAMUserException e = new EDAMUserException(code);
        e.setParameter(parameter);
        return e;
    }

    private static EDAMNotFoundException notFound(String identifier, String key) {
        EDAMNotFoundException e = new EDAMNotFoundException();
        e.setIdentifier(identifier);
        e.setKey(key);
        return e;
    }

    private int nextUsn() throws IOException {
        int usn = mUsn.exists() ? Integer.parseInt(new String(Files.readAllBytes(mUsn.toPath()), StandardCharsets.UTF_8).trim()) : 0;
        usn++;
        mkdirs(mUsn.getParentFile());
        Files.write(mUsn.toPath(), String.valueOf(usn).getBytes(StandardCharsets.UTF_8));
        return usn;
    }

    private static File mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        return dir;
    }

    private static <T> T read(File f, Class<T> type) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return type.cast(in.readObject());
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    private static void write(File f, Object item) throws IOException {
        mkdirs(f.getParentFile());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(item);
        }
    }
}
