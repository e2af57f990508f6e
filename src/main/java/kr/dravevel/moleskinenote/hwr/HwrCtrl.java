/*
 * Runs handwriting recognition on pen strokes through one shared instance that hands out
 * recognizer cores from a bounded pool. The sync and async analysis paths both call obtain to get
 * an idle core for the resource type. They then push the strokes into it scaled by 20, run the
 * text recognizer and read back its result. Paper-command recognition runs on an AsyncTask that
 * recognizes the strokes, searches each recognized word's candidates for the command symbols and
 * pairs each symbol with the word written after it. The pool list and POOL_LIMIT are shared state,
 * changed only inside the synchronized obtain and the one-time initPool.
 */
package kr.dravevel.moleskinenote.hwr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evtatec.engine.CanceledException;
import com.evtatec.engine.Engine;

import java.io.File;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.hwr.HwrCore.ResourceType;
import kr.dravevel.moleskinenote.hwr.HwrResult.RecognizeTextResult;
import kr.dravevel.moleskinenote.hwr.HwrResult.RecognizeWordResult;
import kr.dravevel.moleskinenote.hwr.exception.CoreLimitExceededException;
import kr.dravevel.moleskinenote.hwr.exception.NoSuchResourceTypeException;
import kr.dravevel.moleskinenote.hwr.papercommand.PaperCommandRecognizeResponseHandler;
import kr.dravevel.moleskinenote.hwr.papercommand.PaperCommandResult;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.ink.structure.Stroke;
import kr.dravevel.sdk.util.NLog;

public class HwrCtrl implements IHwrCtrl{
	
	public static final String TAG =  "hwr";
	
	/**
	 * Space and newline are in this list only so they can end a command's word; searchCommandWord
	 * never records them as commands. The order here is the order in which commands are tried at
	 * each position.
	 */
	public static final String[] PAPER_COMMAND = {"#", "@", " ", "\n"};
	public static final String PAPER_COMMAND_STR = "#@";  
	public static final int RECOGNIZE_SEARCH_DEEP_LEVEL_TEXT = 0; //RecognizeText 에서 검색
	public static final int RECOGNIZE_SEARCH_DEEP_LEVEL_WORD = 1; //RecognizeWord 에서 검색
	public static final int RECOGNIZE_SEARCH_DEEP_LEVEL_CHAR = 2; //RecognizeChar 에서 검색
	
	public static final int RECOGNIZE_SEARCH_DEEP_LEVEL = RECOGNIZE_SEARCH_DEEP_LEVEL_WORD; //RecognizeWord 에서 검색
	/**
	 * A candidate whose resemble or normal score is below this is not searched, and neither is any
	 * candidate after it in the same word.
	 */
	private static final float PAPER_COMMAND_SCORE_LIMIT= 0.5f;
	
	/**
	 * initPool lowers this once to the engine's own limit, so an engine limit of 2 caps the pool
	 * at 2 cores.
	 */
	public static int POOL_LIMIT = 3;
	private AsyncAnalyzeTask analyzeTask = null;
	
	private ArrayList<HwrCore> pool = null;
		
	private static HwrCtrl myInstance = null;
	private AsyncPaperCommandRecognizeTask recognizePaperCommandTask = null;
	

	/**
	 * Created lazily and synchronized so that concurrent first callers share one instance and one
	 * pool.
	 */
	public static synchronized HwrCtrl getInstance(){
		if(myInstance == null)
			myInstance = new HwrCtrl();
		return myInstance;
	}
	private HwrCtrl(){
		initPool();
	}
	private void initPool(){
		if(pool == null){
			POOL_LIMIT = Math.min(Engine.getLimit(), POOL_LIMIT);
			pool = new ArrayList<HwrCore>();
		}
	}
	private synchronized HwrCore obtain(Context context, ResourceType type) throws Exception{
		return obtain(context, type, false);
	}
	/**
	 * Reuses the first idle core of the requested type, else adds a new core. During the scan,
	 * result keeps the last idle core of any type. When the pool is full, that core is recycled
	 * and removed to make room, and if no core is idle CoreLimitExceededException is thrown.
	 * Example: limit 3 with cores [A busy, B idle with another type, C busy] and a new type
	 * requested, so B is recycled and removed and a new core is added. Only the non-text-only
	 * branch calls allocate on a reused core.
	 */
	private synchronized HwrCore obtain(Context context, ResourceType type, boolean isOnlyText) throws Exception{
		HwrCore result = null;
		for(HwrCore newCore : pool){
			if(newCore.isIdle()){
				result = newCore;
			}
			if(isOnlyText){
				if(newCore.isIdle() && newCore.getResourceType().equals(type) && newCore.isOnlyText()){
					return newCore;
				}	
			}else{
				if(newCore.isIdle() && newCore.getResourceType().equals(type)){
					newCore.allocate(context);
					return newCore;
				}				
			}
		}
		if(result == null && pool.size() >= POOL_LIMIT)
			throw new CoreLimitExceededException();
		if(pool.size() >= POOL_LIMIT){
			result.recycle();
			pool.remove(result);
		}
		result =  new HwrCore(context, type, isOnlyText);
		pool.add(result);
		return result;
	}
	
