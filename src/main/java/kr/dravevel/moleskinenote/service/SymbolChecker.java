/*
 * Builds pen strokes from incoming dots and, when a stroke ends, matches it against symbol regions
 * from the metadata controller, then acts on each matched symbol according to its param or action.
 * The single instance is created by startup with a Context and a Handler, and getInstance returns
 * null until then. Email and line-send symbols are put on a concurrent queue that a daemon
 * MailingThread drains: it renders each page to a bitmap, writes a PNG to the cache directory, and
 * hands it to an email client or a send intent. Diary symbols store reservations, and GotoURL
 * symbols start activities. Toasts are posted through the handler, so they run on the handler's
 * thread whichever thread asks for them.
 */
package kr.dravevel.moleskinenote.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.GotoURLActivity;
import kr.dravevel.moleskinenote.ctrl.ShareAsyncTaskFactory;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.EmailUtils;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.ink.structure.DotType;
import kr.dravevel.sdk.ink.structure.Stroke;
import kr.dravevel.sdk.metadata.MetadataCtrl;
import kr.dravevel.sdk.metadata.structure.Symbol;
import kr.dravevel.sdk.util.NLog;

public class SymbolChecker {
	
	// singleton
	//--------------------------------------------------------------
	public static SymbolChecker myInstance;
	
	/**
	 * Returns null until startup has run at least once.
	 */
	public static synchronized SymbolChecker getInstance(){ return myInstance; } 
	
	/**
	 * Only the first call creates the instance; later calls with another context or handler change
	 * nothing.
	 */
	public static synchronized void startup(Context context, Handler handler){
		if(myInstance == null)
			myInstance = new SymbolChecker(context, handler);
	}
	
	//--------------------------------------------------------------
	
    public static final String PARAM_EMAIL = "email";
    /**
     * Holds the same text as PARAM_EMAIL but is tested with startsWith in checkStroke, so every
     * param beginning with "email", such as "email_crop_area", takes the email branch, while the
     * mailing thread acts only on an exact, case-insensitive "email".
     */
    public static final String PARAM_EMAIL_PREFIX = "email";
    /**
     * Tested as a prefix in checkStroke and as an exact, case-insensitive match in
     * MailingThread.run.
     */
    public static final String PARAM_LINESEND = "LINESEND";    //line send param
    
    /**
     * Diary params are one of these prefixes followed by a yyyyMMdd date; the prefix decides the
     * reservation flag and whether a toast and a history entry follow.
     */
    public static final String PARAM_FRANKLIN_M_PREFIX = "franklin_m_";
    public static final String PARAM_FRANKLIN_D_PREFIX = "franklin_d_";
    
    /**
     * Compared against the symbol's action, not its param; the full action then picks the web or
     * the in-app view branch in processGotoURL.
     */
    public static final String PARAM_GOTOURL = "GotoURL";
    public static final String PARAM_GOTOURL_WEB = "GotoURL_Web";
    public static final String PARAM_GOTOURL_VIEW = "GotoURL_View";
    
    /**
     * Minimum gap in milliseconds between two accepted email symbols: a second one 1500 ms after
     * the first is dropped, one 2500 ms after is accepted.
     */
    public static final long EMAIL_THRESHOLD_TIME = 2000;
    
    private Handler handler = null;
    private Context context = null;
    
    /**
     * Stroke being collected between pen down and pen up; null between strokes.
     */
    private Stroke currStroke = null;
    /**
     * Shared with the mailing thread: checkStroke offers and the thread polls, and the queue
     * object is also the monitor used for wait and notifyAll.
     */
    private Queue<CheckedSymbol> mEmailTaskQueue=null;
    private MailingThread mMailingThread=null;
    
    /**
     * Notebook and page where the open stroke began, or -1 when no stroke is open; compared at pen
     * up.
     */
    private long cNotebookId = -1;
    private long cPageDbId = -1;
    
    /**
     * Time in ms of the last accepted email symbol; -1 means none yet, so the first always passes
     * the threshold test.
     */
    private long lastEmailSentTime = -1;
    
    /**
     * The mailing thread starts right away and is a daemon, so it does not keep the process alive.
     */
    private SymbolChecker(Context context, Handler handler)
    {
    		this.context = context;
    		this.handler = handler;
    		this.mEmailTaskQueue = new ConcurrentLinkedQueue<SymbolChecker.CheckedSymbol>();
    		this.mMailingThread = new MailingThread(context);
    		this.mMailingThread.setDaemon(true);
    		this.mMailingThread.start();
    }

