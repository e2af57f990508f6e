/*
 * Builds the paths for per-page SVG files and copies bundled asset folders into the recognizer's
 * resource directories when their files are missing. It also writes SVG text to disk and returns
 * the written file's path.
 */
package kr.dravevel.moleskinenote.hwr;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import kr.dravevel.moleskinenote.hwr.HwrCore.ResourceType;
import kr.dravevel.moleskinenote.util.FileUtils;

public class HwrFileUtil {
	public static final String SVG_DIR = "hwr_svg";
	public static final String SVG_FILE_FORMAT = "svg_page_%d.svg";
	
	public static String getHwrSvgPath(Context context) {
		return FileUtils.getRootFilePath(context) + "/" + SVG_DIR;
	}
	
	public static File getHwrSvgFile(Context context, long page_id) {
		return new File(getHwrSvgFullPath(context, page_id));
	}
	
	/**
	 * For page_id 12 this yields the root path followed by "/hwr_svg/svg_page_12.svg".
	 */
	public static String getHwrSvgFullPath(Context context, long page_id) {
		return getHwrSvgPath(context) + "/" + String.format(SVG_FILE_FORMAT, page_id);
	}
	

	  /**
	   * Creates the analyzer directory and copies the whole "analyzer" asset folder into it when
	   * either of the two named files is absent. When both files exist, nothing is copied.
	   */
	  public static void prepareAnalyzerResource(Context context) {
		  File AnalyzerDir = new File(HwrCore.getAnalyzerResourcePath(context));
		  if(!AnalyzerDir.exists()) {
			  AnalyzerDir.mkdirs();

		  }
		  
		  File AnalyzerKnowledge = new File(HwrCore.getAnalyzerResourcePath(context)+File.separator+"ank-standard.res");
		  File ShapeKnowledge = new File(HwrCore.getAnalyzerResourcePath(context)+File.separator+"shk-analyzer.res");
	      if(!AnalyzerKnowledge.exists() || !ShapeKnowledge.exists()) {
	            copyAssets(context, "analyzer", HwrCore.getAnalyzerResourcePath(context));
	        }
	        
	        
		}
	  /**
	   * Works the same way for the language directory of type: the "analyzer_lang" assets are
	   * copied only when either of the two named files is absent.
	   */
	  public static void prepareDefaultLangResource(Context context, ResourceType type) {
		  File DefaultLangDir = new File(HwrCore.getResourcePath(context, type));
		  if(!DefaultLangDir.exists()) {
			  DefaultLangDir.mkdirs();

		  }
		  
		  File resCurFile = new File(DefaultLangDir.toString() + File.separator + "en_US-ak-cur.lite.res");
		  File resIkTextFile = new File(DefaultLangDir.toString() + File.separator + "en_US-lk-text.lite.res");
	
	      if(!resCurFile.exists() || !resIkTextFile.exists()) {
	            copyAssets(context, "analyzer_lang", HwrCore.getResourcePath(context, type));
	        }
	        
	        
		}
	  /**
	   * Copies each entry of assetDir into targetDir, overwriting files of the same name. An
	   * IOException on one file skips that file and the loop continues, and the finally block
	   * closes both streams.
	   */
	  private static void copyAssets(Context context, String assetDir, String targetDir) {
	        AssetManager assetManager = context.getAssets();
	        String[] files = null;
	        try {
	            files = assetManager.list(assetDir);
	        } catch (IOException e) {
	        }
	 
	         for(String filename : files) {
	            InputStream in = null;
	            OutputStream out = null;
	            try {
	              in = assetManager.open(assetDir + "/" + filename);
	              File outFile = new File(targetDir, filename);
	              out = new FileOutputStream(outFile);
	               copyFile(in, out);
	            } catch(IOException e) {
	            } finally {
	                if (in != null) {
	                    try {
	                        in.close();
	                    } catch (IOException e) {
	                    }
	                }
	                if (out != null) {
	                    try {
	                        out.close();
	                    } catch (IOException e) {
	                    }
	                }
	            }
	        }
	    }
	 
	    private static void copyFile(InputStream in, OutputStream out) throws IOException {
	        byte[] buffer = new byte[1024];
	        int read;
	        // Writes only the read count of each 1024-byte chunk, so the last partial chunk adds
	        // no extra bytes.
	        while((read = in.read(buffer)) != -1){
	            out.write(buffer, 0, read);
	        }
	    }
	    /**
	     * Returns null and writes nothing when svgtext is null or empty. Otherwise it creates only
	     * the last level of filepath if that level is missing, replaces any existing file, and
	     * returns the canonical path of the file it writes.
	     */
	    public static String makeSvgFromDocument(String filepath, String filename, String svgtext) throws IOException{
	    	String result = null; 
	    	if(svgtext != null && !svgtext.equals("")) {        		
	    		File dir = new File(filepath);
	    		
	    		if(!dir.exists())
	    			dir.mkdir();
	    		
	    		File file = new File(filepath +"/"+ filename);
	    		if(file.exists())
	    			file.delete();
	    		
	    		result = file.getCanonicalPath();	    		
	    		PrintWriter out = new PrintWriter(result);
	    		out.print(svgtext);
	    		
	    		out.close();            
	    	}
	    	return result;
	    }
	    
	}
