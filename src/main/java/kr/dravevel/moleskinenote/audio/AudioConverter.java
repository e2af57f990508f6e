/*
 * Turns raw recordings in the app's audio folder into playable WAV files. doConvert lists every
 * .pcm and .wav file, drops each .pcm whose base name already has a .wav, and converts the rest
 * one by one, reporting progress to an optional listener. Each conversion writes a 44-byte RIFF
 * header for 16-bit mono PCM at 11025 Hz, then copies the raw bytes in 1 KB chunks, passing each
 * chunk through AudioUtil.byteRotate. A failed file has its partial output deleted and conversion
 * moves on.
 */
package kr.dravevel.moleskinenote.audio;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import kr.dravevel.moleskinenote.provider.DatabaseUpdates;

public class AudioConverter {

    String TAG = "[NeoNote/AudioConverter]";
    File AudioFolder = null;

    /**
     * Held weakly so a running conversion does not keep the progress listener alive.
     */
    private WeakReference<DatabaseUpdates.IDatabaseUpdateProgress> mListenerRef = null;

    public void doConvert( Context context, DatabaseUpdates.IDatabaseUpdateProgress listener ){
        AudioFolder = FileCtrl.getAudioFile( context );

        if( listener != null ) {
            mListenerRef = new WeakReference<DatabaseUpdates.IDatabaseUpdateProgress>( listener );
        }

        // With no audio folder the method only logs and returns.
        if( AudioFolder.exists() ){
            Log.d( TAG , "file exists" );


            File[] AudioFileArray = AudioFolder.listFiles( new FilenameFilter() {
                @Override
                public boolean accept( File dir, String name ) {
                    return name.endsWith( ".pcm" );
                }
            } );

            if( AudioFileArray.length == 0 ){
                return;
            }

            File[] ConvertedFileArray = AudioFolder.listFiles( new FilenameFilter() {
                @Override
                public boolean accept( File dir, String name ) {
                    return name.endsWith( ".wav" );
                }
            } );

            // Base names of files already converted, such as "a" for "a.wav".
            HashSet<String> ConvertedFileSet = new HashSet<String>();

            for( File mfile : ConvertedFileArray ){
                ConvertedFileSet.add( mfile.getName().replace( ".wav" ,"" ) );
            }

            //change converted file to null.
            for( int i=0; i< AudioFileArray.length; i++ ){

                // Nulled entries are skipped by convertFileToWav, so "a.pcm" is left alone when
                // "a.wav" exists.
                if( ConvertedFileSet.contains( AudioFileArray[i].getName().toString().replace( ".pcm" , "") ) ) {
                    AudioFileArray[i] = null;
                }
            }

            convertFileToWav(AudioFileArray);

        } else {
            Log.d( TAG , "file don't exists" );
        }
    }

    private DatabaseUpdates.IDatabaseUpdateProgress getListener()
    {
        return ( mListenerRef != null ) ? mListenerRef.get() : null;
    }

    private void convertFileToWav( File[] audioFileArray )
    {
        // Progress reports the zero-based index and the full length, skipped entries included;
        // with three entries and the middle one null it sends (0,3) then (2,3).
        for( int i=0; i<audioFileArray.length; i++ ){
            if( audioFileArray[i] != null ) {
                convertFileToWav( audioFileArray[i] );

                if( getListener() != null ) {
                    getListener().onProgress( i, audioFileArray.length );
                }
                Log.d( TAG, " Converting = " + (i+1) + "/" + audioFileArray.length );
            }
        }
    }