    /**
     * Synchronized together with checkStroke, so dots from different callers cannot interleave
     * within the single open stroke.
     */
    public synchronized void checkRawDot(long notebookId, long pageDbId, Dot dot)
    {
    		// 라인이 시작되거나, 현재 스트로크가 없으면 새로 만듦. 
    		if(DotType.isPenActionDown(dot.dotType) || this.currStroke == null) { 
    			// A dot that arrives with no open stroke also starts one, even without a pen-down
    			// type.
    			this.cNotebookId = notebookId;
    			this.cPageDbId = pageDbId;
    			currStroke = new Stroke(dot.sectionId, dot.ownerId, dot.noteId, dot.pageId, Color.BLACK);
    		}
    		
		// For notes of kind 2 a copy of the dot is shifted, leaving the caller's Dot unchanged;
		// offsets 10 and 5 turn a dot at (3, 4) into (13, 9).
		int kind = MetadataCtrl.getInstance().getKind(dot.noteId);
		// notes of this kind carry an offset that has to be applied to the dots
		if(kind==2)
    		{
    			float offsetLeft = MetadataCtrl.getInstance().getNoteOffsetLeft(dot.noteId);
    			float offsetTop  = MetadataCtrl.getInstance().getNoteOffsetTop(dot.noteId);
    			Dot cloneDot = new Dot(dot);
    			cloneDot.x += offsetLeft;
    			cloneDot.y += offsetTop;
    			this.currStroke.add(cloneDot);
    		}
    		else
    			this.currStroke.add(dot);
    		
    		// Matching runs only at pen up, so a stroke that never gets a pen-up dot is never
    		// checked.
    		if( DotType.isPenActionUp(dot.dotType) )
    		{
    			// A stroke whose notebook or page changed before pen up is logged and discarded
    			// instead of matched.
    			if( this.cNotebookId == notebookId && this.cPageDbId == pageDbId )
    			{
    				// The stroke's note id is passed as notebookType and its page id as
    				// pageNumber.
    				checkStroke(this.currStroke.noteId, this.currStroke.pageId, notebookId, pageDbId, currStroke, true, null);
    			}
    			else
    			{
    				NLog.e("[SymbolCheck] notebookId or pageDbId was changed.");
    			}
    			
    			// Clearing these lets the next dot start a new stroke.
    			this.cNotebookId = -1;
    			this.cPageDbId = -1;
    			currStroke = null;
    		}
    }
    
