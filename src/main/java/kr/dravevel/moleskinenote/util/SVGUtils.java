/*
 * Turns an array of pen strokes into an SVG document, which is either written to a file or
 * returned as bytes. Both exportSVG variants take the note type and page number from the first
 * stroke, build the opening svg tag from the page size, then append one path per stroke and the
 * closing tag. That work passes through static fields such as svgStart, noteType, pageNum and
 * file_name, so formSVGStarter must run before createSVGFormat, and these fields keep their values
 * between calls. The page size and every coordinate are multiplied by the same Scale factor.
 */
package kr.dravevel.moleskinenote.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.dravevel.evernote.EvernoteSetting;
import kr.dravevel.moleskinenote.NeoNoteApplication;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;

public  class SVGUtils implements Constants{
	/**
	 * createImageComponent sets this to the path of the last background PNG it wrote; it stays
	 * null until then.
	 */
	public static String image_path=null;
	private static String svgStart=null;
	private static String svgTag="<svg ";
	private static final String svgEnd="</svg>";
	
	private static final String path = "<path d=";
	private static final String strokeColorWidth = "stroke=\"black\" stroke-width=\"1\" fill=\"none\" stroke-linejoin=\"round\" /> ";
	/**
	 * The page size, the point coordinates and the background bitmap size are all multiplied by
	 * this factor, which keeps the paths aligned with the canvas.
	 */
	private static float Scale=20;
	private static float norm,dx,dy;
	private static int noteType, pageNum;
	private static String file_name;
	
	public static File exportSVG(NNStroke[] all_stroke_list,String fileDir, String filename) throws IOException{
		// An empty array throws ArrayIndexOutOfBoundsException here; only the first stroke's note
		// type and page decide the canvas size.
		noteType = all_stroke_list[0].notebook_type;
		pageNum = all_stroke_list[0].page_number;
		
		// Drops the last four characters, e.g. 'page1.svg' becomes 'page1'; createImageComponent
		// uses this base name, and a filename shorter than four characters throws.
		file_name = filename.substring(0, filename.length() - 4);
		Log.e("TestSVG", "filename: "+file_name);
		
		formSVGStarter(noteType, pageNum);
		String SVG = createSVGFormat(all_stroke_list);
		return createSVGFile(SVG,fileDir,filename);
	}
	public static byte[] exportSVG(NNStroke[] all_stroke_list) throws IOException{
		noteType = all_stroke_list[0].notebook_type;
		pageNum = all_stroke_list[0].page_number;
		
		formSVGStarter(noteType, pageNum);
		String SVG = createSVGFormat(all_stroke_list);
		// getBytes() with no argument encodes with the platform's default charset.
		return SVG.getBytes();
	}
	
	
	private static void formSVGStarter(int noteType, int pageNum) throws IOException
	{
		float width = PageSizeProvider.getInstance().getWidth(noteType, pageNum);
		float height = PageSizeProvider.getInstance().getHeight(noteType, pageNum);
		
		float dx = PageSizeProvider.getInstance().getDx(noteType, pageNum);
		float dy = PageSizeProvider.getInstance().getDy(noteType, pageNum);
		if(svgStart!=null){
			svgStart=null;
		}
		// With width 100 and dx 5, the width attribute is (100 + 5) * 20, written as the float
		// text 2100.0.
		svgStart = svgTag + "width=\""+ (width + dx)*Scale+"\" height=\""+(height + dy)*Scale+"\" xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" >";
	}
	
	/**
	 * Renders the page background at Scale and writes it as a PNG named after file_name under the
	 * Evernote folder's test subdirectory; file_name is set only by the file-writing exportSVG, so
	 * that call must come first.
	 */
	private static File createImageComponent(int noteType, int pageNum, float pageW, float pageH) throws IOException {
		String dirPath = EvernoteSetting.getEvernoteFile(NeoNoteApplication.mAppContext).getAbsolutePath();
		dirPath += "/test";
		
		Bitmap bmTarget = Bitmap.createBitmap((int)(Scale*pageW), (int)(Scale*pageH), Bitmap.Config.ARGB_8888);
		Canvas bitmapHolder = new Canvas(bmTarget);
		bitmapHolder.drawARGB(255, 255, 255, 255);
		
		bmTarget = DrawablePage.drawBackgroundSync(NeoNoteApplication.mAppContext, noteType, pageNum, Scale, pageW, pageH);
		
		String filePath 	= dirPath + File.separator + file_name +"background.png";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmTarget.compress(Bitmap.CompressFormat.PNG,	100, bos);
		byte[] bytes = bos.toByteArray();
		FileOutputStream fos = new FileOutputStream(filePath);
		fos.write(bytes);
		bos.close();
		fos.close();
		
		image_path = filePath;
		return new File(filePath);
	}
	
