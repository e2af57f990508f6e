/*
 * Holds one notebook entry from the server catalogue, parsed from a JSON object, plus local
 * download state. Every key is optional, so a missing key leaves its field at 0, null or false,
 * and the nested resource object supplies the thumbnail and archive addresses and sizes. After
 * parsing, the entry compares the local nproj file's age with the server's updated time to flag
 * whether a fresh download is needed.
 */
package kr.dravevel.moleskinenote.noteserver;

import android.content.Context;

import java.io.File;

import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNoteData {

    public int owner_id;
    public int section_id;
    public int note_id;
    /**
     * Server update time in seconds, compared below with the file time in milliseconds divided by
     * 1000.
     */
    public long updated;

    public String title;
    public String app_version;

    public String di_url;
    public String di_file_type;
    /**
     * Seconds; 0 when absent or unparsable, which the sync pass treats as no end.
     */
    public long di_end_date;

    public String thumbnail_url;

    public String download_url;
    public int download_size;

    public String download_image_url;
    public int download_image_size;

    public boolean isNeedUpdate = false;

    /**
     * -1 lies outside the 0 to 5 range of DOWNLOAD_STATE_ values in NoteChecker; this class never
     * changes these two fields after construction.
     */
    public int download_state = -1;
    public int download_percent = 0;

    public DownloadNoteData(JSONObject jsonObject, Context context) {
        if (jsonObject != null) {
            try {
                NLog.d("NoteData = " + jsonObject.toString());
                if (jsonObject.has("owner_id")) {
                    owner_id = jsonObject.getInt("owner_id");
                }
                if (jsonObject.has("section_id")) {
                    section_id = jsonObject.getInt("section_id");
                }
                if (jsonObject.has("note_id")) {
                    note_id = jsonObject.getInt("note_id");
                }
                if (jsonObject.has("updated")) {
                    updated = jsonObject.getLong("updated");
                }
                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }
                if (jsonObject.has("app_version")) {
                    app_version = jsonObject.getString("app_version");
                }
                if (jsonObject.has("di_url")) {
                    di_url = jsonObject.getString("di_url");
                }
                if (jsonObject.has("di_file_type")) {
                    di_file_type = jsonObject.getString("di_file_type");
                }
                if (jsonObject.has("di_end_date")) {
                    try {
                        // Read as a string and then parsed, so both a JSON number and a numeric
                        // string are accepted; text such as "none" falls back to 0.
                        di_end_date = Long.parseLong(jsonObject.getString("di_end_date"));
                    } catch (NumberFormatException nfe) {
                        di_end_date = 0;
                    }
                }

                if (jsonObject.has("resource")) {
                    JSONObject jsonObj = jsonObject.getJSONObject("resource");
                    if (jsonObj.has("thumbnail")) {
                        thumbnail_url = jsonObj.getString("thumbnail");
                    }
                    if (jsonObj.has("zipfile")) {
                        download_url = jsonObj.getString("zipfile");
                    }
                    if (jsonObj.has("zipfile_size")) {
                        download_size = jsonObj.getInt("zipfile_size");
                    }
                    if (jsonObj.has("zipimage")) {
                        download_image_url = jsonObj.getString("zipimage");
                    }
                    if (jsonObj.has("zipimage_size")) {
                        download_image_size = jsonObj.getInt("zipimage_size");
                    }
                }
                {
                    // The file name is built from note_id, so if the key was absent the lookup is
                    // for note 0, i.e. note_0000.nproj.
                    File nproj = FileUtils.findFileInternalStorage(context, NoteChecker.getInstance(context).getFileName(
                            NoteChecker.FILE_TYPE_NPROJ, note_id));
                    if (nproj != null)
                        NLog.d("DownloadNoteData nproj.lastModified()=" + nproj.lastModified() + "updated=" + updated);
                    // Both sides are in seconds: a file modified at 1,500,000 ms counts as 1500 s,
                    // so an updated value of 1600 sets isNeedUpdate; with no local file the flag
                    // stays false.
                    if (nproj != null && nproj.lastModified() / 1000 < updated)
                        isNeedUpdate = true;
                }
            } catch (JSONException e) {
                // A JSON error stops parsing at that key, leaving later fields at their defaults
                // and skipping the update check.
                e.printStackTrace();
            }
        }
    }
}
