/*
 * Builds an InkML document string from a page's pen strokes. makeInkmlForMS reads the page size
 * and margins from PageSizeProvider, then joins an XML header, a definitions block and a trace
 * group. The definitions block declares one context whose X, Y and force channels all have a
 * maximum of 32767. It also declares one brush for each distinct color, type and thickness key.
 * The trace group writes one trace per stroke, and each trace points back to its brush through the
 * same key, with coordinates and force rescaled into the declared channel range.
 */
package kr.dravevel.moleskinenote.util;

import java.util.ArrayList;
import java.util.Locale;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;

public class InkMlUtil {

	private static final String INKML_START = "<inkml:ink xmlns:emma=\"http://www.w3.org/2003/04/emma\" xmlns:msink=\"http://schemas.microsoft.com/ink/2010/main\" xmlns:inkml=\"http://www.w3.org/2003/InkML\">";

	private static final String INKML_END = "</inkml:ink>";

	private static final String INKML_DEFINITIONS_START = "<inkml:definitions>";
	/**
	 * Its three %d slots take, in order, the X, Y and F channel maximums; the context id declared
	 * here is the one every trace's contextRef points to.
	 */
	private static final String INKML_DEFINITIONS_CONTEXT = "<inkml:context xml:id=\"ctxCoordinatesWithPressure\">\r\n<inkml:inkSource xml:id=\"inkSrcCoordinatesWithPressure\"><inkml:traceFormat>\r\n<inkml:channel name=\"X\" type=\"integer\" max=\"%d\" units=\"himetric\" />\r\n<inkml:channel name=\"Y\" type=\"integer\" max=\"%d\" units=\"himetric\" />\r\n<inkml:channel name=\"F\" type=\"integer\" max=\"%d\" units=\"dev\" />\r\n</inkml:traceFormat>\r\n<inkml:channelProperties>\r\n<inkml:channelProperty channel=\"X\" name=\"resolution\" value=\"1\" units=\"1/himetric\" />\r\n<inkml:channelProperty channel=\"Y\" name=\"resolution\" value=\"1\" units=\"1/himetric\" />\r\n<inkml:channelProperty channel=\"F\" name=\"resolution\" value=\"1\" units=\"1/dev\" />\r\n</inkml:channelProperties>\r\n</inkml:inkSource>\r\n</inkml:context>";
	/**
	 * Slots in order: the brush id (%s), width and height (%d), the six-digit hex color without
	 * the '#' (%s) and the transparency (%f).
	 */
	private static final String INKML_DEFINITIONS_BRUSH = "<inkml:brush xml:id=\"br%s\">\r\n<inkml:brushProperty name=\"width\" value=\"%d\" units=\"himetric\" />\r\n<inkml:brushProperty name=\"height\" value=\"%d\" units=\"himetric\" />\r\n<inkml:brushProperty name=\"color\" value=\"#%s\" />\r\n<inkml:brushProperty name=\"transparency\" value=\"%f\" />\r\n<inkml:brushProperty name=\"tip\" value=\"ellipse\" />\r\n<inkml:brushProperty name=\"rasterOp\" value=\"copyPen\" />\r\n<inkml:brushProperty name=\"ignorePressure\" value=\"false\" />\r\n<inkml:brushProperty name=\"antiAliased\" value=\"true\" />\r\n<inkml:brushProperty name=\"fitToCurve\" value=\"false\" />\r\n</inkml:brush>";
	private static final String INKML_DEFINITIONS_END = "</inkml:definitions>";

	private static final String INKML_TRACEGROUP_START = "<inkml:traceGroup>";
	private static final String INKML_TRACEGROUP_END = "</inkml:traceGroup>";

	/**
	 * Slots: the stroke id placed after 'st' and the brush key placed after '#br', which must
	 * equal a key written into the brush definitions.
	 */
	private static final String INKML_TRACE_CONTENT_START = "<inkml:trace xml:id=\"st%d\" contextRef=\"#ctxCoordinatesWithPressure\" brushRef=\"#br%s\">";
	private static final String INKML_TRACE_CONTENT_END = "</inkml:trace>";

	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	/**
	 * Serves both as the declared X, Y and F channel maximum and as the scale target in
	 * makeInkmlTraceGroup; changing one use without the other lets written points exceed the
	 * declared range.
	 */
	private static final int FACTOR_W_H = 32767;
	private static final int FACTOR_PRESS = 32767;

