/*
 * Pushes local notebooks and pages to OneNote as sections and pages under a root notebook, and
 * broadcasts progress from 0 to 100 as it goes. doInBackground checks the root folder, fills the
 * shared updatingContents queue with notebook items (checkUpdateNote) and drains it through
 * processOneNote, then refills it with page items (checkUpdatePage) and drains it again. Each
 * item's DataType code picks the action: 2 creates a section, 3 checks that a section still exists
 * and recreates it if not, and 4 and 8 post a page. After a successful creation the returned
 * OneNote id and a sync date are written back through NoteStore. An optional note id and page
 * number narrow the scan, and cancel() stops the loops between items.
 */
package kr.dravevel.moleskinenote.one;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.InkMlUtil;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONObject;

public class SyncOneNoteAsyncTask extends AbsOneNoteAsync {
	private final boolean NOTE_UPLOAD_IMAGE = false;

	/**
	 * Prefix for multipart boundary lines; a part starts with "--" plus the boundary, and the body
	 * ends with "--" plus the boundary plus "--".
	 */
	private final String DELIMITER = "--";
	private final String HTML_HEADER_2 = "Content-Type: text/html";
	private final String HTML_HEADER_1 = "Content-Disposition: form-data; name=Presentation";
	/**
	 * Its only %s is filled with "Page " and the page number, so OneNote shows the page under that
	 * title.
	 */
	private final String HTML_DATA = "<html><head><title>%s</title></head></html>";

	private final String INKML_HEADER_2 = "Content-Type: application/inkml+xml";
	private final String INKML_HEADER_1 = "Content-Disposition: form-data; name=presentation-onenote-inkml";
	/**
	 * Volatile because cancel() sets it from another thread while doInBackground reads it between
	 * queue items.
	 */
	private volatile boolean isCancel;

	private boolean isPaperCommand = false;

	/**
	 * Work queue shared by the check methods, which fill it, and doInBackground, which drains it;
	 * it holds notebook items first and page items only after those are gone.
	 */
	public ConcurrentLinkedQueue<OneNoteContentInfo> updatingContents = new ConcurrentLinkedQueue<OneNoteContentInfo>();
	/**
	 * -1 means no filter; these two values decide which notebooks and pages the check methods
	 * load.
	 */
	private int mNoteId = -1;
	private int mPageNumber = -1;

	public SyncOneNoteAsyncTask(Activity activity) {
		super(activity);

		isCancel = false;
	}

	public SyncOneNoteAsyncTask(Activity activity, int noteId, int pageNumber) {
		super(activity);
		isCancel = false;
		mNoteId = noteId;
		mPageNumber = pageNumber;
	}

	public SyncOneNoteAsyncTask(Activity activity, int noteId, int pageNumber, boolean isPaperCommand) {
		super(activity);
		isCancel = false;
		this.isPaperCommand = isPaperCommand;
		mNoteId = noteId;
		mPageNumber = pageNumber;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Clears any earlier cancel so that the same instance can run again.
		isCancel = false;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_progress");
		intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.onenote_progress", 0);
		mActivity.sendBroadcast(intent);

		// If the root folder check fails, nothing is queued and the run goes straight to the final
		// 100 broadcast.
		if (checkRootFolder()) {
			updatingContents.clear();
			checkUpdateNote();
			int total_count = updatingContents.size();
			while (!updatingContents.isEmpty()) {
				if (isCancel) {
					NLog.d("SyncOneNoteAsyncTask cancel break;");
					return null;
				}
				// The item is only peeked, so it stays in the queue while it is processed and the
				// progress below counts it as still pending; it is polled after the broadcast.
				OneNoteContentInfo info = updatingContents.peek();
				processOneNote(info);

				Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_progress");
				// The notebook phase covers 0 to 10 percent. With 4 items, the first broadcast is
				// (4-4)*10/4 = 0 and the last is (4-1)*10/4 = 7, because the current item has not
				// been polled yet.
				int progress = (total_count - updatingContents.size()) * 10 / total_count;
				if (progress > 10)
					progress = 10;
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.onenote_progress", progress);
				mActivity.sendBroadcast(i);
				updatingContents.poll();
			}

			// Runs after the notebook phase has drained, so the notebooks it reads again already
			// hold the section ids that makeSection just stored, which makePage needs for its URL.
			checkUpdatePage();
			total_count = updatingContents.size();
			while (!updatingContents.isEmpty()) {
				if (isCancel) {
					NLog.d("SyncOneNoteAsyncTask cancel break;");
					return null;
				}
				OneNoteContentInfo info = updatingContents.peek();
				processOneNote(info);
				Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_progress");
				// The page phase maps onto 10 to 100 percent: with 5 items the broadcasts run from
				// 0+10 = 10 to (5-1)*90/5+10 = 82, and the final broadcast below sends 100.
				int progress = (total_count - updatingContents.size()) * 90 / total_count;
				if (progress > 90)
					progress = 90;
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.onenote_progress", progress + 10);
				mActivity.sendBroadcast(i);
				updatingContents.poll();
				// The autosave time is set after each page item, whether or not its upload worked.
				PrefHelper.getInstance(mActivity).setAutosaveTime(System.currentTimeMillis());
			}
		}

		// Sent only on a normal finish; a cancelled run returns earlier and never sends 100.
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_progress");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.onenote_progress", 100);
		mActivity.sendBroadcast(i);

