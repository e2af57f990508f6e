/*
 * Uploads a queue of local notebooks to Google Drive on an AsyncTask background thread, one file
 * per loop pass: the zipped notebook data first, then each preview image, then each cover. The
 * step reached for a notebook is kept on the queued item itself (processType and its counters).
 * doInBackground runs the loop, getUploadBuffer, getUploadTitle and getUploadMimeType pick the
 * file for the item at the head of the queue, and processNextUpload advances the step, polling the
 * queue when a notebook is finished. processFailReport records failures and removes items,
 * progress is published as a percent of all files, and onPostExecute hands the fail reports to the
 * listener.
 */
package kr.dravevel.moleskinenote.drive;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Property;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.util.NLog;

/**
 * The queue passed to execute is shared with the helper methods through mUploadQueue; every helper
 * reads its head with peek, so it must not be empty when they are called.
 */
public class AsyncUploadDrive  extends AsyncTask<ConcurrentLinkedQueue<LocalNoteBookFileInfo>, Integer, Void> {

	Drive service = null;
	ConcurrentLinkedQueue<LocalNoteBookFileInfo> mUploadQueue = null;
	AsyncDriveListener	mListener = null;
	GoogleApiClient	mGClient = null;
	/**
	 * Holds one report per queued notebook, built before any upload; processFailReport sets its
	 * fail flags and onPostExecute returns it to the listener.
	 */
	ArrayList<FailReport> failReportList = new ArrayList<FailReport>();
	Bundle para = null;
	int listenerType = 0;

	/**
	 * Ids of files already inside the target folder, deleted only after every new file of the
	 * notebook has been uploaded.
	 */
	ArrayList<String> deleteFileList = new ArrayList<String>();
	String rootId = "";
	
	/**
	 * Volatile because cancel() is called from another thread while the loop and the upload
	 * progress listener read it.
	 */
	volatile boolean cancel = false;
	/**
	 * total is the number of files to send, one archive plus the previews and covers of each
	 * notebook; count is the number uploaded so far.
	 */
	int total = 0;
	int count = 0;
	
	/**
	 * When null, each notebook gets a new folder under rootId and a renamed title; otherwise files
	 * go into this existing folder, replacing its contents.
	 */
	String targetId = null;
	/**
	 * Ids uploaded for the current notebook, deleted if the run is cancelled while overwriting the
	 * target folder, and cleared once the notebook is done.
	 */
	ArrayList<String> newIdList = new ArrayList<String>();
	ArrayList<String> titleList = new ArrayList<String>();

    public AsyncUploadDrive(int listenerType, AsyncDriveListener listener, Drive service, String rootId, String targetId, Bundle para) {
    	mListener = listener;
    	this.service = service;
    	this.para = para;
    	this.rootId = rootId;
    	this.targetId = targetId;
    	this.listenerType = listenerType;
    }

    /**
     * AsyncTask calls this on the UI thread with the values given to publishProgress.
     */
    protected void onProgressUpdate(Integer... progress) {
        mListener.onProgress(listenerType,  progress[0]);
    }
 