    /**
     * Writes one WAV file next to the input, named by replacing ".pcm" with ".wav" in its path.
     */
    private void convertFileToWav( File audioFile ){
        long time = System.currentTimeMillis();
        DataInputStream dis = null;
        FileOutputStream fos = null;
        File outputFile = null;
        try {

            dis = new DataInputStream( new BufferedInputStream( new FileInputStream(audioFile) ) );
            String OutputFilePath = audioFile.getAbsolutePath().replace( ".pcm", ".wav" );

            outputFile = new File( OutputFilePath );
            // Any earlier output is removed before the new file is opened.
            if(outputFile.exists()){
                outputFile.delete();
            }

            fos = new FileOutputStream(outputFile);

            // SampleRate is Predefine. ( 11025 )
            long mySubChunk1Size = 16;
            int myBitsPerSample = 16;
            int myFormat = 1;
            long myChannels = 1;
            long mySampleRate = 11025;
            // 11025 samples/s * 1 channel * 16 bits / 8 gives 22050 bytes per second; block align
            // is 2 bytes.
            long myByteRate = mySampleRate * myChannels * myBitsPerSample/8;
            int myBlockAlign = (int)(myChannels * myBitsPerSample/8);
            // The data size is taken from the input length up front because the header precedes
            // the data.
            long myDataSize  = audioFile.length();

            long myChunk2Size =  myDataSize * myChannels * myBitsPerSample/8;
            // RIFF size counts everything after its own 8-byte tag and size field: 44 - 8 = 36
            // plus the data, so 22050 bytes of audio give 22086.
            long myChunkSize = 36 + myDataSize;

            Log.d( TAG , "myDataSize ="+myDataSize+" myChunk2Size = "+myChunk2Size+" myChunkSize = "+myChunkSize );

            BufferedOutputStream bos = new BufferedOutputStream( fos );
            DataOutputStream outFile = new DataOutputStream( bos );

            // Numeric fields go through the little-endian helpers because WAV stores them that
            // way, while DataOutputStream.writeInt writes big-endian.
            outFile.writeBytes( "RIFF" );                 // 00 - RIFF
            outFile.write(intToByteArray((int)myChunkSize), 0, 4);                      // 04 - how big is the rest of this file?
            outFile.writeBytes( "WAVE" );                 // 08 - WAVE
            outFile.writeBytes( "fmt ");                 // 12 - fmt
            outFile.write(intToByteArray((int)mySubChunk1Size), 0, 4);                  // 16 - size of this chunk
            outFile.write(shortToByteArray((short)myFormat), 0, 2);                     // 20 - what is the audio format? 1 for PCM = Pulse Code Modulation
            outFile.write(shortToByteArray((short)myChannels), 0, 2);                   // 22 - mono or stereo? 1 or 2?
            outFile.write(intToByteArray((int)mySampleRate), 0, 4);                     // 24 - samples per second (numbers per second)
            outFile.write(intToByteArray((int)myByteRate), 0, 4);                       // 28 - bytes per second
            outFile.write(shortToByteArray((short)myBlockAlign), 0, 2);                 // 32 - # of bytes in one sample, for all channels
            outFile.write(shortToByteArray((short)myBitsPerSample), 0, 2);              // 34 - how many bits in a sample(number)?  usually 16 or 24
            outFile.writeBytes( "data" );                 // 36 - data
            outFile.write(intToByteArray((int)myDataSize), 0, 4);                       // 40 - how big is this data chunk

            /***************** Writing PCM data here **********************/

            int bytebufferSize = 1024;
            byte[] tempbuffer = new byte[bytebufferSize];

            int size;

            while( ( dis.available() > 0 ) ) {
                size = dis.read(tempbuffer);
                // Only the bytes actually read, given by size, are rotated and written, so a short
                // final chunk adds no stale bytes.
                AudioUtil.byteRotate( tempbuffer, size );
                outFile.write( tempbuffer , 0 , size );
            }

            // Flushing and closing the wrapping stream pushes buffered bytes into the file before
            // the method returns.
            outFile.flush();
            outFile.close();
            dis.close();

        } catch (IOException e) {
            // A failed file's partial output is removed, and the loop goes on to the next one.
            closeQuietly( fos );
            if( outputFile != null ) {
                outputFile.delete();
            }
            e.printStackTrace();
        } finally {
            // closeQuietly accepts null and swallows errors, so both streams are closed whether or
            // not conversion succeeded.
            closeQuietly( dis );
            closeQuietly( fos );
        }

        long timeGap = System.currentTimeMillis() - time;
        Log.d( TAG , "Converting Time = "+timeGap );
    }

    private static void closeQuietly( Closeable c ) {
        if( c != null ) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Little-endian, low byte first: 22050 (0x5622) becomes {0x22, 0x56, 0x00, 0x00}.
     */
    private static byte[] intToByteArray( int i ) {
        byte[] b = new byte[4];
        b[0] = (byte) (i & 0xFF);
        b[1] = (byte) ((i >> 8) & 0xFF);
        b[2] = (byte) ((i >> 16) & 0xFF);
        b[3] = (byte) ((i >> 24) & 0xFF);
        return b;
    }

    // convert a short to a byte array
    public static byte[] shortToByteArray( short data ) {
        // Low byte first as well: 16 becomes {0x10, 0x00}.
        return new byte[]{(byte)(data & 0xff),(byte)((data >>> 8) & 0xff)};
    }
}
