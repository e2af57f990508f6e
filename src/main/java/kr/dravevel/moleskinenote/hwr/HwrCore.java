/*
 * Runs handwriting recognition with a native engine library. Creating an instance allocates it:
 * allocate builds the engine, loads the language resource files from external storage, creates a
 * text recognizer and, unless text-only, an analyzer with text, shape recognition and beautifying
 * plus a stroke document. Callers add strokes, then call analyze or runTextRecognizer and read
 * getResult; both calls mark the core idle and, in lite mode, dispose every engine object, so
 * allocate must run again before the next use. isIdle blocks a second allocation while the core is
 * in use, and isInit controls whether allocate rebuilds the engine.
 */
package kr.dravevel.moleskinenote.hwr;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evtatec.analyzer.Analyzer;
import com.evtatec.analyzer.AnalyzerDocument;
import com.evtatec.analyzer.AnalyzerKnowledge;
import com.evtatec.analyzer.AnalyzerProcessingLevel;
import com.evtatec.analyzer.AnalyzerStrokeType;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.FloatStructuredInput;
import com.evtatec.engine.IProgress;
import com.evtatec.engine.InputUnit;
import com.evtatec.engine.MemoryStatistics;
import com.evtatec.shape.ShapeBeautifier;
import com.evtatec.shape.ShapeKnowledge;
import com.evtatec.shape.ShapeRecognizer;
import com.evtatec.text.RecognitionResult;
import com.evtatec.text.Resource;
import com.evtatec.text.StructuredInputRecognizer;

import java.io.File;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.hwr.cert.VoCertificate;
import kr.dravevel.moleskinenote.hwr.exception.CoreAllocationException;
import kr.dravevel.moleskinenote.hwr.exception.NoSuchResourceFileException;
import kr.dravevel.sdk.ink.structure.Stroke;
import kr.dravevel.sdk.util.NLog;

/**
 * 필기 인식 core. singleton으로 존재한다고 보장할 수 없다.
 * <p>
 * myscript사 native library를 사용하며, native엔진 allocate과 free가 가능하다.
 * <p>
 * 인식 실행 후에는 엔진이 정리(recycle)되므로 다시 사용하려면 allocate해야 한다.
 */
public class HwrCore {

	/**
	 * Names match the resource subdirectories, because getResourcePath appends the enum name to
	 * the resource root.
	 */
	public static enum ResourceType {
		zh_CN, zh_TW, nl_NL, en_US, fr_FR, de_DE, it_IT, ja_JP, ko_KR, pt_PT, ru_RU, es_ES, sv_SE, th_TH, tr_TR;
		/**
		 * Returns the declaration index, or 0 when the type is not found, so null and ko_KR alike
		 * would need care.
		 */
		public static int typeToPosition(ResourceType type) {
			int returnNumber = 0;
			ResourceType[] types = ResourceType.values();
			for (int i = 0; i < types.length; i++) {
				if (types[i] == type) {
					returnNumber = i;
					break;
				}
			}
			return returnNumber;
		}

		/**
		 * Exact, case-sensitive name match; returns null for null or an unknown code.
		 */
		public static ResourceType toType(String typestring) {
			if (typestring != null) {
				ResourceType[] types = ResourceType.values();
				for (ResourceType type : types) {
					if (type.name().equals(typestring)) {
						return type;
					}
				}
				return null;
			}
			return null;
		}
	}

	/************ constants ******************/
	public static final String TAG = "hwr";

	/**
	 * Resource layout: <external storage>/examplecorp/VO/resources_7_3_5/<language>, with analyzer
	 * knowledge under the analyzer subdirectory.
	 */
	public static final String RESOURCE_DIR = "resources_7_3_5";
	public static final String ANALYZER_RESOURCE_DIR = "analyzer";
	public static final String ANALYZER_RESOURCE_FILE = "ank-standard.res";
	public static final String SHAPE_RESOURCE_DIR = "shape";
	public static final String SHAPE_RESOURCE_FILE = "shk-analyzer.res";
	public static final String ENG_RES_CUR_FILE = "en_US-ak-cur.lite.res";
	public static final String ENG_RES_IK_TEXT_FILE = "en_US-lk-text.lite.res";

	public static float DEF_RES_FACT = 10.714286F;

	/************ variables ******************/

	// instance counter used to assign ids
	private static int cid = 0;