	private static final String test = "<inkml:ink xmlns:emma=\"http://www.w3.org/2003/04/emma\" xmlns:msink=\"http://schemas.microsoft.com/ink/2010/main\" xmlns:inkml=\"http://www.w3.org/2003/InkML\"><inkml:definitions><inkml:context xml:id=\"ctxCoordinatesWithPressure\"><inkml:inkSource xml:id=\"inkSrcCoordinatesWithPressure\"><inkml:traceFormat><inkml:channel name=\"X\" type=\"integer\" max=\"32767\" units=\"himetric\" /><inkml:channel name=\"Y\" type=\"integer\" max=\"32767\" units=\"himetric\" /><inkml:channel name=\"F\" type=\"integer\" max=\"32767\" units=\"dev\" /></inkml:traceFormat><inkml:channelProperties><inkml:channelProperty channel=\"X\" name=\"resolution\" value=\"1\" units=\"1/himetric\" /><inkml:channelProperty channel=\"Y\" name=\"resolution\" value=\"1\" units=\"1/himetric\" /><inkml:channelProperty channel=\"F\" name=\"resolution\" value=\"1\" units=\"1/dev\" /></inkml:channelProperties></inkml:inkSource></inkml:context><inkml:brush xml:id=\"br0\"><inkml:brushProperty name=\"width\" value=\"100\" units=\"himetric\" /><inkml:brushProperty name=\"height\" value=\"100\" units=\"himetric\" /><inkml:brushProperty name=\"color\" value=\"#0000FF\" /><inkml:brushProperty name=\"transparency\" value=\"100\" /><inkml:brushProperty name=\"tip\" value=\"ellipse\" /><inkml:brushProperty name=\"rasterOp\" value=\"copyPen\" /><inkml:brushProperty name=\"ignorePressure\" value=\"false\" /><inkml:brushProperty name=\"antiAliased\" value=\"true\" /><inkml:brushProperty name=\"fitToCurve\" value=\"false\" /></inkml:brush></inkml:definitions><inkml:traceGroup><inkml:trace xml:id=\"st0\" contextRef=\"#ctxCoordinatesWithPressure\" brushRef=\"#br0\">1423 7569 3456, 1468 7288 7040, 1506 7176 7168, 1599 7006 7168, 1744 6768 7168, 1952 6474 7168, 2228 6128 7168, 2583 5737 7168, 3001 5313 7168, 3483 4854 6784, 4007 4413 6400, 4548 3999 6144, 5059 3657 6016, 5530 3402 5888, 5921 3244 5888, 6213 3196 5632, 6421 3253 5504, 6532 3413 5760, 6545 3700 6016, 6427 4130 6400, 6170 4678 6912, 5797 5314 7936, 5331 6012 9088, 4792 6748 9728, 4225 7506 10496, 3709 8257 11008, 3239 8965 11520, 2890 9600 11648, 2671 10148 11776, 2574 10600 11648, 2605 10958 11520, 2725 11259 11648, 2972 11481 11776, 3347 11603 11904, 3876 11632 12160, 4544 11569 12032, 5317 11410 12032, 6174 11202 11776, 7083 10983 11520, 7974 10779 10752, 8811 10628 10112, 9566 10531 8960, 10191 10497 7936, 10706 10542 7424, 11084 10644 7040, 11333 10804 6912, 11469 11040 6912, 11484 11367 6784, 11385 11817 6656, 11152 12374 6528, 10795 13023 6400, 10376 13722 5888, 9906 14458 5504, 9460 15181 5376, 9096 15845 5376, 8854 16410 3584, 8741 16914 1920, 8757 17335 1024, 8893 17699 256</inkml:trace></inkml:traceGroup></inkml:ink>";

	
	public static String makeInkmlForMS(int noteType, int pagenumber, ArrayList<NNStroke> strokes){
		float width = PageSizeProvider.getInstance().getWidth(noteType, pagenumber);
		float height = PageSizeProvider.getInstance().getHeight(noteType, pagenumber);
		
		float dx = PageSizeProvider.getInstance().getDx(noteType, pagenumber);
		float dy = PageSizeProvider.getInstance().getDy(noteType, pagenumber);
		
		short pressureFactor = (short) 256;
		
		// The extent passed on adds a margin on each side, so width 100 with dx 5 gives 110;
		// makeInkmlTraceGroup divides coordinates by the larger of the two extents.
		String inkml = XML
				+"\r\n"
				+INKML_START
				+"\r\n"
				+ makeInkmlDefinitions(width+dx*2, height+dy*2, pressureFactor, strokes)
				+ makeInkmlTraceGroup(width+dx*2, height+dy*2, strokes)
				+ INKML_END;
				
		return 	inkml;
	}
	
	private static String makeInkmlDefinitions(float width, float height, short pressureFactor, ArrayList<NNStroke> strokes)
	{
		StringBuilder strbuff = new StringBuilder();
		
		String tempcontext = 		
				INKML_DEFINITIONS_CONTEXT;
		
		tempcontext = String.format(tempcontext, 
				FACTOR_W_H, 
				FACTOR_W_H, 
				FACTOR_PRESS);
		
		tempcontext += "\r\n";
		
		strbuff.append(INKML_DEFINITIONS_START).append("\r\n");
		strbuff.append(tempcontext).append(makeInkmlDefinitionBrush(strokes));		
		strbuff.append(INKML_DEFINITIONS_END).append("\r\n");
		
		return strbuff.toString();
		
	}
	
