/*
 * Writes a PNG file that holds a rendered page image followed by an extra chunk carrying the
 * page's strokes as gzip-compressed InkML. createPNGwithInkml takes the notebook type and page
 * from the first stroke; getWidthAlongNoteType must run first because it sets the static inkArea
 * string that convertToInkML embeds, and each call overwrites it. saveAsInkML then writes the XML
 * to a temp file, compressInGzip(File) gzips it into a fixed file, and createPNG appends the chunk
 * built by createDataChunk after the encoded image bytes.
 */
package kr.dravevel.moleskinenote.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.CRC32;

import kr.dravevel.evernote.EvernoteSetting;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;

public class EverNoteUtils implements Constants 
{
	private static final String inkMLStart = "<ink xmlns=\"http://www.w3.org/2003/InkML\">";
	private static final String inkMLEnd = "</ink>";
	private static final String inkSourceStart = "<inkSource xml:id=\"neo note \">";
	private static final String inkAreaStart = "<activeArea ";
	private static final String inkAreaWidth = "width=\"1.0\" ";
	private static String inkAreaHeight;		// will be initialized after obtaining width and height of pages by notebook type
	private static String inkArea;				// unified string for ink area
	private static final String inkSrouceEnd = "</inkSource>";
	private static final String traceStart = "<trace>";
	private static final String traceEnd = "</trace>";
	private static final byte[] signature = new byte[]{(byte)0x89,0x50,0x4E,0x47,0x0D,0x0A,0x1A,0x0A};
	private static final byte[] Chunktype = new byte[]{0x69,0x6e,0x4b,0x7a}; //chunk type must be 4 bytes
	
		
	/**
	 * An empty stroke array sizes the page as notebook type 0, page 0. IOExceptions are printed
	 * and not rethrown, so the caller cannot tell whether the file was written.
	 */
	public static void createPNGwithInkml(Bitmap image,NNStroke []strokes, String filePath, String filename)
	{
		int noteType = 0, pageNumber = 0;

		if (strokes.length > 0) {
			noteType = strokes[0].notebook_type;
			pageNumber = strokes[0].page_number;
		}

        int width = getWidthAlongNoteType(noteType, pageNumber);

		String tempFile = "temp" + filename + ".inkml";
		try {
			File inkML = saveAsInkML(strokes, width, tempFile, filePath);
            File zip = compressInGzip(inkML);
            createPNG(image, zip, filePath, filename);
        } catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Height is expressed relative to a width of 1.0: a 600 by 850 page gives 850/600 = 1.4166,
	 * formatted to "1.42", so inkArea ends with height="1.42". Returns the width truncated to an
	 * int.
	 */
	private static int getWidthAlongNoteType(int noteType, int pageNumber){
		float mWidth = PageSizeProvider.getInstance().getWidth(noteType, pageNumber);
		float mHeight = PageSizeProvider.getInstance().getHeight(noteType, pageNumber);
		// Locale.ENGLISH keeps the decimal separator a dot, so parseFloat does not fail in locales
		// that format with a comma.
		float nHeight = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", mHeight / mWidth));
		Log.d("TestPNG", "normalizedHeight: " + nHeight);
		inkAreaHeight = " height=\"" + nHeight + "\" />";
		inkArea = inkAreaStart + inkAreaWidth + inkAreaHeight;
		return (int)mWidth;
	}
	
	/**
	 * A null image leaves the image bytes empty, so the file then holds only the appended chunk.
	 * mkdir creates just one missing directory level, and write errors are printed and swallowed.
	 */
	private static void createPNG(Bitmap image, File gzip, String filePath, String filename) throws IOException
	{		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (image != null) {
			image.compress(Bitmap.CompressFormat.PNG, 100, bos);
		}
		byte[] imagebyte = bos.toByteArray();
		bos.close();
		// The chunk goes after the complete encoded image, so the image bytes are copied
		// unchanged.
		byte[] dataChunk = createDataChunk(gzip);
		
		byte [] pngbyte = new byte[imagebyte.length + dataChunk.length];
		
		ByteBuffer target = ByteBuffer.wrap(pngbyte);
		target.put(imagebyte);
		target.put(dataChunk);
		
		//save png
		 File file = new File(filePath);
		 
		 if( ! file.isDirectory() ){
			 file.mkdir();
		 }

		 String fullPath = filePath + File.separator + filename;
		 try {
			 FileOutputStream os = new FileOutputStream(fullPath);
			 try {
		         os.write(pngbyte);
		         os.flush();
			 } finally {
		         os.close();
			 }
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Relies on inkArea having been set by getWidthAlongNoteType for the same page, and emits one
	 * trace element per stroke in array order.
	 */
	private static String convertToInkML(NNStroke[] strokes, int width) {
		StringBuilder sb = new StringBuilder();
		sb.append(inkMLStart);
		sb.append(inkSourceStart);
		sb.append(inkArea);
		sb.append(inkSrouceEnd);
		for(int i = 0; i < strokes.length; i++){
			sb.append(convertToInkMLEachTrace(strokes[i], width));
		}
		sb.append(inkMLEnd);
		
		return sb.toString();
	}
	
	/**
	 * Both coordinates are divided by the page width, keeping the aspect ratio that matches the
	 * activeArea of width 1.0: with width 600, a dot at (300, 450) becomes "0.5 0.75". Points are
	 * joined by ", " with none after the last one.
	 */
	@SuppressLint("DefaultLocale")
	private static String convertToInkMLEachTrace(NNStroke stroke, int width){
		StringBuilder sb = new StringBuilder(traceStart);
		int cnt = stroke.dot_count;
		for(int i = 0; i < cnt; i++){
			//values are rounded to two decimals
			float nX = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", stroke.mX[i] / width));
			float nY = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", stroke.mY[i] / width)); //normalized by width
			sb.append(nX);
			sb.append(" ");
			sb.append(nY);
			if( i < cnt - 1 )
			sb.append(", ");
		}
		sb.append(traceEnd);
		return sb.toString();
	}
	
	/**
	 * getBytes uses the platform default charset. On a write failure the partial file is deleted,
	 * but a File for that path is returned either way.
	 */
	private static File saveAsInkML(NNStroke []strokes, int width, String filename, String filePath) {		
		String InkML = convertToInkML(strokes, width);
		File file = new File(filePath);

		if( ! file.isDirectory() ){
			file.mkdir();
		}

		String fullPath = filePath + File.separator + filename;
		try {
			FileOutputStream os = new FileOutputStream(fullPath);
			try {
				os.write(InkML.getBytes());
				os.flush();
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			new File(fullPath).delete();
		}
		return new File(fullPath);
	}
	
	/**
	 * Compresses the string in memory; the stream's initial capacity is the string length, and
	 * closing the gzip stream writes its trailer before the bytes are read out.
	 */
	private static byte[] compressInGzip(String InkML) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(InkML.length());
		GZIPOutputStream gos = new GZIPOutputStream(os);
		gos.write(InkML.getBytes());
		gos.close();
		byte[] compressed = os.toByteArray();
		os.close();
		return compressed;
	}

    /**
     * Always writes to "compressed.gzip" in the directory from EvernoteSetting, so each call
     * overwrites the previous result. finish writes the gzip trailer, and the nested finally
     * blocks close all three streams even if one close throws.
     */
    private static File compressInGzip(File file) throws IOException{
        byte[] buffer = new byte[1024];
        String fullPath = EvernoteSetting.getEvernoteFile(EvernoteSetting.context).getAbsolutePath() + File.separator + "compressed.gzip";

        FileOutputStream fos = new FileOutputStream(fullPath);
        GZIPOutputStream gos = null;
        FileInputStream fis = null;
        try {
            gos = new GZIPOutputStream(fos);
            fis = new FileInputStream(file);
            int byte_read;
            while((byte_read = fis.read(buffer)) > 0){
                gos.write(buffer, 0, byte_read);
            }
            gos.finish();
        } finally {
            try {
                if (fis != null) fis.close();
            } finally {
                try {
                    if (gos != null) gos.close();
                } finally {
                    fos.close();
                }
            }
        }

        File compressed = new File(fullPath);
        return compressed;
    }
	
	/**
	 * Reads the decompressed data 32 bytes at a time and decodes each read with the default
	 * charset before appending it.
	 */
	private static String deCompressGzip(byte[] compressed) throws IOException{
		final int BUFF_SIZE = 32;
		ByteArrayInputStream is = new ByteArrayInputStream(compressed);
		GZIPInputStream gis = new GZIPInputStream(is, BUFF_SIZE);
		StringBuilder string = new StringBuilder();
		byte[] data = new byte[BUFF_SIZE];
		int bytesRead;
		while((bytesRead = gis.read(data)) != -1){
			string.append(new String(data, 0, bytesRead));
		}
		gis.close();
		is.close();
		return string.toString();
	}

    /**
     * Gunzips the file into filePath/filename; errors are printed, and the File is returned
     * whether or not it was written.
     */
    private static File deCompressGzipAndSaveInkML(File compressed, String filename, String filePath)
    {
        byte[] buffer = new byte[1024];
        String fullPath = filePath + File.separator + filename;

        try{
            FileInputStream fis = new FileInputStream(compressed);
            GZIPInputStream gis = new GZIPInputStream(fis);
            FileOutputStream fos = new FileOutputStream(fullPath);

            int byte_read;
            while((byte_read = gis.read(buffer)) > 0){
                fos.write(buffer, 0, byte_read);
            }

            gis.close();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("[TestPNG]", "unzip Gzip file");
        return new File(fullPath);
    }
	
	/**
	 * Chunk layout is a 4-byte length of the data only, the 4 Chunktype bytes, the data, then a
	 * CRC32 over type and data. ByteBuffer is big-endian by default, so a 100-byte gzip gives
	 * length bytes 00 00 00 64 and a 112-byte chunk.
	 */
	private static byte[] createDataChunk(File gzip){
		byte[] data = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(gzip);
			data = new byte[(int) gzip.length()];
			fis.read(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		byte[] length = ByteBuffer.allocate(4).putInt(data.length).array();	//Length: 4 bytes
		CRC32 crc32 = new CRC32();
		crc32.update(Chunktype);
		crc32.update(data);
		// Casting the CRC to int keeps its low 32 bits, which is all CRC32 produces.
		byte[] CRC = ByteBuffer.allocate(4).putInt((int) crc32.getValue()).array(); //CRC: 4 bytes
		byte[] dataChunk = new byte[length.length + Chunktype.length + data.length + CRC.length];
		ByteBuffer target = ByteBuffer.wrap(dataChunk);
		target.put(length);
		target.put(Chunktype);
		target.put(data);
		target.put(CRC);
        return dataChunk;
	}
	
	private static boolean deleteFile(File file){
		return file.delete();
	}
	
	/**
	 * Returns an array of three elements that are all null.
	 */
	protected static NNStroke[] makeMockStrokeArray()
	{
		NNStroke[] strokes = new NNStroke[3];
		return strokes;
	}
}