    /**
     * Guards the single retry in checkStroke and is set back to true when a call finishes without
     * retrying.
     */
    private boolean isFirstCheck = true;
    /**
     * Dispatches each matched symbol in this order of tests: skipped by excludePrefix, email
     * prefix, diary prefixes, GotoURL action, then line send; showToast controls the user-facing
     * toasts for this call.
     */
    public synchronized void checkStroke(int notebookType, int pageNumber, long notebookId, long pageDbId, Stroke stroke, boolean showToast, String excludePrefix)
    {
    		Symbol[] result = MetadataCtrl.getInstance().findApplicableSymbols(stroke);
    		
    		if(result != null && result.length > 0)
    		{
    			for(Symbol s : result)
    			{
    				 // A null excludePrefix skips nothing.
    				 if(excludePrefix != null && s.param.startsWith(excludePrefix))
    					 continue;
     				
        				if(s.param.startsWith(PARAM_EMAIL_PREFIX))
        				{
        					// 바로 이전에 메일을 보낸 경우, 근접한 시간대에서 또 보내면 무시 (예외처리). 
        					if(lastEmailSentTime > 0 && System.currentTimeMillis() - lastEmailSentTime < EMAIL_THRESHOLD_TIME){
        						NLog.e("[SymbolCheck] your mailing request was rejected.");
        						continue;
        					}
        					
        					// The crop-area email symbol is queued without the start toast.
        					if( !s.param.equalsIgnoreCase("email_crop_area"))
        						showToast(context.getResources().getString(R.string.t_touch_mail_start), showToast);
        					
        					// Sending is left to the mailing thread because rendering pages and
        					// starting the mail client are slow.
        					this.enqueueEmailTask(new CheckedSymbol(notebookId, pageDbId, s, showToast));
        					
        					// The analytics event carries the connected device, or an empty string
        					// when none is connected.
        					String isWact = "";
        					// report the connected device, if any
        					if (ServiceBindingHelper.isDeviceConnected())
        						isWact += ServiceBindingHelper.getConnectedDevice();
        					 
        					Map<String, String> eventparams = new HashMap<String, String>();
        					eventparams.put("Share_Pui", isWact);
        					FlurryAgent.logEvent("Share", eventparams);

        					
        					lastEmailSentTime = System.currentTimeMillis();
        				}
        				else if(s.param.startsWith(PARAM_FRANKLIN_M_PREFIX) || s.param.startsWith(PARAM_FRANKLIN_D_PREFIX))
        				{
        					// Only reservations whose date, at the preferred hour and minute in
        					// seconds since the epoch, is still ahead are processed; a parse
        					// failure yields 0 and never passes.
        					if(paramToReservTime(s.param) > System.currentTimeMillis()/1000)
        					{
        						this.processDiary(new CheckedSymbol(notebookId, pageDbId, s, showToast));
        					}
        				}
        				else if(s.action.startsWith(PARAM_GOTOURL)) {
        					this.processGotoURL(new CheckedSymbol(notebookId, pageDbId, s, showToast));
        				}
        				// line send
        				else if(s.param.startsWith(PARAM_LINESEND)) {
        					// Line send is acted on only when the pen device type preference
        					// equals "type_line"; otherwise the symbol is ignored silently.
        					if (PrefHelper.getInstance(context).getConnectedPenDeviceType().equals("type_line")) {
        						if (CommonUtils.isInstalled(context, "jp.naver.line.android")) {
        							this.enqueueEmailTask(new CheckedSymbol(notebookId, pageDbId, s, showToast));
        						}
        						else {
        							// LINE is not installed.
        							showToast(context.getString(R.string.toast_line_not_installed), true);
        						}        						
        					}
        				}
        			}
    		}


	        // When nothing matched, the stroke is checked once more against a shared page;
	        // isFirstCheck is cleared before the recursive call so the retry cannot retry again.
	        if(result == null || result.length == 0)
	        {
	        		if(isFirstCheck) {
	        			isFirstCheck = false;
	        			// Odd pages map to 1 and even pages to 2: page 7 gives 2 - 1 = 1, page 8
	        			// gives 2 - 0 = 2.
	        			int commonEmailPage = 2 - (pageNumber % 2);
	        			// This overwrites the pageId of the stroke object the caller passed in.
	        			stroke.pageId = commonEmailPage;
	        			checkStroke(notebookType, commonEmailPage, notebookId, pageDbId, stroke, showToast, excludePrefix);
	        			return;	        			
	        		}
	        }
    		
        // Reached after any call with matches and after the retry itself, so the next stroke may
        // retry again.
        isFirstCheck = true;	
    }
    
	/**
	 * Today's date as eight digits, year then month then day, used in attachment names and mail
	 * subjects.
	 */
	private String getDateString()
	{
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date date = new Date();
        return  formatter.format(date);
	}
    
    /**
     * Strips either diary prefix, appends 235959 for the end of that day, and returns seconds
     * since the epoch, or 0 after logging a parse failure.
     */
    private long paramToTime(String param)
    {
    		String sdate = param.replace(PARAM_FRANKLIN_M_PREFIX, "");
    		sdate = sdate.replace(PARAM_FRANKLIN_D_PREFIX, "");
    		sdate += "235959";
    		
    		long ltime = 0;
            try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss",Locale.US);
				Date date = formatter.parse(sdate);
				
				ltime = date.getTime() / 1000;
			} catch (ParseException e) {
				NLog.e("[SymbolChecker] paramToTime ParseException", e);
			}
    	