	/**
	 * True only when the path is a directory with at least two entries, so a directory holding one
	 * file counts as missing.
	 */
	public boolean isExistsResource(Context context, ResourceType type){
		String dirpath = HwrCore.getResourcePath(context, type);
		File dir = new File(dirpath);
		return dir.isDirectory() && dir.list() != null && dir.list().length > 1;
	}
	@Override
	public HwrResult analyzeSync(Context context, String typestring, ArrayList<NNStroke> strokes) throws Exception{
		ResourceType type = ResourceType.toType(typestring);
		if(type == null) throw new NoSuchResourceTypeException();
		
		return analyzeSync(context, type, strokes);
	}
	@Override
	public void analyzeAsync(Context context, String typestring, ArrayList<NNStroke> strokes, AnalyzeResponseHandler handler){
		ResourceType type = ResourceType.toType(typestring);
		if(type == null){
			handler.onFailure(new NoSuchResourceTypeException());
		}else{
			analyzeAsync(context, type, strokes, handler);
		}
	}
	/**
	 * On API 11 and later the task goes to the thread-pool executor, so several analyses can run
	 * at once, each drawing its own core through the synchronized obtain.
	 */
	@Override
	public void analyzeAsync(Context context, ResourceType type, ArrayList<NNStroke> strokes, AnalyzeResponseHandler handler){	
		analyzeTask = new AsyncAnalyzeTask(context, type, handler, strokes);
		if(Build.VERSION.SDK_INT >= 11){
			analyzeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			analyzeTask.execute();
		}
	}
	/**
	 * Runs on the calling thread; the log line reads the first stroke's notebook and page, so the
	 * list must not be empty.
	 */
	@Override
	public HwrResult analyzeSync(Context context, ResourceType type, ArrayList<NNStroke> strokes) throws Exception{

		HwrCore myCore = obtain(context, type);
		addNNStrokesToDocument(myCore, strokes);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		Log.i(TAG, "[HwrCtrl] analyzeSync("+myCore.getId()+") - " + Thread.currentThread().getName() + 		
				"width="+PageSizeProvider.getInstance().getWidth(strokes.get(0).notebook_type, strokes.get(0).page_number) +
				"density="+metrics.xdpi
		);
				
		myCore.runTextRecognizer();		

		HwrResult myResult = myCore.getResult();
		NLog.d("DeveloperModeAction.DEBUG_SENTENCE_SPLITER_OFF myResult=" + myCore.getResult().getResultPlainText());
		
		return myResult;
	}
	/**
	 * Copies each stroke's first dot_count points into new arrays scaled by 20 and adds them to
	 * the core as one stroke. A stroke with no dots is skipped.
	 */
	private void addNNStrokesToDocument(HwrCore myCore, ArrayList<NNStroke> strokes) {
		for (NNStroke stroke : strokes) {
			int count = stroke.dot_count;
			if(count > 0){
				float[] x = new float[count];
				float[] y = new float[count];
				for(int i=0; i<count; i++){
					float sdkX = stroke.mX[i];
					float sdkY = stroke.mY[i];						

					x[i] = sdkX * 20f;
					y[i] = sdkY * 20f;
				}
				myCore.addStrokeToDocument(x, y);			
			} 
		}
	}
	/**
	 * Takes the resource type from the handwriting language in preferences instead of from the
	 * caller, then follows the same steps as the NNStroke path without logging.
	 */
	@Override
	public HwrResult analyzeSync(Context context, ArrayList<Stroke> strokes)
			throws Exception {
		String hwrLang = PrefHelper.getInstance(context).getHwrUsingLang();
		ResourceType resourceType = ResourceType.toType(hwrLang);
		
		HwrCore myCore = obtain(context, resourceType);
		addStrokesToDocument(myCore, strokes);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		myCore.runTextRecognizer();
		
		return myCore.getResult();
	}
	/**
	 * Writes the scaled values back into the arrays returned by getXArray and getYArray rather
	 * than into new arrays, then adds them as one stroke. Empty strokes are skipped.
	 */
	private void addStrokesToDocument(HwrCore myCore, ArrayList<Stroke> strokes) {
		for (Stroke stroke: strokes) {
			int count = stroke.size();
			if(count > 0){
				float[] x = stroke.getXArray();
				float[] y = stroke.getYArray();				
				
				for(int i=0; i<count; i++){
					float sdkX = x[i];
					float sdkY = y[i];						

					x[i] = sdkX * 20f;
					y[i] = sdkY * 20f;
				}
				myCore.addStrokeToDocument(x, y);			
			} 
		}
	}
	/**
	 * Plain execute, which on API 11 and later runs tasks one at a time on AsyncTask's serial
	 * executor.
	 */
	@Override
	public void recognizePaperCommand(Context context, ArrayList<Stroke> strokes, PaperCommandRecognizeResponseHandler handler){
		recognizePaperCommandTask = new AsyncPaperCommandRecognizeTask(context, handler, strokes);
		recognizePaperCommandTask.execute();
	}
	