	private static File createSVGFile(String SVG, String dirPath, String filename) throws IOException
	{
		File directory = new File(dirPath);
		if(!directory.isDirectory()) // directory 가 존재하지 않음
		{
			// mkdir creates only the last directory level; if a parent is missing, the
			// FileOutputStream below throws IOException.
			directory.mkdir(); // directory 생성 
		}
		
		String filePath = dirPath + File.separator + filename;
		
		FileOutputStream writer = null;
		try {
		    writer =
		        new FileOutputStream(filePath);
		    byte[] data = SVG.getBytes();
		    writer.write(data);
		    writer.flush();
		    writer.close();
		     
		} catch (IOException e) {
		    // The IOException is printed and rethrown, so no File is returned for a file that
		    // was not written.
		    e.printStackTrace();
		    throw e;
		} finally {
		    if (writer != null) { try { writer.close(); } catch (IOException ce) { ce.printStackTrace(); } }
		}		    
		
		return new File(filePath);
	}
	
	private static String createSVGFormat(NNStroke strokes[])
	{
		// svgStart must already be set by formSVGStarter; if it is still null, this constructor
		// throws NullPointerException.
		StringBuilder svg = new StringBuilder(svgStart);
		  
		//get all stroke
		for(int i=0 ; i<strokes.length ; i++)
		{
		   svg.append(addEachStrokeSVGFormat(strokes[i]));     
		}
		
		svg.append(svgEnd);
		
		return svg.toString();
	}


	private static String addEachStrokeSVGFormat(NNStroke stroke)
	{
		String ret = "";
		StringBuilder strbuf = new StringBuilder();
		strbuf.append(path);
		// A stroke with a single dot produces no path, so lone dots are left out of the SVG.
		if(stroke.dot_count==1)
			return ret;
		else {
			float pointX, pointY;
			int r, g, b;
			
			for(int j=0;j<stroke.dot_count;j++)
			{
				pointX = stroke.mX[j]*Scale;
				pointY = stroke.mY[j]*Scale;
				
				// The first point opens the d attribute with a quote and a move command, later
				// points add line commands, and the last point closes the quote, e.g. points (1,2)
				// and (3,4) give d="M20.0 40.0 L60.0 80.0".
				if(j==0){
					strbuf.append("\"M");
					strbuf.append(pointX);
					strbuf.append(" ");
					strbuf.append(pointY);
					strbuf.append(" ");
				} else{
					strbuf.append("L");
					strbuf.append(pointX);
					strbuf.append(" ");
					strbuf.append(pointY);
					if(j==stroke.dot_count-1){  
						strbuf.append("\"");
					}
					strbuf.append(" ");
				}
			}
			// Only the RGB channels are written, so the color's alpha is not carried into the
			// path.
			r = Color.red(stroke.mColor);
			g = Color.green(stroke.mColor);
			b = Color.blue(stroke.mColor);
			strbuf.append(			
					"stroke=\"rgb(");
			strbuf.append(r); 
			strbuf.append(",");
			strbuf.append(g); 
			strbuf.append(",");
			strbuf.append(b); 
			strbuf.append(")\" stroke-width=\"");
			strbuf.append(stroke.mThickness); 
			strbuf.append("\" fill=\"none\" stroke-linejoin=\"round\" /> ");
		}     
		
		return strbuf.toString();
	}
	
	public static void testExport() throws IOException
	{
		NNStroke[] strokes = EverNoteUtils.makeMockStrokeArray();
		pageNum = 1;
		
		// Uses note type 302 and page 1 for the canvas size instead of reading them from the
		// strokes, and writes test.svg under the Evernote folder's test subdirectory.
		formSVGStarter(302, 1);
		String svg = createSVGFormat(strokes);
		
		Log.i("[TestSVG]", svg);
		
		String dirPath = EvernoteSetting.getEvernoteFile(NeoNoteApplication.mAppContext).getAbsolutePath();
		dirPath += "/test";
		String filename = "test.svg";
		
		createSVGFile(svg, dirPath, filename);
	}
}