    		return ltime;
    }
    
    /**
     * Like paramToTime, but the time of day comes from the preferences.
     */
    private long paramToReservTime(String param)
    {
    	String sdate = param.replace(PARAM_FRANKLIN_M_PREFIX, "");
		
    	int hour = PrefHelper.getInstance(context).getFranklinHour();
    	int min = PrefHelper.getInstance(context).getFranklinMin();
		  
    	// An hour outside 0 to 24 falls back to 8.
    	if(hour < 0 || hour > 24) hour = 8;
		  
		sdate = sdate.replace(PARAM_FRANKLIN_D_PREFIX, "");
		// Hour 9 and minute 5 append "090500".
		sdate += String.format("%02d%02d00", hour,min);
		
		long ltime = 0;
        try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
			Date date = formatter.parse(sdate);
			
			ltime = date.getTime() / 1000;
		} catch (ParseException e) {
			NLog.e("[SymbolChecker] paramToTime ParseException", e);
		}
	
		return ltime;
    }
    
    /**
     * Stores a reservation at the end of the symbol's date, passing true as the last argument for
     * the D prefix and false for M.
     */
    private void processDiary(CheckedSymbol s)
    {
		long notebookId = s.notebookId;
		long pageId = s.pageDbId;
		
		String notebookName = NoteStore.Notebooks.getNotebookName(context.getContentResolver(), notebookId);
		
		Uri result = NoteStore.History.addReservation(context.getContentResolver(), paramToTime(s.param), notebookName, s.pageId, pageId, notebookId, !s.param.startsWith(PARAM_FRANKLIN_M_PREFIX));
		// Only a D-prefixed symbol whose reservation insert returned a URI shows a toast and
		// writes a history entry with the user's saved address.
		if(result != null && s.param.startsWith(PARAM_FRANKLIN_D_PREFIX)) 
		{
			showToast(context.getResources().getString(R.string.t_touch_reservation), s.showToast);
			
			
			String location = PrefHelper.getInstance(context).getFullAddress();
					
			NoteStore.History.addHistory(context.getContentResolver(), System.currentTimeMillis() / 1000, 4
										, notebookName, String.valueOf(s.pageId), location, pageId, notebookId, ""); 
		}
    }
    
    /**
     * Actions other than the web and view variants do nothing.
     */
    private void processGotoURL(CheckedSymbol s)
    {
    		if(s.action.equalsIgnoreCase(PARAM_GOTOURL_WEB))
    		{
			// The param itself is the URI, opened by whatever app handles ACTION_VIEW.
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s.param)); 
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
		    		      | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		    // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
		    		      | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	            
			context.startActivity(i);
    		}
    		else if(s.action.equalsIgnoreCase(PARAM_GOTOURL_VIEW))
    		{
            final Intent intent = new Intent(context, GotoURLActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
		    		      | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            // GotoURLActivity receives the param under the extra key "URL_adress".
            intent.putExtra("URL_adress", s.param);
            context.startActivity( intent );
    		}

    }
    
    /**
     * Posting through the handler lets the mailing thread and other callers show toasts; nothing
     * is posted when showToast is false.
     */
    private void showToast(final String msg, boolean showToast) 
    {
    		if(showToast)
    		{
	    		handler.post(new Runnable()
	    		{
				@Override
				public void run() {
			    		Toast toast = Toast.makeText( context, msg, Toast.LENGTH_SHORT);
			    		toast.show();				
				}
	    		});
    		}
    }
    
    
 
    
    /**
     * A Symbol copy that also carries the database ids and toast flag, so a queued task keeps
     * where it came from.
     */
    public static class CheckedSymbol extends Symbol
    {
    		boolean showToast = true;
    		long notebookId = -1;
    		long pageDbId = -1;
    		
    		public CheckedSymbol(long noteDbId, long pageDbId, Symbol sym, boolean showToast)
    		{
    			// noteId and pageId stay the symbol's own values; the mailing thread later uses
    			// them as notebookType and pageNumber.
    			super(sym.noteId, sym.pageId, sym.name, sym.action, sym.param, sym.left, sym.top, sym.right, sym.bottom);
    			this.showToast = showToast;
    			this.notebookId = noteDbId;
    			this.pageDbId = pageDbId;
    		}

    }
    
    private final class MailingThread extends Thread
    {
    	private Context context = null;
    	
    	public MailingThread(Context context){
    		this.context = context;
    	}
    	
    	/**
    	 * Returns null when the page cannot be rendered, otherwise the PNG file from createFile,
    	 * which may also be null.
    	 */
    	public File createImage(int notebookType, long notebookId, int pageNumber) {
        	Bitmap bmp = createBitmap(notebookType, notebookId, pageNumber);
        	if( bmp==null ) return null;
        	return createFile(notebookId, pageNumber, bmp);
    	}
    	
    	public Bitmap createBitmap(int notebookType, long notebookId, int pageNumber) {
            Bitmap bitmap = null; 
            
            // Looks up the page row, inserting it if absent, since the last argument is true.
            long drawingPageDbId = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(context.getContentResolver(), notebookId, notebookType, pageNumber,true);
            if(notebookId != -1 && drawingPageDbId != -1){
                String uri="";
                // A share background option above 0 renders with a background, passing 0 for
                // option 2 and -1 otherwise; 0 or less renders without one, each at 2048 by 2048.
                int iShareBG = PrefHelper.getInstance(context).getShareBGOption();
                
                if(iShareBG > 0){
                	uri = ImageLoaderUtils.makeNotePageRenderingPath(context, notebookType, pageNumber, drawingPageDbId, 2048, 2048, true, (iShareBG == 2) ? 0 : -1);
                }
                else {
                	uri = ImageLoaderUtils.makeNotePageRenderingPath(context, notebookType, pageNumber, drawingPageDbId, 2048, 2048,false);
                }
                
                bitmap = ImageLoader.getInstance().loadImageSync(uri);
            }
    		return bitmap;
    	}
    	
    	/**
    	 * Names the file notebookName_p<page>_<date>.png in the share cache directory, so the same
    	 * page rendered twice on one day reuses the same path.
    	 */
    	public File createFile(long notebookId, int pageNumber, Bitmap bmp) {
            String notebookName = NoteStore.Notebooks.getNotebookName(context.getContentResolver(), notebookId);
            String mDate = getDateString();
            String fileName=notebookName+"_p"+pageNumber+"_"+mDate+".png";
            
            File f = new File(ShareAsyncTaskFactory.getCacheDirectory(context), fileName);
            f.deleteOnExit();
            
            boolean result = false;
            
            FileOutputStream fos = null;
			try{
	            fos = new FileOutputStream(f);
	            // PNG is lossless, so the quality argument 0 does not reduce quality.
	            result = bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
	        } catch(Exception e){
	            result = false;
	            e.printStackTrace();
	        } finally {
	        	if(fos!=null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
			}
            
            // Returns null when compression or writing failed.
            if(!result){
                f = null;
            }
            
            return f;
    	}
    	
        /**
         * Pages that fail to render are skipped, and the subject uses the first page, so
         * pageNumbers must not be empty.
         */
        public boolean sendMail(String to, String cc, int notebookType, long notebookId, int[] pageNumbers) {
        	ArrayList<File> attachs = new ArrayList<File>();
        	for( final int pageNumber : pageNumbers ) {
        		File attach = createImage(notebookType, notebookId, pageNumber);
        		if( attach!=null ) attachs.add(attach);
        	}

            String subject=getEmailSubject(context.getContentResolver(), notebookId, pageNumbers[0]);
            if(EmailUtils.sendPaperUIEmailByDefaultClient(context, subject, to, cc, attachs))
            {
    			addSymbolMailHistory(to, notebookType, notebookId, pageNumbers);
    			
                showToast(context.getResources().getString(R.string.t_touch_mail_success), true);
                return true;
            }

            // When the default client cannot send, a client picker is shown, history is still
            // recorded, and false is returned.
            EmailUtils.popupEmailClientSelectAndSend(context, subject, to, cc, attachs);
            
            addSymbolMailHistory(to, notebookType, notebookId, pageNumbers);
            
            return false;
        }
        
        /**
         * Sends the rendered PNG with ACTION_SEND to the package named below; nothing happens if
         * rendering fails.
         */
        public void sendLine(int notebookType, long notebookId, int pageNumber) {
        		File attach = createImage(notebookType, notebookId, pageNumber);
        		if(attach == null) return;
        		
        		Uri uri = Uri.fromFile(attach);
        		Intent intent = new Intent();
        		intent.setAction(Intent.ACTION_SEND);
        		intent.putExtra(Intent.EXTRA_STREAM, uri);
        		intent.setType("image/png");
        		intent.setPackage("jp.naver.line.android");
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(intent);
        }
        
        /**
         * Coordinates are in page units; scale is bitmap width over page width, so a 2048 pixel
         * bitmap of a 512 unit wide page gives 4, and a crop at (10, 20) sized 50 by 30 becomes
         * pixels (40, 80) sized 200 by 120.
         */
        public boolean sendCropMail(String to, String cc , int notebookType, long notebookId, int[] pageNumbers, float x, float y, float width, float height) {
        	final ArrayList<File> attachs = new ArrayList<File>(); 
        	for( final int pageNumber : pageNumbers ) {
        		Bitmap bmp = createBitmap(notebookType, notebookId, pageNumber);
        		// Any page that fails to render aborts the whole send with false.
        		if( bmp == null ) return false;
        		
        		float scale = bmp.getWidth()/PageSizeProvider.getInstance().getWidth(notebookType, pageNumber);
				Bitmap crop_bmp = Bitmap.createBitmap(bmp, (int)(x * scale), (int)(y * scale), (int)(width * scale), (int)(height * scale));
	        	
				File attach = createFile(notebookId, pageNumber, crop_bmp);
				attachs.add(attach);
        	}
			
			String subject=getEmailSubject(context.getContentResolver(), notebookId, pageNumbers[0]);
            if(EmailUtils.sendPaperUIEmailByDefaultClient(context, subject, to, cc, attachs))
            {
    			addSymbolMailHistory(to, notebookType, notebookId, pageNumbers);
    			
                showToast(context.getResources().getString(R.string.t_touch_mail_success), true);
                return true;
            }

            // Unlike sendMail, this fallback path records no mail history.
            EmailUtils.popupEmailClientSelectAndSend(context, subject, to, cc, attachs);
            
            return false;
        	
        }
        
        
        /**
         * The subject uses the same pattern as the attachment file name, ending in ".png".
         */
        private String getEmailSubject(final ContentResolver res, long notebookId, int pageNumber)
		{
            String notebookName = NoteStore.Notebooks.getNotebookName(res, notebookId);
            String date = getDateString();
            
            return notebookName + "_p" + pageNumber + "_" + date + ".png";
		}
		
		  public void addSymbolMailHistory(String to, int notebookType, long notebookId, int[] pageNumbers)
		  {
			  // Nothing is recorded for a null or empty page list.
			  if(pageNumbers==null||pageNumbers.length==0) return;
			  String notebookName = NoteStore.Notebooks.getNotebookName(context.getContentResolver(), notebookId);
			  
			  if(TextUtils.isEmpty(notebookName))
			  {
				  // An empty notebook name is replaced by the note name for its type.
				  notebookName = Constants.NoteInfo.getNoteName(notebookType);
			  }
			  // Looks the page up without inserting it, since the last argument is false, and
			  // records history only when an id of 0 or more comes back.
			  long pageDbId=NoteStore.Pages.getPageIdOrInsertPageIfNotExists(context.getContentResolver(), notebookId, notebookType, pageNumbers[0],false);
			  if(pageDbId>=0)
			  {
				  NoteStore.History.addSymbolMailHistory(context, notebookName, pageNumbers, pageDbId, notebookId, to);
			  }
		  }
        
		
		/**
		 * Runs forever, polling one task at a time and reading the to and cc preferences afresh
		 * for each task; params that are neither exactly email nor line send are dropped.
		 */
		public void run()
		{
			this.setName(this.getClass().getSimpleName());
			
			while(true)
			{
				if(mEmailTaskQueue.isEmpty() == false)
				{
					CheckedSymbol cs = mEmailTaskQueue.poll();
					final String mailto = PrefHelper.getInstance(context).getEmailTo();
					final String mailcc = PrefHelper.getInstance(context).getEmailCc();
					
					if(cs.param.equalsIgnoreCase(PARAM_EMAIL))
						this.sendMail(mailto, mailcc, cs.noteId, cs.notebookId, new int[]{cs.pageId});
					if(cs.param.equalsIgnoreCase(PARAM_LINESEND)){
						this.sendLine(cs.noteId, cs.notebookId, cs.pageId);
					}
				}
				else
				{
					try {
						// Emptiness is checked again under the lock, and enqueueEmailTask notifies
						// under the same lock after offering, so a task added before this check is
						// seen instead of waited past.
						synchronized (mEmailTaskQueue) {
							if(mEmailTaskQueue.isEmpty())
								mEmailTaskQueue.wait();
						} 
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
    }
    
    /**
     * The symbol is offered before notifyAll so the woken thread finds it in the queue.
     */
    private void enqueueEmailTask(CheckedSymbol symbol)
    {
    		this.mEmailTaskQueue.offer(symbol);
    		synchronized (this.mEmailTaskQueue) {
    			this.mEmailTaskQueue.notifyAll();
    		}
    }
}
