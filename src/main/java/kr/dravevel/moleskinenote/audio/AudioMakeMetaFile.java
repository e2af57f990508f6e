/*
 * Writes an XML sidecar for each .wav or .m4a recording that lists the page activity during it.
 * The file's time span from FileCtrl.getTime is used to query page times and ids from
 * NoteStore.Pages, and each pair becomes a VoiceMemo element whose notebook UUID and page number
 * come from the caller's map. The document is built in a StringWriter and written to a file with
 * the .ameta extension beside the audio.
 */
package kr.dravevel.moleskinenote.audio;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import kr.dravevel.moleskinenote.provider.NoteStore;

import org.xmlpull.v1.XmlSerializer;

public class AudioMakeMetaFile {

    String TAG = "[NeoNote/AudioMakeMetaFile]";
    File AudioFolder = null;

    String AudioMetaFileFormat = "ameta";

    /**
     * Processes each file in turn; a RuntimeException from one file stops the rest.
     */
    public void makeAudioMetaFile( File[] audioFileArray, Context context , HashMap<Long, String> page2Uuid_pageNumber ) {

        for( File audioFile : audioFileArray ){
            makeAudioMetaFile( audioFile , context , page2Uuid_pageNumber );
        }

    }

    public void makeAudioMetaFile( File audioFile, Context context , HashMap<Long, String> page2Uuid_pageNumber  ) {


        File audioMetafile = null;
        // Only .wav and .m4a files get a meta file; any other extension is skipped.
        if( audioFile.getAbsolutePath().endsWith( ".wav" )){
            audioMetafile = new File( audioFile.getAbsolutePath().replace( "wav", AudioMetaFileFormat ) );
        } else if ( audioFile.getAbsolutePath().endsWith( ".m4a" )) {
            audioMetafile = new File( audioFile.getAbsolutePath().replace( "m4a", AudioMetaFileFormat ) );
        } else {
            return;
        }

        // Times[0] and Times[1] bound the page query as the recording's start and end.
        long[] Times = FileCtrl.getTime( audioFile , context );

        // Pairs of (time, page id), flattened
        ArrayList<Long> timesAndpageIds = NoteStore.Pages.getPageTimesIdsInRange( context.getContentResolver() , Times[0], Times[1] );
        int size = timesAndpageIds.size();

        if( audioMetafile.exists() ){
            audioMetafile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream( audioMetafile );
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            // A file that cannot be created is rethrown unchecked, ending the whole run.
            throw new RuntimeException(e1);
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput( writer );
            serializer.startDocument( "UTF-8" , true );

            String head = "AudioMetaFile";
            serializer.startTag( "" , head );
            serializer.attribute( "" , "version"  , "0001" );

            // The list holds pairs, so [t1, p1, t2, p2] gives two VoiceMemo elements; an odd
            // trailing entry would be ignored.
            for( int i=0; i< size/2; i++ ) {

                head = "VoiceMemo";
                serializer.startTag( "" , head );
                serializer.attribute( "" , "TimeStamp"  , Long.toString( timesAndpageIds.get( i*2 ) ) );

                long pageid = timesAndpageIds.get( i*2+1 );
                String UUIDandNumber = page2Uuid_pageNumber.get( pageid );

                // A page id missing from the map leaves the element with only its TimeStamp.
                if( UUIDandNumber != null ){
                    // Map values are "uuid_number"; part 0 becomes the notebook UUID and part 1
                    // the page number.
                    serializer.attribute( "" , "notebookUuid"  , UUIDandNumber.split( "_" )[0] );
                    serializer.attribute( "" , "PageNumber"  , UUIDandNumber.split( "_" )[1] );
                }

                serializer.endTag( "" , head );
            }

            head = "AudioMetaFile";
            serializer.endTag( "" , head );
            serializer.endDocument();

            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // declared encoding.
            fos.write( writer.toString().getBytes() );
            fos.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                fos.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

    }

}