	private Engine engine;
	private Analyzer analyzer;
	/**
	 * Text-only recognizer used by runTextRecognizer and runPaperCommandRecognizer; separate from
	 * the text recognizer attached to the analyzer.
	 */
	private StructuredInputRecognizer mTextRecognizer;
	/**
	 * Holds strokes between addStrokeToDocument and a run; null in text-only mode.
	 */
	private AnalyzerDocument document;

	/**
	 * Set only when a run succeeds, so after a failed run getResult still returns the previous
	 * result.
	 */
	private HwrResult result;

	/**
	 * Language resources loaded from disk; emptied once attached in lite mode and on failure.
	 */
	private ArrayList<Resource> resources = new ArrayList<Resource>();

	private ResourceType resType = ResourceType.ko_KR;

	/**
	 * False from allocate until a run finishes; allocate throws CoreAllocationException while it
	 * is false.
	 */
	private boolean isIdle = true;
	/**
	 * True once initEngine has built the engine objects; while true, allocate reuses them.
	 */
	private boolean isInit = false;
	private int id = -1;
	/**
	 * Counts allocate calls, including ones whose initialization failed.
	 */
	private int useCount = 0;
	private boolean isOnlyText = false;

	public HwrCore(Context context, ResourceType myType, boolean isOnlyText) throws Exception {
		// Ids start at 1 and come from a static counter shared by all instances.
		this.id = ++cid;
		this.resType = myType;
		this.isOnlyText = isOnlyText;
		allocate(context, isOnlyText);
	}

	public static String getRootPath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Example: ko_KR resolves to .../examplecorp/VO/resources_7_3_5/ko_KR, its zip to ko_KR.zip,
	 * and the download temp file to ko_KR.zip.temp.
	 */
	public static String getResourceRootPath(Context context) {
		return getRootPath(context) + File.separator + "examplecorp"
				+ File.separator + "VO" + File.separator
				+ RESOURCE_DIR;
	}

	public static String getResourcePath(Context context, ResourceType resType) {
		return getResourceRootPath(context) + File.separator + resType.toString();
	}

	public static String getResourceZipPath(Context context, ResourceType resType) {
		return getResourcePath(context, resType) + ".zip";
	}

	public static String getResourceDownloadTempPath(Context context, ResourceType resType) {
		return getResourceZipPath(context, resType) + ".temp";
	}

	public static String getAnalyzerResourcePath(Context context) {
		return getResourceRootPath(context) + File.separator + ANALYZER_RESOURCE_DIR;
	}

	public HwrCore(Context context, ResourceType myType) throws Exception {
		this(context, myType, false);
	}

	public void allocate(Context context) throws Exception {
		allocate(context, false);
	}

	/**
	 * Marks the core busy before initializing; on failure it reverts to idle and rethrows, so the
	 * caller may try again.
	 */
	public void allocate(Context context, boolean isOnlyText) throws Exception {
		if (!isIdle) {
			throw new CoreAllocationException();
		}
		isIdle = false;
		++useCount;
		try {
			initEngine(context, isOnlyText);
		} catch (Exception e) {
			isIdle = true;
			throw e;
		}
		getCoreInfo();
	}

	@Override
	public String toString() {
		return new String("HwrCore id[" + id + "], use(" + useCount + "), resource(" + resType.name() + ")");
	}

	/**
	 * Logs Java heap figures, engine count and limit, and native allocation counts for this
	 * allocation.
	 */
	private void getCoreInfo() {
		MemoryStatistics stat = engine.getMemoryStatistics();
		Log.i(TAG, "[HwrCore] allocate[" + id + "], use(" + useCount
				+ "), Heap(" + Runtime.getRuntime().freeMemory() + "/"
				+ Runtime.getRuntime().totalMemory() + "/"
				+ Runtime.getRuntime().maxMemory() + ")"
				+ ", EngineCount(" + Engine.getCount() + "/" + Engine.getLimit()
				+ "), MemAlloc(" + stat.getCurrentAllocationCount() + "/"
				+ stat.getTotalAllocationCount() + ")");
	}

	public static final boolean USE_LITE_MODE = true;