		NLog.d("SyncOneNoteAsyncTask End");

		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
	}

	public void cancel() {
		isCancel = true;
		NLog.d("SyncOneNoteAsyncTask onCancelled");
	}

	private void checkUpdateNote() {
		NLog.d("SyncOneNoteAsyncTask UpdateNote................ Note(NoteBook)");
		ArrayList<NNNotebook> nnotebookArray = new ArrayList<NNNotebook>();
		// Only when both a note id and a page number are given is the scan narrowed to that one
		// note; a note id alone still loads every notebook here.
		if (mNoteId != -1 && mPageNumber != -1) {
			nnotebookArray = NoteStore.Notebooks.getNotesByType(mActivity.getContentResolver(), mNoteId, true);

		} else {
			nnotebookArray = NoteStore.Notebooks.getNotes(mActivity.getContentResolver());
		}

		for (int i = 0; i < nnotebookArray.size(); i++) {
			// A notebook that already has a OneNote id is queued as type 3 (check the section
			// exists); one without an id is queued as type 2 (create a section).
			if (nnotebookArray.get(i).onenote_id != null && nnotebookArray.get(i).onenote_id.length() != 0) {
				NLog.d("SyncOneNoteAsyncTask Update NoteBook at noteID = " + nnotebookArray.get(i)._id + " guid= "
						+ nnotebookArray.get(i).evernote_guid);

				OneNoteContentInfo tempContent = new OneNoteContentInfo(3, nnotebookArray.get(i)._id, 0);
				tempContent.bookTitle = nnotebookArray.get(i).name;
				tempContent.date_modified = nnotebookArray.get(i).date_modified;
				tempContent.note_onenote_id = nnotebookArray.get(i).onenote_id;
				updatingContents.add(tempContent);
			} else {
				NLog.d("SyncOneNoteAsyncTask New Notesbook at noteID = " + nnotebookArray.get(i)._id + " guid= "
						+ nnotebookArray.get(i).evernote_guid);
				OneNoteContentInfo tempContent = new OneNoteContentInfo(2, nnotebookArray.get(i)._id, 0);
				tempContent.bookTitle = nnotebookArray.get(i).name;
				tempContent.date_modified = nnotebookArray.get(i).date_modified;

				updatingContents.add(tempContent);
			}
		}

	}

	private void checkUpdatePage() {
		NLog.d("SyncOneNoteAsyncTask Update Page................Page(Note)");
		ArrayList<NNNotebook> nnotebookArray = new ArrayList<NNNotebook>();
		// Same filter as checkUpdateNote, so both phases work on the same set of notebooks.
		if (mNoteId != -1 && mPageNumber != -1) {
			nnotebookArray = NoteStore.Notebooks.getNotesByType(mActivity.getContentResolver(), mNoteId, true);
		} else {
			nnotebookArray = NoteStore.Notebooks.getNotes(mActivity.getContentResolver());
		}
		for (int i = 0; i < nnotebookArray.size(); i++) {
			ArrayList<NNPage> nnpageArray = new ArrayList<NNPage>();
			// With no page number every page of the notebook is loaded; otherwise only the page
			// with that number is added, and a notebook where getPageId returns -1 adds none.
			if (mPageNumber == -1) {
				nnpageArray = NoteStore.Pages.getPages(mActivity.getContentResolver(), nnotebookArray.get(i)._id,
						false);
			} else {
				long pageId = NoteStore.Pages.getPageId(mActivity.getContentResolver(), nnotebookArray.get(i)._id,
						nnotebookArray.get(i).type, mPageNumber);
				if (pageId != -1) {
					NNPage page = NoteStore.Pages.getPage(mActivity.getContentResolver(), pageId);
					nnpageArray.add(page);
				}
			}
			for (int j = 0; j < nnpageArray.size(); j++) {
				// Pages that have a OneNote id are queued only when they were changed after their
				// last sync; a page with an id and no newer change is skipped.
				if (nnpageArray.get(j).onenote_id != null && nnpageArray.get(j).onenote_id.length() != 0) {
					if (nnpageArray.get(j).date_modified > nnpageArray.get(j).onenote_sync_date) {
						// Update Page
						NLog.d("SyncOneNoteAsyncTask page update Note DB ID = " + nnpageArray.get(j).notebook_id
								+ " page DB Id =" + nnpageArray.get(j)._id + " page id= " + nnpageArray.get(j).onenote_id
								+ " Note id =" + nnotebookArray.get(i).onenote_id);

						OneNoteContentInfo tempContent = new OneNoteContentInfo(8, nnotebookArray.get(i)._id, nnpageArray.get(j)._id);
						tempContent.bookTitle = nnotebookArray.get(i).name;
						tempContent.date_modified = nnpageArray.get(j).date_modified;
						tempContent.note_onenote_id = nnotebookArray.get(i).onenote_id;
						tempContent.page_onenote_id = nnpageArray.get(j).onenote_id;
						updatingContents.add(tempContent);

					}
				} else {
					// New Page
					NLog.d("SyncOneNoteAsyncTask page create Note DB ID = " + nnpageArray.get(j).notebook_id
							+ " page DB Id =" + nnpageArray.get(j)._id + " page id= " + nnpageArray.get(j).onenote_id
							+ " Note id =" + nnotebookArray.get(i).onenote_id);

					// New pages carry the notebook's section id but no page id, and makePage sends
					// both types to the same create-page request.
					OneNoteContentInfo tempContent = new OneNoteContentInfo(4, nnotebookArray.get(i)._id, nnpageArray.get(j)._id);
					tempContent.bookTitle = nnotebookArray.get(i).name;
					tempContent.date_modified = nnpageArray.get(j).date_modified;
					tempContent.note_onenote_id = nnotebookArray.get(i).onenote_id;
					updatingContents.add(tempContent);

				}
			}
		}

	}

	private void processOneNote(OneNoteContentInfo info) {
		// The codes match those set by the check methods; any other value does nothing.
		switch (info.DataType) {
		case 2: {
			NLog.d("SyncOneNoteAsyncTask processOneNote NoteNew ");
			// A null list means no response, so no section is made; an empty list from a non-2xx
			// reply still lets makeSection run.
			ArrayList<String> sectionList = getSectionList(true);
			if (sectionList != null) {
				makeSection(info, sectionList);
			}
		}
			break;
		case 3: {
			HashMap<String, String> map = getSectionMap();
			if (map != null) {
				checkSection(info, map);
			}
		}
			break;
		case 4:
			makePage(info);
			break;
		case 8:
			makePage(info);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the section names (isName true) or the section ids from the root notebook, or null
	 * when connect gives no response; a reply other than 200 or 201 yields an empty list.
	 */
	private ArrayList<String> getSectionList(boolean isName) {
		ArrayList<String> ret = new ArrayList<String>();
		NLog.d("OneNoteAsync getSectionList");

		String url = "https://www.onenote.com/api/beta/me/notes/notebooks/" + OneNoteCtrl.getInstance().mRootFolderId + "/sections";
		ResponseData data = null;
		data = connect(url, "GET", null);
		if (data == null) {
			ret = null;
		} else if (data.responseCode == 201 || data.responseCode == 200) {
			HashMap<String, String> map = getIdNameMap(data.is);
			if (isName)
				ret.addAll(map.values());
			else
				ret.addAll(map.keySet());
		}

		return ret;
	}

	/**
	 * Same request as getSectionList but returns the full id-to-name map, null on no response, or
	 * an empty map on a non-2xx reply.
	 */
	private HashMap<String, String> getSectionMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		NLog.d("OneNoteAsync getSectionList");

		String url = "https://www.onenote.com/api/beta/me/notes/notebooks/" + OneNoteCtrl.getInstance().mRootFolderId + "/sections";
		ResponseData data = null;
		data = connect(url, "GET", null);
		if (data == null) {
			ret = null;
		} else if (data.responseCode == 201 || data.responseCode == 200) {
			ret = getIdNameMap(data.is);
		}

		return ret;
	}

	private void checkSection(OneNoteContentInfo info, HashMap<String, String> sectionIdNameMap) {
		NLog.d("OneNoteAsync checkSection info=" + info.bookTitle + ",note_onenote_id=" + info.note_onenote_id);

		boolean bFind = false;
		// Compares the stored section id against every id OneNote returned; only a missing id
		// leads to a new section.
		ArrayList<String> sectionIdList = new ArrayList<String>(sectionIdNameMap.keySet());
		for(String id : sectionIdList){
			if(id.equals(info.note_onenote_id) ){
				bFind = true;
				break;
			}
		}
		if(bFind){
			NLog.d("OneNoteAsync checkSection Success info=" + info.bookTitle + ",note_onenote_id=" + info.note_onenote_id);
		}else{
			NLog.d("OneNoteAsync checkSection Not Exit info=" + info.bookTitle + ",note_onenote_id=" + info.note_onenote_id);
			// The existing names are passed so that the new title can be chosen with the sections
			// already there in view.
			ArrayList<String> sectionNameList = new ArrayList<String>( sectionIdNameMap.values());
			makeSection(info, sectionNameList);
		}
	}

	/**
	 * Create Section (Notebook)
	 * 
	 * @param info
	 */
	private void makeSection(OneNoteContentInfo info, ArrayList<String> sectionList) {
		// The name sent to OneNote is the result of autoRenameBookTitle given the existing section
		// names; it replaces info.bookTitle, which is then used both in the request body and to
		// find the new id in the reply.
		String renameTitle = CommonUtils.autoRenameBookTitle(sectionList, info.bookTitle);
		info.bookTitle = renameTitle;
		NLog.d("OneNoteAsync makeSection info=" + info.bookTitle + ",info.noteId=" + info.noteId + ",info.pageId="
				+ info.pageId);
		final String url = "https://www.onenote.com/api/beta/me/notes/notebooks/" + OneNoteCtrl.getInstance().mRootFolderId + "/sections";
		final ResponseData data;

		try {
			JSONObject obj = new JSONObject();
			obj.put("name", info.bookTitle);

			NLog.d("OneNoteAsync makeSection url=" + url + ",rowData=" + obj.toString());

			data = connect(url, "POST", obj.toString().getBytes());
			if (data == null) {
				return;
			} else if (data.responseCode == 201 || data.responseCode == 200) {
				// The id is looked up in the reply by the section title; it becomes the notebook's
				// OneNote id and the notebook's own modified time is stored as its sync date.
				String id = find(data.is, info.bookTitle, false);
				NoteStore.Notebooks.setNotebookOneNoteId(mActivity.getContentResolver(), info.noteId, id);
				NoteStore.Notebooks.updateNotebookOneNoteSyncDate(mActivity.getContentResolver(), info.noteId, info.date_modified);
				NLog.d("OneNoteAsync makeSection Success info=" + info.bookTitle + ",id=" + id);
			} else {
				
				NLog.d("OneNoteAsync makeSection Fail info=" + info.bookTitle + ",id=16842960");
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			mUrlConnection.disconnect();
		}

	}
	
	
	/**
	 * Create Page (Note)
	 * 
	 * @param info
	 */
	private void makePage(OneNoteContentInfo info) {
		NLog.d("OneNoteAsync makePage info=" + info.bookTitle + ",info.noteId=" + info.noteId + ",info.pageId="
				+ info.pageId + ", Section Id=" + info.note_onenote_id);
		// The page is posted into the section whose id the notebook phase stored, so a notebook
		// whose section could not be made yields an empty id in this URL.
		final String url = "https://www.onenote.com/api/beta/me/notes/sections/" + info.note_onenote_id + "/pages";
		final ResponseData data;

		try {
			// The same boundary string goes into the body and into connect, so the request and its
			// parts agree on the delimiter.
			String boundary = "boundary" + System.currentTimeMillis();
			String rowData = makePageContent(info, boundary);
			NLog.d("OneNoteAsync makePageContent rowData=" + rowData);

			data = connect(url, "POST", rowData.getBytes(), boundary);
			if (data == null) {
				return;
			}

			// On 200 or 201 the new page id is stored and the sync date is set to the page's
			// modified time, so checkUpdatePage queues this page again only after a later change.
			if (data.responseCode == 201 || data.responseCode == 200) {
				String id = find(data.is, null, false);
				NoteStore.Pages.setPageOneNoteGuid(mActivity.getContentResolver(), info.pageId, id);
				NoteStore.Pages.updatePageOneNoteSyncDate(mActivity.getContentResolver(), info.pageId, info.date_modified);
				NLog.d("OneNoteAsync makePage Success info=" + info.bookTitle + ",pageId=" + info.pageId + ",id=" + id);
			} else {
				NLog.d("OneNoteAsync makePage Fail info=" + info.bookTitle + ",id=16842960");
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			mUrlConnection.disconnect();
		}

	}

	private String makePageContent(OneNoteContentInfo info, String boundary) {
		NNPage mPage = NoteStore.Pages.getPage(mActivity.getContentResolver(), info.pageId);
		ArrayList<NNStroke> strokeArrayList = new ArrayList<NNStroke>();
		// A failure while reading strokes leaves the list empty, so the body then holds only the
		// HTML part.
		try {
			strokeArrayList = NoteStore.Strokes.getStrokes(mActivity.getContentResolver(), info.pageId);
		} catch (Exception e) {

		}

		StringBuilder sb = new StringBuilder();

		// The first part is the HTML that names the page; OneNote reads it as the Presentation
		// part.
		sb.append(DELIMITER + boundary + "\r\n");
		sb.append(HTML_HEADER_1 + "\r\n");
		sb.append(HTML_HEADER_2 + "\r\n");
		sb.append("\r\n");
		sb.append(String.format(HTML_DATA, "Page " + mPage.page_number));
		sb.append("\r\n");
		sb.append("\r\n");

		// INKML
		if (strokeArrayList.size() > 0) {
			// The InkML part is added only when the page has strokes, and is built from the page's
			// notebook type, page number and strokes.
			sb.append(DELIMITER + boundary + "\r\n");
			sb.append(INKML_HEADER_1 + "\r\n");
			sb.append(INKML_HEADER_2 + "\r\n");
			sb.append("\r\n");
			sb.append(InkMlUtil.makeInkmlForMS(mPage.notebook_type, mPage.page_number, strokeArrayList));
			sb.append("\r\n");
			sb.append("\r\n");
		}

		// The closing delimiter adds "--" after the boundary to end the multipart body.
		sb.append(DELIMITER + boundary + DELIMITER + "\r\n");

		// A copy of the body is written to "Page N.txt" at the root of external storage, replacing
		// any earlier file for the same page number.
		String filePath = Environment.getExternalStorageDirectory().getPath();
		String filename = "Page " + mPage.page_number + ".txt";
		File file = new File(filePath);
		if (!file.isDirectory()) {
			file.mkdir();
		}
		String fullPath = filePath + File.separator + filename;
		// A write error is only printed, and the body is still returned and sent.
		try {
			FileOutputStream os = new FileOutputStream(fullPath);
			try {
				os.write(sb.toString().getBytes());
				os.flush();
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Trimming drops the CRLF after the closing delimiter, so the sent body ends on the
		// closing delimiter itself.
		return sb.toString().trim();
	}

}