    /**
     * Only the first queue argument is used.
     */
    protected Void doInBackground(ConcurrentLinkedQueue<LocalNoteBookFileInfo>... queue) {
    	
    	mUploadQueue = queue[0];
    	
    	// Collects the titles of the non-trashed folders under rootId, page by page, so the new
    	// folders can be given titles through CommonUtils.autoRenameBookTitle.
    	if(targetId == null) {
	    	List<File> result = new ArrayList<File>();    
	        try{
	        	Drive.Files.List request = service.files().list();
	        	StringBuilder q = new StringBuilder();
	        	q.append("'").append(rootId).append("' in parents"); // for ParentId
	        	q.append(" and ").append("trashed=false");
	        	q.append(" and ").append("(mimeType='").append("application/vnd.google-apps.folder").append("'").append(")");

	        	request.setQ(q.toString());
	        	// Paging stops when the next page token is null; a failed request is only printed
	        	// and leaves a partial list.
	        	do {
	        		FileList files = request.execute();
	        		result.addAll(files.getItems());
	        		String nextToken = files.getNextPageToken();
	        		request.setPageToken(nextToken);
	        	} while (request.getPageToken() != null);    
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        
	    	for(File f : result) {
	    		titleList.add(f.getTitle());
	    	}
	        // Each assigned title is added to titleList, so notebooks later in the queue are
	        // checked against it too.
	        for (LocalNoteBookFileInfo NoteInfo : mUploadQueue) {
	        	String newTitle = CommonUtils.autoRenameBookTitle(titleList, NoteInfo.title);
	        	NoteInfo.title = newTitle;
	        	titleList.add(newTitle);
	        }
    	}
    
    	// The queue is drained during upload, so this list keeps every notebook for deleting the
    	// local buffers at the end.
    	ArrayList<LocalNoteBookFileInfo> deleteList = new ArrayList<LocalNoteBookFileInfo>();
    	failReportList.clear();
    	for (LocalNoteBookFileInfo NoteInfo : mUploadQueue) {
    		deleteList.add(NoteInfo);
    		
    		// For example, a notebook with 3 previews and 1 cover adds 5 to total.
    		total ++; // data
    		total += NoteInfo.countPreview;
    		total += NoteInfo.countCover;
    		// Reports are keyed by the note id as a string and found later by string comparison.
    		FailReport report = new FailReport(""+NoteInfo.noteId, null, NoteInfo.title, NoteInfo.countPreview, NoteInfo.countCover);
    		failReportList.add(report);
    	}
    	
    	// Each pass uploads a single file of the head notebook; on failure or cancel,
    	// processFailReport decides whether to stop or carry on.
    	recursive : 
    	while(mUploadQueue.size() > 0) {
    		
    		// With cancel set, processFailReport drains the whole queue and returns true, so the
    		// loop breaks.
    		if(cancel) {
    			NLog.d("AsyncUploadDrive entercancel");
    			if(processFailReport(cancel) == true) {
    				break;
    			} else {
    				continue recursive;
    			}
			} 
    		
        	LocalNoteBookFileInfo info = mUploadQueue.peek();
        	
        	// 0: zipped notebook data
        	if(info.processType == 0) {
        		// The folder is made once per notebook, on its data step, with a "TMP-" prefixed
        		// title; updateProperty later sets its real title. If insert fails, folderDriveId
        		// keeps its old value and the upload goes ahead.
        		if(targetId == null) {
	        		File fileMetadata = new File();
	        		fileMetadata.setTitle("TMP-"+info.title);
	        		fileMetadata.setMimeType("application/vnd.google-apps.folder");
	        		fileMetadata.setParents(Arrays.asList(new ParentReference().setId(rootId)));
	        		try{
	        			File file = service.files().insert(fileMetadata).execute();
	        			info.folderDriveId = file.getId();
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}

	            	for(FailReport dd : failReportList) {
	            		if(dd.notebookId.equals(""+info.noteId)) {
		            		dd.folderDriveId = info.folderDriveId;
		            		break;
	            		}
	            	}
        		} else {
        			// Overwrite mode: the notebook goes into the target folder, whose current
        			// children are listed here so they can be deleted after the new files are in.
        			info.folderDriveId = targetId;
                	for(FailReport dd : failReportList) {
                		if(dd.notebookId.equals(""+info.noteId)) {
		            		dd.folderDriveId = info.folderDriveId;
                			break;
                		}
                	}
                	
            		StringBuilder q = new StringBuilder();
                    q.append("'");
                    q.append(info.folderDriveId);
                    q.append("' in parents");
                    q.append(" and ");
                    q.append("trashed=false");
                    q.append("");

        			try {
        				Drive.Files.List mRequest = service.files().list();
            			mRequest.setQ(q.toString());
	        			do {
		        			FileList mFileList = mRequest.execute();
		        			List<File> mList = mFileList.getItems();
		                	// The sort only changes the order in which the old files are later
		                	// deleted.
		                	Collections.sort(mList, new FileTitleAscCompare());
	
		                	for(File ff : mList) {
		                		deleteFileList.add(ff.getId());
		                	}
		                	
		                	mRequest.setPageToken(mFileList.getNextPageToken());
	        			} while (mRequest.getPageToken() != null && mRequest.getPageToken().length() > 0);
	        			mRequest.setPageToken(null);
        			} catch (Exception e) {
        				e.printStackTrace();
        				// On the data step, processFailReport marks the whole notebook failed and
        				// polls it; true means the queue is empty, so progress is forced to 100
        				// before leaving.
        				if(processFailReport(cancel) == true){
        					publishProgress(100);
        					break;
        				} else {
        					continue recursive;
        				}
        			}
        		}
        	}

        	
        	// Title, mime type and local file all follow the head item's current processType.
        	File body = new File();
    		body.setTitle(getUploadTitle());
    		body.setMimeType(getUploadMimeType());
    		body.setParents(Arrays.asList(new ParentReference().setId(info.folderDriveId)));
    		
    		java.io.File mediaFile = getUploadBuffer();
    		BufferedInputStream mediaStream = null;
    		try {
	    		mediaStream = new BufferedInputStream(new FileInputStream(mediaFile));
	    		InputStreamContent content = new InputStreamContent(getUploadMimeType(),  mediaStream);
		    	content.setLength(mediaFile.length());
				
			    Drive.Files.Insert oInsert = service.files().insert(body, content);
			    // Files over 2621440 bytes (ten 262144-byte units) use a tenth of their size,
			    // rounded down to a multiple of 262144 and capped at 10485760. For example,
			    // 30,000,000 bytes gives 3,000,000, rounded to 11*262144 = 2,883,584. Smaller
			    // files use 262144.
			    if(mediaFile.length() > 2621440L) {
			    	long chunkSize = mediaFile.length()/10L/262144L*262144L;
			    	if(chunkSize > 10485760L) {
			    		chunkSize = 10485760L;
			    	} 
			    	oInsert.getMediaHttpUploader().setChunkSize((int)chunkSize);
			    } else {
			    	oInsert.getMediaHttpUploader().setChunkSize(262144);
			    }
			    // Throwing IOException when cancel is set aborts oInsert.execute(), so the catch
			    // below handles a cancel like a failed upload.
			    oInsert.getMediaHttpUploader().setProgressListener(new MediaHttpUploaderProgressListener() {
					@Override
					public void progressChanged(MediaHttpUploader mediaHttpUploader) throws IOException {
                        int percent = 0;
                        switch(mediaHttpUploader.getUploadState()) {
                        	case INITIATION_STARTED :
                        		if(cancel) throw new IOException();
                        		break ;
                        	case INITIATION_COMPLETE:
                        		if(cancel) throw new IOException();
                        		break ;
                        	case MEDIA_IN_PROGRESS:
                            	// Whole files done plus the share of this file; for example, total
                            	// 5, count 2 and progress 0.5 give 40 + 10 = 50.
                            	percent = (count*100/total) + (int)((100.0*mediaHttpUploader.getProgress())/total); 
                            	publishProgress(percent);
                        		if(cancel) throw new IOException();
                        		break ;
                            case MEDIA_COMPLETE:
                        		if(cancel) throw new IOException();
                        		break ;
                            default:
                            	break ;
                        }
					}
				});
			    
			    File file = oInsert.execute();	
			    String newId = file.getId();
			    // Kept so a later cancel can remove files already sent for this notebook.
			    newIdList.add(newId);
		
    		} catch (Exception e) {
    			e.printStackTrace();
    			// Without cancel, only the current file is marked failed and the notebook moves to
    			// its next step.
    			if(processFailReport(cancel) == true) {
    				break;
    			} else {
    				continue recursive;
    			}
    		} finally {
    			// The stream is closed whether the upload succeeded, failed or was cancelled.
    			if(mediaStream != null) {
    				try {
    					mediaStream.close();
    				} catch (IOException ce) {
    					ce.printStackTrace();
    				}
    			}
    		}

    		NLog.d("AsyncUploadDrive complete!!!!!!");
			// Cancel is checked again because the upload may have finished before the listener saw
			// the flag.
			if(cancel) {
				if(processFailReport(cancel) == true) {
					break;
				} else {
					continue recursive;
				}
			} 
			
			// True only when the notebook's last file is done and it has been polled; info still
			// refers to it.
			boolean isNext = processNextUpload();
			if(isNext == true) {
				// property update
	    		updateProperty(info);
	    		if(targetId != null) {
		    		// Old contents of the target folder are removed only now, after all new files
		    		// of the notebook were uploaded.
		    		for(String deleteId : deleteFileList) {
		    			try {
		    				service.files().delete(deleteId).execute();
		    			} catch(Exception e) { 
		    				e.printStackTrace();
		    			}
		    		}
		    		deleteFileList.clear();
	    		}
	    		newIdList.clear();
			}    		

			// count advances only after a successful upload.
			count++;
	    	int percent = (count*100/total); 

	    	publishProgress(percent);
    	}
    	
    	NLog.d("upload End = deleteList="+deleteList.size());
    	// Local buffers are deleted for every queued notebook, whether it was uploaded, failed or
    	// cancelled.
    	for(LocalNoteBookFileInfo aD : deleteList) {
    		if(aD.dataBuffer != null) {
    			FileUtils.deleteFile(aD.dataBuffer.getPath());
    		}
    		
    		for(java.io.File aD2 : aD.previewBufferList) {
    			if(aD2 != null) {
    				FileUtils.deleteFile(aD2.getPath());
    			}
    		}
    		
    		for(java.io.File aD3 : aD.coverBufferList) {
    			if(aD3 != null) {
    				FileUtils.deleteFile(aD3.getPath());
    			}
    		}
    	}
    	
        return null;
    }
 
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    	// Runs on the UI thread once doInBackground returns and passes the fail reports to the
    	// listener.
    	mListener.onComplete(listenerType, para, -1, failReportList);
    }