	/**
	 * Skips all work when isInit is true. Each helper object is disposed right after it is
	 * attached, so only the engine, analyzer, text recognizer and document stay held here, and
	 * recycle releases exactly those.
	 */
	private void initEngine(Context context, boolean isOnlyText) throws Exception {
		if (!isInit) {
			engine = Engine.create(VoCertificate.getBytes());
			AnalyzerKnowledge ank = null;
			ShapeKnowledge shk = null;
			try {

			// load resource from directory
			String resDir = getResourcePath(context, resType);
			// Throws if the language directory is missing or has no usable .res file, which lands
			// in the cleanup below.
			loadResourceFromDirectory(resDir);
			// make default text engine
			mTextRecognizer = StructuredInputRecognizer.create(engine);
			for (Resource r : resources) {
				mTextRecognizer.attach(r);
			}

			// Analyzer and document exist only in full mode, so runTextRecognizer and analyze need
			// isOnlyText to be false.
			if (!isOnlyText) {
				// knowledge for the analyzer
				ank = (AnalyzerKnowledge) EngineObject.load(
						engine,
						getResourceRootPath(context) + "/analyzer/" + ANALYZER_RESOURCE_FILE);

				// knowledge for shape recognizer & beautifier
				shk = (ShapeKnowledge) EngineObject.load(
						engine,
						getResourceRootPath(context) + "/analyzer/" + SHAPE_RESOURCE_FILE);

				// make analyze engine
				analyzer = Analyzer.create(engine);
				analyzer.attach(ank);
				ank.dispose();

				// A second recognizer with the same resources, owned by the analyzer, separate
				// from mTextRecognizer.
				StructuredInputRecognizer textRecognizer = StructuredInputRecognizer.create(engine);

				for (Resource r : resources) {
					textRecognizer.attach(r);
				}

				analyzer.attach(textRecognizer);
				textRecognizer.dispose();

				// shape recognizer & beautifier
				ShapeRecognizer shapeRecognizer = ShapeRecognizer.create(engine);
				ShapeBeautifier shapeBeautifier = ShapeBeautifier.create(engine);
				shapeRecognizer.attach(shk);
				shapeBeautifier.attach(shk);
				shk.dispose();

				analyzer.attach(shapeRecognizer);
				analyzer.attach(shapeBeautifier);
				shapeRecognizer.dispose();
				shapeBeautifier.dispose();

				document = AnalyzerDocument.create(engine);
			}

			// if lite-mode, close resource
			if (USE_LITE_MODE) {
				// After this the resources are gone from memory, so a rebuild has to reload them
				// from disk.
				for (Resource r : resources) {
					r.dispose();
				}
				resources.clear();
			}
			isInit = true;
			} catch (Exception e) {
				// Releases whatever was loaded before the failure, then recycle disposes the
				// engine objects; isInit stays false.
				if (ank != null && !ank.isDisposed()) {
					ank.dispose();
				}
				if (shk != null && !shk.isDisposed()) {
					shk.dispose();
				}
				for (Resource r : resources) {
					if (!r.isDisposed()) {
						r.dispose();
					}
				}
				resources.clear();
				recycle();
				throw e;
			}
		}
	}

    /**
     * Resource file suffixes that are never loaded even when they end in .res.
     */
    public String[] INVALID_ENDWITH = {"vertical.res", "iso.lite.res", "standard_lexicon.res"};