	/**
	 * Runs one NNStroke analysis off the main thread and reports to the handler: onStart first,
	 * then onSuccess, onCancel or onFailure, then onFinish.
	 */
	public class AsyncAnalyzeTask extends AsyncTask<Void, Integer, Boolean> {

		private HwrResult myResult = null;
		private ResourceType rType;
		private ArrayList<NNStroke> strokes; 
		private AnalyzeResponseHandler myHandler; 
		private Context context;
		private Exception myException;
		public AsyncAnalyzeTask(Context c, ResourceType type, AnalyzeResponseHandler handler, ArrayList<NNStroke> _strokes){
			rType = type;
			strokes = _strokes;			
			myHandler = handler;
			context = c; 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(myHandler != null) myHandler.onStart();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try{		
				HwrCore myCore = obtain(context, rType);
				addNNStrokesToDocument(myCore, strokes);
								
				Log.i(TAG, "[HwrCtrl] analyzeAsync("+myCore.getId()+") - " + Thread.currentThread().getName());
				myCore.runTextRecognizer();
				myResult = myCore.getResult();
				NLog.d("DeveloperModeAction.DEBUG_SENTENCE_SPLITER_OFF myResult=" + myCore.getResult().getResultPlainText());
				
				return true;				
			}catch(Exception ex){
				Log.e(TAG, "[HwrCtrl] recognize error occured", ex);
				myException = ex;
				return false;
			}	
		}
			