	private static String makeInkmlDefinitionBrush(ArrayList<NNStroke> strokes){
		StringBuilder strbuff = new StringBuilder();
		ArrayList<String> brushIdArray = new ArrayList<String>(); 
		String tempbrush;
		String brushHexId;
		
		for (NNStroke stroke : strokes) {	
			// makeInkmlTraceGroup computes the key the same way, so every trace's brushRef finds a
			// brush defined here.
			brushHexId = makeBrushId(stroke.mColor, stroke.type, stroke.mThickness);
			// Maps the thickness levels 1, 2, 5, 9 and 18 to brush sizes in himetric; any other
			// thickness leaves the size at 0.
			int maxThickness = 0;
			if(stroke.mThickness == 1){
				maxThickness = 50;
			}
			else if(stroke.mThickness == 2){
				maxThickness = 75;
			}
			else if(stroke.mThickness == 5){
				maxThickness = 100;
			}
			else if(stroke.mThickness == 9){
				maxThickness = 150;
			}
			else if(stroke.mThickness == 18){
				maxThickness = 200;
			}
			
			// Strokes that share a key reuse the first brush written for it, so each key is
			// defined once; the list lookup is linear in the number of distinct keys.
			if(!brushIdArray.contains(brushHexId)){
				float transparency = 0;
				// Type 2 strokes get 0.9 transparency, matching the '10' alpha prefix that
				// makeBrushId gives them; every other type stays at 0.
				if(stroke.type == 2){
					transparency = 0.9f;
				}
				tempbrush = INKML_DEFINITIONS_BRUSH;
				// Locale.US makes %f use a dot as the decimal separator, so 0.9 is written as
				// 0.900000 whatever the device locale is.
				tempbrush = String.format(
						Locale.US,
						tempbrush, 				
						brushHexId,
						maxThickness,
						maxThickness,
						colorIntToHexString(stroke.mColor),
						transparency
						);
				strbuff.append(tempbrush).append("\r\n");
	
				brushIdArray.add(brushHexId);
			}
		}
		return strbuff.toString();
	}
	
	
	private static String makeInkmlTraceGroup(float width, float height, ArrayList<NNStroke> strokes)
	{
		int x, y, f;
		
		// Dividing both axes by the longer side keeps the aspect ratio: for a 110 by 150 extent,
		// div is 150, so x = 55 maps to 55*32767/150 = 12014 after truncation, and only the longer
		// axis can reach 32767.
		float div = Math.max(width, height);
		
		StringBuilder strbuff = new StringBuilder();
		
		strbuff.append(INKML_TRACEGROUP_START).append("\r\n");
		
		String brushHexId;
		for (NNStroke stroke : strokes) {
			brushHexId = makeBrushId(stroke.mColor, stroke.type, stroke.mThickness);
			
			// _id is written with %d, so it must be an integer type; prefixed with "st", it
			// becomes the trace's xml:id.
			String tempstr =  String.format(INKML_TRACE_CONTENT_START, stroke._id, brushHexId)+ "\r\n";
			strbuff.append(tempstr);
			
			for (int i = 0; i < stroke.dot_count; i++) {
				x = (int) (stroke.mX[i]*FACTOR_W_H / div);
				y = (int) (stroke.mY[i]*FACTOR_W_H / div);
				
				// Force is scaled from 0–255 to 0–32767 in integer arithmetic, multiplying before
				// dividing so precision is not lost: 128 gives 4194176/255 = 16447 after
				// truncation, and 255 gives exactly 32767.
				f = (stroke.mForce[i]*FACTOR_W_H)/255;
				
				// Points are separated by ", ", and the last point has no separator, so the trace
				// text ends with a number.
				if(i == stroke.dot_count-1){
					strbuff.append(x).append(" ").append(y).append(" ").append(f);
				}
				else{
					strbuff.append(x).append(" ").append(y).append(" ").append(f).append(", ");
				}
				
			}
			
			tempstr =  String.format(INKML_TRACE_CONTENT_END)+ "\r\n";
			// The newline goes before the closing tag, so the point list ends its own line.
			strbuff.append("\r\n"+tempstr);
		}
	    strbuff.append(INKML_TRACEGROUP_END).append("\r\n");
		
		
		return 	strbuff.toString();
		
	}
	
	/**
	 * Builds the brush key from a two-digit alpha prefix ('10' for type 2, 'ff' otherwise), the
	 * six-digit RGB hex and the thickness, e.g. color 0xFF0000FF with type 1 and thickness 5 gives
	 * ff0000ff_5.
	 */
	private static String makeBrushId(int color, int type, int thickness){
		String hexString = colorIntToHexString(color);
		
		if(type == 2){
			hexString = "10"+hexString;
		} 
		else{
			hexString = "ff"+hexString;
		}
		hexString = hexString+"_"+thickness;
		return hexString;
	}
	/**
	 * Integer.toHexString prints the unsigned value without leading zeros, so 0xFF0000FF yields
	 * 'ff0000ff' and is cut to its last six digits '0000ff', while 0x1F is left-padded to
	 * '00001f'.
	 */
	private static String colorIntToHexString(int color){
		
		String hexstr = Integer.toHexString(color);
		
		if(hexstr.length() > 6){
			hexstr = hexstr.substring(hexstr.length()-6);
		}
		
		int dis = 6-hexstr.length();
		for (int i = 0; i < dis; i++) {
			hexstr = "0"+hexstr;
		}
		return hexstr;
	}
	
	
	
}