    protected void onCancelled() {
        super.onCancelled();
    }
    
    // processType: 0 = zipped notebook, 1 = preview, 2 = cover
    private boolean  processNextUpload() {
    	// Moves the head item to its next step and polls it when no step is left. For example,
    	// with 2 previews and 1 cover: 0 becomes 1; preview counters 1 and 2 then switch to 2;
    	// cover counter 1 polls and returns true.
    	boolean isNext = false;
    	LocalNoteBookFileInfo info = mUploadQueue.peek();
		switch(info.processType) {
			case 0 : 
				if(info.countPreview > 0) {
					info.processType = 1;
				} else if(info.countCover > 0) {
					info.processType = 2;
				} else {
					isNext = true;
					mUploadQueue.poll();
					NLog.d("mUploadQueue="+mUploadQueue.size());
				}
				break ;
			case 1 :
				info.processNumPreview++;
				if(info.countPreview <= info.processNumPreview) {
					if(info.countCover > 0) {
						info.processType = 2;
					} else {
						isNext = true;
						mUploadQueue.poll();	
						NLog.d("mUploadQueue="+mUploadQueue.size());
					}
				} 
				break ;
			case 2 :
				info.processNumCover++;
				if(info.countCover <= info.processNumCover) {
					isNext = true;
					mUploadQueue.poll();
					NLog.d("mUploadQueue="+mUploadQueue.size());
				}
				break ;
		}
		
		return isNext;
	}
	
