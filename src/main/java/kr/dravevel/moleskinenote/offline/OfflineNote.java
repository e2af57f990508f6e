/*
 * Value holders for offline transfers: OfflineNote names a note to request by section, owner and
 * note id, and OfflineDataFile adds the path of a downloaded file for that note and can delete it.
 */
package kr.dravevel.moleskinenote.offline;

import java.io.File;

public class OfflineNote
{
    public int section_id;
    public int owner_id;
    public int note_id;

    public OfflineNote(int section_id, int owner_id, int note_id) {
        this.section_id = section_id;
        this.owner_id = owner_id;
        this.note_id = note_id;
    }

    /**
     * Matches only when all three ids are equal.
     */
    public boolean equals(OfflineNote obj) {
        return (this.section_id == obj.section_id && this.owner_id == obj.owner_id && this.note_id == obj.note_id);
    }

    public static class OfflineDataFile {
        public int section_id;
        public int owner_id ;
        public int note_id;
        public String file_path;

        public OfflineDataFile(int section_id, int owner_id , int note_id, String file_path) {
            this.section_id = section_id ;
            this.owner_id = owner_id ;
            this.note_id = note_id ;
            this.file_path = file_path ;
        }

        /**
         * Removes the path only if it exists and is a regular file; otherwise nothing happens.
         */
        public void delete() {
            File self = new File(this.file_path);
            if(self!=null && self.exists() && self.isFile()){ self.delete() ; }
        }
    }
}
