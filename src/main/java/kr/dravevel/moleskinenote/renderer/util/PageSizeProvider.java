/*
 * Lazily created singleton that loads .nproj page metadata into the shared metadata controller and
 * answers page size, margin and note attribute queries by delegating to it. load must run first
 * for answers to reflect bundled and stored files; parseBySAX adds one more stream later. Sizes
 * come wrapped in PageSize, which replaces a non-positive width or height with the defaults.
 */
package kr.dravevel.moleskinenote.renderer.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import kr.dravevel.sdk.metadata.IMetadataCtrl;
import kr.dravevel.sdk.metadata.MetadataCtrl;
import kr.dravevel.sdk.metadata.structure.Symbol;
import kr.dravevel.sdk.util.NLog;

public class PageSizeProvider {

	// inner class
	public static class PageSize {
		public float width, height, dx, dy;

		/**
		 * Width or height of zero or less becomes DEF_WIDTH or DEF_HEIGHT, e.g. (0, 150, 3, 4)
		 * gives 89 × 150; offsets are kept as given.
		 */
		public PageSize(float width, float height, float dx, float dy) {
			this.width = width <= 0 ? DEF_WIDTH : width;
			this.height = height <= 0 ? DEF_HEIGHT : height;
			this.dx = dx;
			this.dy = dy;
		}

		@Override
		public String toString() {
			return "PageSize => width : " + width + ", height : " + height + ", margin_left : " + dx + ", margin_top : " + dy;
		}
	}
	/*
	// constants
	*/

	// default page size
	public static final int DEF_WIDTH = 89;
	public static final int DEF_HEIGHT = 126;

	public static final String NPROJ_PATH = "nproj";
	public static final String NPROJ_EXT = ".nproj";

	public static final String PARAMS_CROP_AREA = "crop_area";
	public static final String PARAMS_CROP_AREA_COMMON = "crop_area_common";

	public static float EXTRA_MARGIN = 0;
	/*
	// fields
	*/

	// create once
	private static PageSizeProvider myInstance = null;

	// metadata
	private IMetadataCtrl ictrl = null;

	// loading state
	public boolean isInit = false;

	// pageSize store
	private HashMap<String, PageSize> pageInfos = new HashMap<>();

	/*
	// constructors
	*/
	private PageSizeProvider() {
		ictrl = MetadataCtrl.getInstance();
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized PageSizeProvider getInstance() {

		if (myInstance == null)
			myInstance = new PageSizeProvider();
		return myInstance;
	}

	/*
	// methods
	*/
	public boolean isInit() {
		return isInit;
	}

	/**
	 * Parses each .nproj file in the assets nproj folder, then each one in the app's files
	 * directory, closing every stream even when parsing throws. isInit becomes true only if all
	 * succeed; the first exception logs and stops, leaving files parsed so far in the controller.
	 */
	public void load(Context context) {
		try {
			// from assets
			AssetManager am = context.getAssets();
			String[] files = am.list(NPROJ_PATH);
			for (String file : files) {
				if (file.endsWith(NPROJ_EXT)) {
					InputStream is = am.open(NPROJ_PATH + "/" + file);
					try {
						ictrl.parseBySAX(is);
					} finally {
						is.close();
					}
				}
			}

			// from fileDir
			File[] internalFiles = context.getFilesDir().listFiles();
			for (File file : internalFiles) {
				if (file.getName().endsWith(NPROJ_EXT)) {
					FileInputStream fis = new FileInputStream(file);
					try {
						ictrl.parseBySAX(fis);
					} finally {
						fis.close();
					}
				}
			}

			isInit = true;
		} catch (Exception ex) {
			NLog.e("[PageSizeProvider] can not load nproj file from assets.", ex);
			return;
		}
	}

	/**
	 * Exceptions are logged and swallowed; the stream is not closed here and isInit is left
	 * unchanged.
	 */
	public void parseBySAX(InputStream is) {
		try {
			ictrl.parseBySAX(is);
		} catch (Exception e) {
			NLog.e("[PageSizeProvider] can not load nproj file from assets.", e);
		}
	}

	/**
	 * Key of the form noteType_pageNumber, e.g. 3 and 12 give "3_12"; the common key uses page -1,
	 * giving "3_-1".
	 */
	private String getQueryString(int noteType, int pageNumber) {
		return noteType + "_" + pageNumber;
	}

	private String getQueryStringForCommon(int noteType) {
		return noteType + "_-1";
	}

	/**
	 * Builds a fresh PageSize from the controller on every call, so each getter below queries it
	 * again.
	 */
	public PageSize get(int noteType, int pageNumber) {
		PageSize pinfo = new PageSize(ictrl.getPageWidth(noteType, pageNumber), ictrl.getPageHeight(noteType, pageNumber),
				ictrl.getPageMarginLeft(noteType, pageNumber), ictrl.getPageMarginTop(noteType, pageNumber));
		return pinfo;
	}

	/**
	 * Returns the first applicable symbol whose param equals the given one as a PageSize, or null
	 * when the controller returns no symbols or none match.
	 */
	private PageSize getFromMetadata(int noteType, int pageNumber, String param) {
		PageSize result = null;
		Symbol[] syms = ictrl.findApplicableSymbols(noteType, pageNumber);
		if (syms != null) {
			for (Symbol s : syms) {
				if (s.param.equals(param)) {
					result = new PageSize(s.getWidth(), s.getHeight(), s.left, s.top);
					break;
				}
			}
		} else {
			return null;
		}

		return result;
	}

	public float getWidth(int noteType, int pageNumber) {
		PageSize result = get(noteType, pageNumber);
		return result != null ? result.width : DEF_WIDTH;
	}

	public float getHeight(int noteType, int pageNumber) {
		PageSize result = get(noteType, pageNumber);
		return result != null ? result.height : DEF_HEIGHT;
	}

	public float getDx(int noteType, int pageNumber) {
		PageSize result = get(noteType, pageNumber);
		return result != null ? result.dx : 0;
	}

	public float getDy(int noteType, int pageNumber) {
		PageSize result = get(noteType, pageNumber);
		return result != null ? result.dy : 0;
	}

	public String getNoteTitle(int noteType) {
		return ictrl.getTitle(noteType);
	}

	public int getKind(int noteType) {
		return ictrl.getKind(noteType);
	}

	// note kind 1: Franklin
	public ArrayList<Integer> getFranklinNoteList() {
		return ictrl.getNoteTypeList(1);
	}

	public String getExtraInfo(int noteType) {
		return ictrl.getExtraInfo(noteType);
	}

	public int getOwnerCode(int noteType) {
		return ictrl.getOwnerCode(noteType);
	}

	public int getSectionCode(int noteType) {
		return ictrl.getSectionCode(noteType);
	}

	public int getStartPage(int noteType) {
		return ictrl.getStartPage(noteType);
	}

	public int getTotalPages(int noteType) {
		return ictrl.getTotalPages(noteType);
	}

}