	/**
	 * Picks the local file for the head item's step; when no previews are left on step 1, it
	 * switches the item to step 2 and picks the cover instead.
	 */
	private java.io.File getUploadBuffer() {
		java.io.File ret = null;
		LocalNoteBookFileInfo info = mUploadQueue.peek();
		NLog.d("getUploadBuffer="+info.processType);
		switch(info.processType) {
			case 0 : ret = info.dataBuffer; break ;
			case 1 : 
				if(info.countPreview > info.processNumPreview) {
					ret = info.previewBufferList.get(info.processNumPreview); // bmp
				} else {
					info.processType = 2;
					ret = getUploadBuffer();
				}				
				break ;
			case 2 : 
				if(info.countCover > info.processNumCover) {
					ret = info.coverBufferList.get(info.processNumCover);
				}
				break ;
		}

		return ret;
	}

	/**
	 * Preview numbers are 1-based after a "0": processNumPreview 0 gives "preview01_.images", and
	 * 9 gives "preview010_.images".
	 */
	private String getUploadTitle() {
		String ret = "NoneTitle";
		LocalNoteBookFileInfo info = mUploadQueue.peek();
		switch(info.processType) {
			case 0 : 
				ret = info.title + ".neonotes"; break ;
			case 1 : 
				ret = "preview0" + (info.processNumPreview+1) + "_.images"; 
				
				break ;
			case 2 :
				ret = "cover_.cover";
				break ;
		}

		return ret;
	}