		@Override
		protected void onProgressUpdate(Integer... values) {			
		}
	
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(myHandler != null){
				myHandler.onCancel();
				myHandler.onFinish();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(!isCancelled() && myHandler != null){
				if(result){
					myHandler.onSuccess(myResult);					
				}else{
					// A CanceledException from the engine during recognition is reported as a
					// cancel, not as a failure.
					if(myException instanceof CanceledException){
						myHandler.onCancel();
					}else{
						myHandler.onFailure(myException);	
					}
				}
				myHandler.onFinish();
			}
		}
	}
	/**
	 * Recognizes paper commands using the language set in preferences. The handler receives the
	 * list of commands found, or onFailure when recognition throws.
	 */
	public class AsyncPaperCommandRecognizeTask extends AsyncTask<Void, Integer, ArrayList<PaperCommandResult>> {
		private HwrResult myResult = null;
		private ResourceType rType;
		private ArrayList<Stroke> strokes; 
		private PaperCommandRecognizeResponseHandler myHandler; 
		private Context context;
		public AsyncPaperCommandRecognizeTask(Context c, PaperCommandRecognizeResponseHandler handler, ArrayList<Stroke> _strokes){
			NLog.d("AsyncPaperCommandRecognizeTask" );
		
			String strLanguage = PrefHelper.getInstance(c).getHwrUsingLang();
			ResourceType type = ResourceType.toType(strLanguage);
			
			rType = type;
			strokes = _strokes;			
			myHandler = handler;
			context = c; 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
			@Override
		protected ArrayList<PaperCommandResult> doInBackground(Void... params) {
			String[] command = PAPER_COMMAND;
			try{
				NLog.d("AsyncPaperCommandRecognizeTask doInBackground");
				HwrCore myCore = obtain(context, rType);				
				myCore.runPaperCommandRecognizer(strokes);
				
				myResult = myCore.getResult();
				
				NLog.d("DeveloperModeAction.DEBUG_SENTENCE_SPLITER_OFF myResult=" + myCore.getResult().getResultPlainText());
				
				ArrayList<PaperCommandResult> paperCommandResultList = new ArrayList<PaperCommandResult>();
				RecognizeTextResult recognizeTextResult = myResult.getRecognizeTextResult();
				
				// Keeps, in PAPER_COMMAND order, only the commands that occur somewhere in the
				// whole recognized text. If none occur, the empty list is returned.
				ArrayList<String> searchCommandWord = new ArrayList<String>();
				String basicSearchStr = recognizeTextResult.allWordToText;
				int commandLength = command.length;
				for (int i=0;i < commandLength; i++) {
					String com_str = command[i];
					if (basicSearchStr.contains(com_str)) {
						searchCommandWord.add(com_str);
					}
				}
				
				if(searchCommandWord.size() != 0){
					boolean boforeWordCommand = false;
					NLog.d("AsyncPaperCommandRecognizeTask RECOGNIZE_SEARCH_DEEP_LEVEL_WORD ===== ");
					for (ArrayList<RecognizeWordResult> wordList : recognizeTextResult.wordList) {
						ArrayList<PaperCommandResult> temp = new ArrayList<PaperCommandResult>();
						
						NLog.d("AsyncPaperCommandRecognizeTask WORD candidate size:" + wordList.size());
						// The next word's top candidate becomes the pending command's word unless
						// it is itself a command symbol, in which case the flag stays set. Either
						// way, this word is not searched for commands.
						if(boforeWordCommand && wordList.size()>0){
							String wordListZero = wordList.get(0).getWord();
							
							boolean bFind=false;
							for (String com : searchCommandWord) {
								if(com.equals(wordListZero)){
									bFind = true;
									break;
								}
							}
							if(!bFind){
								paperCommandResultList.get(paperCommandResultList.size()-1).paperCommandWord = wordListZero;
								boforeWordCommand = false;
							}
							continue;
						}
						
						
						// Candidates are taken in engine order, and the loop stops at the first
						// space, newline or low-scoring candidate.
						for (RecognizeWordResult result : wordList) {
							if(result.getWord().equals(" ") || result.getWord().equals("\n") || result.getResembleScore() < PAPER_COMMAND_SCORE_LIMIT || result.getNormalScore() < PAPER_COMMAND_SCORE_LIMIT){
								break;
							}
							
							ArrayList<PaperCommandResult> arr = searchCommandWord(result.getWord(), searchCommandWord);
							
							NLog.d("AsyncPaperCommandRecognizeTask WORD:" + result.getWord() +
									",getNormalScore" + result.getNormalScore() +
									",getResembleScore" + result.getResembleScore() +
									" candidate temp.size():" + temp.size()+
									"new arr.size():" + arr.size()
							);
							
							// Only a strictly larger count replaces temp, so on a tie the earlier
							// candidate is kept.
							if(arr.size() > 0 && temp.size()< arr.size() ){//같은 word에 candidate 글자가 여러개인 경우 command 가 제일 많이 들어있는 candidate 을 취급해준다.
								temp = arr;
							}
						}
						
						NLog.d("AsyncPaperCommandRecognizeTask WORD Result ======= ");
						paperCommandResultList.addAll(temp);
						for (PaperCommandResult result : temp) {
							if(result.paperCommandWord.length()==0){
								boforeWordCommand =true;								
							}
							NLog.d("AsyncPaperCommandRecognizeTask WORD result:paperCommandWord=" + result.paperCommandWord +
									"paperCommand="+result.paperCommand +
									"paperCommandIndex"+ result.paperCommandIndex
							);
						}						
					}	
				}
				return paperCommandResultList;				
			}catch(Exception ex){
				Log.e(TAG, "[HwrCtrl] recognize error occured", ex);
				return null;
			}	
		}
	
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(myHandler != null){
				myHandler.onCancelled();
			}
		}
		@Override
		protected void onPostExecute(ArrayList<PaperCommandResult> paperCommandResultList) {
			super.onPostExecute(paperCommandResultList);
			
			// A null list means doInBackground threw; an empty list is still reported as success.
			if(myHandler != null){
				if(!isCancelled()){
					if(paperCommandResultList == null){
						myHandler.onFailure();
					}else{
						myHandler.onSuccess(paperCommandResultList,strokes);	
					}
				}else {
					myHandler.onCancelled();
				}
			}
		}
		