    private boolean checkValidResource(String filename) {
        for (String excludeItem : INVALID_ENDWITH) {
            if (filename.endsWith(excludeItem)) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Loads only regular files ending in .res that checkValidResource accepts; subdirectories and
	 * other files are skipped.
	 */
	private void loadResourceFromDirectory(String fileDirectoryPath) throws Exception {
		File f = new File(fileDirectoryPath);

		if (!f.exists() || !f.isDirectory()) {
			throw new NoSuchResourceFileException();
		}
		File[] fileNames = f.listFiles();
		for (int i = 0; i < fileNames.length; i++) {
            File file = fileNames[i];
            if (!file.isFile() || !file.getName().endsWith(".res") || !checkValidResource(file.getName())) {
                continue;
            }
			resources.add((Resource) EngineObject.load(engine, file.getAbsolutePath()));
		}

		// Zero usable files counts as a missing resource, so initEngine never goes on without a
		// language.
		if (resources.size() <= 0) {
			throw new NoSuchResourceFileException();
		}
	}

	public void addStrokeToDocument(float[] xArray, float[] yArray) {
		document.addStroke(xArray, yArray);
	}

	/**
	 * With a null progress callback the analyzer runs without progress reporting; otherwise the
	 * callback receives progress.
	 */
	public void analyze(IProgress iprg) throws Exception {
		try {
			if (iprg == null) {
				analyzer.process(document);
			} else {
				analyzer.process(document, iprg);
			}
			result = new HwrResult(document);
		} finally {
			// Runs even when processing throws: the core becomes idle, the strokes are dropped
			// and, in lite mode, the engine is torn down.
			isIdle = true;
			document.clear();
			if (USE_LITE_MODE) {
				isInit = false;
				recycle();
			}
		}
	}

	/**
	 * Runs the analyzer only to classify strokes, then recognizes the text strokes alone with
	 * mTextRecognizer.
	 */
	public void runTextRecognizer() throws Exception {
		if (isOnlyText) {
			throw new Exception("HwrCore is OnlyText Mode!!");
		}

		FloatStructuredInput input = FloatStructuredInput.create(engine);
		try {
			long startTime = System.currentTimeMillis();
			// TEXTLINE level classifies strokes for the filter below.
			analyzer.setProcessingLevel(AnalyzerProcessingLevel.TEXTLINE);
			analyzer.process(document);

			mTextRecognizer.setSource(input);
			int strokeCount = document.getStrokeCount();
			int textStrokeCount = 0;
			input.startInputUnit(InputUnit.MULTI_LINE_TEXT);
			for (int index = 0; index < strokeCount; index++) {
				AnalyzerStrokeType strokeType = document.getStrokeTypeAt(index);
				// Only strokes classified as TEXT are fed to the recognizer; drawings and other
				// strokes are logged and left out.
				if (strokeType == AnalyzerStrokeType.TEXT) {
					NLog.d("AnalyzerStrokeType.TEXT getPointCount=" + document.getStrokeAt(index).getPointCount());
					input.addStroke(document.getStrokeAt(index));
					textStrokeCount++;
				} else {
					NLog.d("AnalyzerStrokeType Not TEXT!!!!! getPointCount=" + document.getStrokeAt(index).getPointCount());
				}
			}
			input.endInputUnit(InputUnit.MULTI_LINE_TEXT);

			// Keeps up to five candidates per word but a single candidate for the whole text.
			mTextRecognizer.setWordCandidateListSize(5);
			mTextRecognizer.setTextCandidateListSize(1);
			mTextRecognizer.run();

			long endTime = System.currentTimeMillis();
			NLog.d("runTextRecognizer Time ms:" + (endTime - startTime));
			// HwrResult is built before the native result is disposed on the next line.
			RecognitionResult recognitionResult = mTextRecognizer.getResult(true);
			result = new HwrResult(recognitionResult);
			recognitionResult.dispose();

		} finally {
			isIdle = true;
			input.dispose();
			document.clear();
			if (USE_LITE_MODE) {
				isInit = false;
				recycle();
			}
		}
	}

	/**
	 * Takes strokes directly instead of from the document and never uses the analyzer, so it also
	 * works in text-only mode.
	 */
	public void runPaperCommandRecognizer(ArrayList<Stroke> strokeList) throws Exception {
		FloatStructuredInput input = FloatStructuredInput.create(engine);
		try {
			long startTime = System.currentTimeMillis();

			mTextRecognizer.setSource(input);

			input.startInputUnit(InputUnit.MULTI_LINE_TEXT);
			for (Stroke stroke : strokeList) {
				input.addStroke(stroke.getXArray(), stroke.getYArray());
			}
			input.endInputUnit(InputUnit.MULTI_LINE_TEXT);

			mTextRecognizer.setWordCandidateListSize(5);
			mTextRecognizer.setTextCandidateListSize(1);
			mTextRecognizer.run();

			long endTime = System.currentTimeMillis();
			NLog.d("runTextRecognizer Time ms:" + (endTime - startTime));
			RecognitionResult recognitionResult = mTextRecognizer.getResult(true);
			result = new HwrResult(recognitionResult);
			recognitionResult.dispose();

		} finally {
			// Unlike the other runs, this neither clears the document nor recycles, so isInit
			// stays true and the next allocate reuses the built engine.
			isIdle = true;
			input.dispose();
		}
	}


	/************** getter/setter **************/
	public boolean isOnlyText() {
		return isOnlyText;
	}

	public int getId() {
		return id;
	}

	public int getUseCount() {
		return useCount;
	}

	public ResourceType getResourceType() {
		return resType;
	}

	public boolean isIdle() {
		return isIdle;
	}

	public HwrResult getResult() {
		return result;
	}

	/**
	 * Disposes only objects that exist and are not yet disposed, engine last, so repeated calls
	 * are harmless; it leaves isInit and isIdle to the caller.
	 */
	public void recycle() {
		if (document != null && !document.isDisposed()) {
			document.clear();
			document.dispose();
		}
		if (analyzer != null && !analyzer.isDisposed()) {
			analyzer.dispose();
		}
		if (mTextRecognizer != null && !mTextRecognizer.isDisposed()) {
			mTextRecognizer.dispose();
		}
		if (engine != null && !engine.isDisposed()) {
			engine.dispose();
		}
	}
}