	private String getUploadMimeType() {
		String ret = "";
		LocalNoteBookFileInfo info = mUploadQueue.peek();
		switch(info.processType) {
			case 0 : 
				ret = "application/zip";
				break ;
			case 1 : 
			case 2 :
				ret = "image/bmp";
				break ;
		}

		return ret;
	}

	/**
	 * Renames the folder to info.title and writes the notebook's counts, times, type and archive
	 * size as properties. Only properties and title are patched, and errors are only printed.
	 */
	private void updateProperty(LocalNoteBookFileInfo info) {

		try {
		    File file = service.files().get(info.folderDriveId).execute();
				file.setTitle(info.title);
		    List<Property> properties = file.getProperties();
		    // property check
		    if(properties == null) {
		    	// A folder with no properties gets the default set, which then passes through the
		    	// loop below, so its "0" archive size is replaced with the real length.
		    	properties = makeProperties(info);
		    }
		    
		    // Only known keys are updated; other keys are left as they are, and missing keys are
		    // not added to an existing list.
		    for(Property data : properties) {
		    	if(data.getKey().equals("numberOfpages")) {
		    		data.setValue(""+info.pageCount);
				} else if(data.getKey().equals("numberOfvms")) {
		    		data.setValue(""+info.audioCount);
				} else if(data.getKey().equals("dateCreated")) {
		    		data.setValue(""+info.createTime);
				} else if(data.getKey().equals("dateModified")) {
		    		data.setValue(""+info.lastModifiedTime);
				} else if(data.getKey().equals("noteType")) {
					// Type 0 stores 90000 plus rawData as a number: "12" gives 90012, text that
					// does not parse gives 90000, and a negative value gives "-1".
					if(info.noteType == 0) {
						int rawdata = 0;
						try {
							rawdata = Integer.parseInt(info.rawData);
						} catch(Exception e) {
						}
						if(rawdata >= 0) {
							data.setValue(""+(90000+rawdata));
						} else {
							data.setValue("-1");
						}
					} else {
						data.setValue(""+info.noteType);
					}
				} else if(data.getKey().equals("archiveFileSize")) {
		    		data.setValue(""+info.dataBuffer.length());
				}
		    }

		    NLog.d("updateProperty properties="+properties.toString());
		    file.setProperties(properties);
		    Drive.Files.Patch patchRequest = service.files().patch(info.folderDriveId, file);
		    patchRequest.setFields("properties,title");
		    patchRequest.execute();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the six default properties, the first four PRIVATE and noteType and archiveFileSize
	 * PUBLIC, using the same noteType rule as updateProperty.
	 */
	private List<Property> makeProperties(LocalNoteBookFileInfo info) {
    	List<Property> newProperties = new ArrayList<Property>();

    	Property dd = null;
    	dd = new Property();
    	dd.setKey("numberOfpages");
    	dd.setValue(""+info.pageCount);
    	dd.setVisibility("PRIVATE");
    	newProperties.add(dd);
    	
    	dd = new Property();
    	dd.setKey("numberOfvms");
    	dd.setValue(""+info.audioCount);
    	dd.setVisibility("PRIVATE");
    	newProperties.add(dd);
    	
    	dd = new Property();
    	dd.setKey("dateCreated");
    	dd.setValue(""+info.createTime);
    	dd.setVisibility("PRIVATE");
    	newProperties.add(dd);

    	dd = new Property();
    	dd.setKey("dateModified");
    	dd.setValue(""+info.lastModifiedTime);
    	dd.setVisibility("PRIVATE");
    	newProperties.add(dd);
    	
    	dd = new Property();
    	dd.setKey("noteType");
    	if(info.noteType == 0) {
    		int rawdata = 0;
    		try {
    			rawdata = Integer.parseInt(info.rawData);
    		} catch(Exception e) {
    		}
    		if(rawdata >= 0) {
    			dd.setValue(""+(90000+rawdata));
    		} else {
    			dd.setValue("-1");
    		}
    	} else {
    		dd.setValue(""+info.noteType);
    	}
    	dd.setVisibility("PUBLIC");
    	newProperties.add(dd);
    	
    	dd = new Property();
    	dd.setKey("archiveFileSize");
    	dd.setValue("0");
    	dd.setVisibility("PUBLIC");
    	newProperties.add(dd);
		NLog.d("newProperties="+newProperties.toString());
		
    	return newProperties;
    }

	/**
	 * Returns true when the upload loop should stop. On cancel, every remaining notebook is marked
	 * fully failed and polled, and only the current one has its remote work removed. Otherwise
	 * only the current file's failure is recorded.
	 */
	private boolean processFailReport(boolean isCancel) {
		if(isCancel) {
	    	boolean isCurrent = true;
	    	
	    	while(mUploadQueue.size() > 0) {
	        	LocalNoteBookFileInfo info = mUploadQueue.peek();
	    		FailReport findData = null;
	        	for(FailReport dd : failReportList) {
	        		if(dd.notebookId.equals(""+info.noteId)) {
	            		findData = dd;
	            		break;
	        		}
	        	}
	        	if(findData != null) {
	        		findData.dataFail = true;
	        		for(int j=0; j<info.countPreview; j++) {
	        			findData.previewFailArray[j] = true;
	        		}
	        		for(int j=0; j<info.countCover; j++) {
	        			findData.coverFailArray[j] = true;
	        		}
	        		
	        		// Only the current notebook has anything on Drive: its new folder in create
	        		// mode, or the files in newIdList in overwrite mode.
	        		if(isCurrent) {
	        			isCurrent = false;
	        			if(targetId == null) {
			        		try{
			        			service.files().delete(info.folderDriveId).execute();
			        		} catch (Exception e) {
			        			e.printStackTrace();
			        		}
	        			} else {
	        				for(String deleteId : newIdList) {
	        					try{
			        				service.files().delete(deleteId).execute();
				        		} catch (Exception e) {
				        			e.printStackTrace();
				        		}
	        				}
	        			}
	        		} 
	        		
	        		mUploadQueue.poll();
	        	} 
	    	}
	    	return true;
		} else {
	    	LocalNoteBookFileInfo info = mUploadQueue.peek();
			FailReport findData = null;

        	for(FailReport dd : failReportList) {
        		if(dd.notebookId.equals(""+info.noteId)) {
            		findData = dd;
            		break;
        		}
        	}
        	if(findData == null) {
        		return false;
        	}

			// A failed data step fails the whole notebook: its previews and covers are marked too,
			// its new folder is deleted in create mode, and it is polled.
			if(info.processType == 0) {
				findData.dataFail = true;
				if(targetId == null) {
					try{
						service.files().delete(info.folderDriveId).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

    			for(int j=0; j<info.countPreview; j++) {
        			findData.previewFailArray[j] = true;
        		}
        		for(int j=0; j<info.countCover; j++) {
        			findData.coverFailArray[j] = true;
        		}
	    		mUploadQueue.poll();
	    		
	    		if(mUploadQueue.size() <= 0) {
	    			return true;
	    		} else {
	    			return false;
	    		}

    		} else if(info.processType == 1){
        		// A failed preview or cover marks only that slot, and processNextUpload then moves
        		// on to the next file.
        		findData.previewFailArray[info.processNumPreview] = true;
    		} else if(info.processType == 2){
        		findData.coverFailArray[info.processNumCover] = true;
    		}

			boolean isNext = processNextUpload();
			if(isNext == true) {
				if(mUploadQueue.size() <= 0) {
					return true;
				} else {
					return false;
				}
			} 
		}
		
		return false;
	}
	/**
	 * Sets only this task's flag; the loop and the progress listener stop at their next check, and
	 * onPostExecute still reports the results.
	 */
	public void cancel() {
    	NLog.d("AsyncUploadDrive cancel!!!!!!!!!!!!!!!!");
		cancel = true;
	}

}