		/**
		 * Appends the results of searchCommandWord for source to ret.
		 */
		public void searchCommand(String source, ArrayList<PaperCommandResult> ret,ArrayList<String> compareCommandList) {
			ret.addAll( searchCommandWord(source, compareCommandList) );
		}
		
		/**
		 * Walks source one character at a time and tries each command at each index, in list
		 * order. A non-space command records its index and starts a word right after it, and the
		 * next command ends that word. A command or a newline directly after a command drops the
		 * earlier command, while a space directly after it is skipped. At the last character, once
		 * every command has failed to match, the rest of the text becomes the last word. Example
		 * with ["#","@"] and "#a@b": the results are (#, 0, "a") and (@, 2, "b").
		 */
		public ArrayList<PaperCommandResult> searchCommandWord(String source, ArrayList<String> compareCommandList) {
			ArrayList<PaperCommandResult> ret = new ArrayList<PaperCommandResult>();
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			ArrayList<String> commandList = new ArrayList<String>();
			ArrayList<String> wordList = new ArrayList<String>();
			
			int wordStart = -1;
			loopRootPaperCommandSearch:
				for (int index=0; index<source.length(); index++) {
					for (String com_str : compareCommandList) {
						
						if (source.startsWith(com_str, index)) {
							if(wordStart!=-1) {
								if(wordStart==index && com_str.equals(" ")){
									wordStart =index+1;	
									continue loopRootPaperCommandSearch;
								}else if(wordStart==index && com_str.equals("\n")){
									indexList.remove(indexList.size()-1);
									commandList.remove(commandList.size()-1);
								}else if(wordStart==index){
									indexList.remove(indexList.size()-1);
									commandList.remove(commandList.size()-1);
								}else{
									wordList.add(source.substring( wordStart, index ));
								}
							}
							wordStart = -1;
							
							// Space and newline only end a word; they start none and are never
							// recorded.
							if(com_str.equals(" ") || com_str.equals("\n")){
								continue loopRootPaperCommandSearch;
							}
							
							wordStart = index + com_str.length();
							
							if(wordStart <= source.length()){
									indexList.add(index);
									commandList.add(com_str);	
							}
							continue loopRootPaperCommandSearch;
						}else if(wordStart != -1 && index == source.length()-1 && com_str.equals(compareCommandList.get(compareCommandList.size()-1))){
							String lastWord = source.substring(wordStart, source.length() );
							if(lastWord.equals(" ")){
								
							}else if(lastWord.equals("\n")){
								indexList.remove(indexList.size()-1);
								commandList.remove(commandList.size()-1);
							}else{
								// When both spaces and newlines are present, only the spaces are
								// stripped.
								if(lastWord.contains(" ")){
									lastWord = lastWord.replace(" ", "");
								}else if(lastWord.contains("\n")){
									lastWord = lastWord.replace("\n", "");
								}
								wordList.add(lastWord);
							}
							break;
						}
					}
				}
			
			// Commands and words are paired by position. A command with no word after it, such as
			// the "#" in "ab#", keeps the default paperCommandWord of PaperCommandResult.
			for (int i=0; i<indexList.size(); i++) {
				PaperCommandResult result = new PaperCommandResult();
				result.source = source;					
				result.paperCommand = commandList.get(i);
				result.paperCommandIndex = indexList.get(i);
				
				if(i<=wordList.size()-1) result.paperCommandWord = wordList.get(i);
				ret.add(result);
			}
			return ret;
		}
		
	}

}
