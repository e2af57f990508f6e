/*
 * Lets the user edit the strokes of one notebook page. The static starter passes the notebook id,
 * notebook type, page number and page DB id. onCreate disconnects a connected pen, reads pen and
 * highlight colors from preferences and the color history, wires the toolbar and color picker, and
 * asks the EditableView to load the page's strokes asynchronously. The toolbar toggles switch the
 * view among SELECTOR, PEN, HIGHLIGHT and ZOOM. The view reports selection, undo/redo availability
 * and progress back through listener callbacks, each of which posts its UI work with
 * runOnUiThread. Saving runs on a background thread that writes changed strokes through NoteStore,
 * sets the result, then either reloads the page or finishes. onDestroy unregisters the download
 * receiver, opens PageDetailActivity and reconnects the pen if this activity had disconnected it.
 */
package kr.dravevel.moleskinenote.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.dialog.ColorPickerCustomView;
import kr.dravevel.moleskinenote.dialog.EditTutorialDialogFragment;
import kr.dravevel.moleskinenote.dialog.ExProgressDialog;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.DrawableView;
import kr.dravevel.moleskinenote.renderer.EditableView;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.moleskinenote.renderer.structure.EditablePage;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

/**
 * Acts as its own listener for the render view (page, gesture and edit events), the color picker
 * panel and the tutorial dialog, so all of that feedback lands in the callbacks at the bottom of
 * this class.
 */
public class PageDetailEditModeActivity extends BaseActivity implements
		DrawablePage.DrawablePageListener, DrawableView.DrawableViewGestureListener, EditablePage.EditablePageListener,
        ColorPickerCustomView.OnColorPickerChangedListener, EditTutorialDialogFragment.OnGuideDlgDismissListener {

    private boolean mSoftIconShow = true;
    /** 필기 복원을 위한 변수 */
    private long notebookId = 0;
    /**
     * A value of 0 is only logged as invalid in onCreate; a negative value is replaced by the type
     * stored in the notebook record. The download receiver also compares against this value to
     * decide whether a broadcast concerns this page.
     */
    private int notebookType = 0;
    private int pageNumber = 0;
    /**
     * Written onto every newly inserted stroke as its page_id during save, and used to stamp the
     * page's edit date.
     */
    public long pageDBId = 0;

    private long modifiedDate = 0;

    /**
     * At most one of the three tool flags is true: each toggle handler, when it switches its own
     * flag on, clears the other two.
     */
    private boolean isPressedSelect;
    private boolean isPressedPencil;
    private boolean isPressedPencil2 = false;

    public EditableView mRenderView;
    private ImageView imgUndoButton;
    private ImageView imgRedoButton;
    private ImageView imgSelectButton;
    private ImageView imgPencilButton;
    private ImageView imgPencil2Button;
    private ImageView imgCopyButton;
    private ImageView imgPasteButton;
    private ImageView imgBinButton;
    private ImageView imgBackButton, imgColorPicker;
    private TextView saveButton;

    /**
     * Set by onSelected from the view. onColorChanged and onThicknessLevelChanged promote it once
     * a uniform color or thickness has been applied to the selection.
     */
    private EditablePage.SelectedType selectedType = EditablePage.SelectedType.NONE;
    private ColorPickerCustomView colorPickerView;

    /**
     * Opaque ARGB default, replaced in onCreate by the color-history entry at the stored pen color
     * index.
     */
    private int penColor = 0xFF191919;
    /**
     * A thickness level that indexes Constants.PEN_THICKNESS_LEVEL_VALUE, not a width; the view
     * only ever receives the looked-up value.
     */
    private int penThickness = 1;
    /**
     * Every later assignment forces the alpha byte to 0x33 while keeping the RGB of the chosen
     * history color.
     */
    private int highlightColor = 0x10191919;
    private int highlightThickness = 1;

    /**
     * mDialog covers view-driven work reported through onRequestProgress; mProgressDialog covers
     * only the save thread.
     */
    private ExProgressDialog mDialog;
    private ProgressDialog mProgressDialog;

    /**
     * True exactly when the last onSelected reported anything other than SelectedType.NONE.
     */
    boolean m_bSelected = false;
    private BroadcastReceiver noteserverReceiver;

    /**
     * Records that onCreate dropped a live pen connection, so onDestroy knows to reconnect it.
     */
    private boolean isPenDisconnected = false;

    /**
     * Request code under which callers receive RESULT_OK when a save wrote stroke changes, and
     * RESULT_CANCELED otherwise.
     */
    public static final int REQ_EDITMODE_CHANGE = 32669;

    /**
     * The extra keys written here must match the ones read back in onCreate. newTask adds
     * FLAG_ACTIVITY_NEW_TASK for callers that need it.
     */
    public static void startPageDetailEditModeActivityForResult(Activity activity, long noteId, int notebookType,
                                                                int pageNumber, long pageDBId, boolean newTask) {



        Intent goDetailIntent = new Intent(activity, PageDetailEditModeActivity.class);
        goDetailIntent.putExtra("notebook_id", noteId);
        goDetailIntent.putExtra("notebook_type", notebookType);
        goDetailIntent.putExtra("page_number", pageNumber);
        goDetailIntent.putExtra("pageDBId", pageDBId);

        if (newTask)
            goDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivityForResult(goDetailIntent, REQ_EDITMODE_CHANGE);

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // Slides the screen in from the bottom; onFinish plays the reverse slide.
        this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);

        FlurryAgent.logEvent(PageDetailEditModeActivity.class.getSimpleName());

        setContentView(R.layout.activity_page_detail_editmode);

        // Editing runs with the pen disconnected. The flag field lets onDestroy restore the
        // connection, and the dialog flag is cleared before the disconnect call.
        if (ServiceBindingHelper.isDeviceConnected()) {
            isPenDisconnected = true;
            Configuration.DISCONNECT_DIALOG_SHOW = false;
            ServiceBindingHelper.disconnectDevice();
        }


        // init param
        Intent i = getIntent();

        notebookId = i.getLongExtra("notebook_id", 0);
        notebookType = i.getIntExtra("notebook_type", 0);
        pageNumber = i.getIntExtra("page_number", 0);
        pageDBId = i.getLongExtra("pageDBId", 0);

        // Bad arguments are only logged. Execution continues, and the page is requested with the
        // zero values.
        if (notebookId == 0 || notebookType == 0 || pageDBId == 0) {
            NLog.e("PageDetailEditModeActivity] onCreate - Invalid arguments for page rendering: notebookId(" + notebookId + "), notebookType(" + notebookType + "), pageNumber(" + pageNumber + "), pageId(" + pageDBId + ")");
        }



        // NoteType 정보가 유효하지 않으면 노트 정보에서 읽어야 한다.
        if( notebookType < 0 ){
            // Only a negative type triggers this lookup. For example, a type of -1 becomes nb.type
            // from the stored notebook, while a type of 0 passes through unchanged.
            final NNNotebook nb = NoteStore.Notebooks.getNote(getContentResolver(), notebookId);
            notebookType = nb.type;
            NLog.d("PageDetailEditModeActivity] onCreate - Invalid notebookType. get notebookType from Notebook Info. new notebookType : " + notebookType);
        }

        // action Bar hide
        if(getActionBar() != null)
            getActionBar().hide();

        // default 색 설정이 변경 되었을 시 현재 설정된 색으로 변경해 준다
        int[][] tempHistory = CommonUtils.getColorHistory(this);
        int colorIndex = PrefHelper.getInstance(this).getEditPenColorIndex();
        penColor = tempHistory[colorIndex][0];

        penThickness = PrefHelper.getInstance(this).getEditPenSize();

        colorIndex = PrefHelper.getInstance(this).getEditHighlightColorIndex();
        // For example, a history color of 0xFF112233 becomes 0x00112233 after the mask and
        // 0x33112233 after the add: the same RGB at alpha 0x33.
        highlightColor = (tempHistory[colorIndex][0] & 0x00FFFFFF)+0x33000000;
        highlightThickness = PrefHelper.getInstance(this).getEditHighlightSize();

        // The toolbar and picker views are looked up and given listeners before the render view
        // starts loading, so callbacks from the view find them already in place.
        initColorPicker();
        initEditButton(); // init pen mode buttons.

		mRenderView = (EditableView)findViewById(R.id.render_view);
        mRenderView.init(this, this);
        mRenderView.setEditablePageListener(this);
        // Pen and highlight settings are pushed into the view before renderPage starts the stroke
        // load.
        mRenderView.setPen(penColor, Constants.PEN_THICKNESS_LEVEL_VALUE[PrefHelper.getInstance(this).getEditPenSize()]);
        mRenderView.setHighlight(highlightColor, Constants.PEN_THICKNESS_LEVEL_VALUE[PrefHelper.getInstance(this).getEditHighlightSize()]);

        renderPage();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mDialog = new ExProgressDialog(this);
        mDialog.setCancelable(false);

        showEditGuide();

        // Reacts only to download-state broadcasts whose notebook type equals this page's type and
        // whose state is 3. It then re-reads the page size and offset from PageSizeProvider and
        // forces a full redraw of the page frame buffer. The defaults of -2 and -1 stand in for
        // missing extras.
        noteserverReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.note_download_state")) {
                    final int downloadNoteType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -2);
                    if (downloadNoteType == notebookType) {
                        int downloadState = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", -1);
                        if (downloadState == 3) {
                            if (mRenderView != null && mRenderView.m_page != null) {
                                float width = PageSizeProvider.getInstance().getWidth(notebookType, pageNumber);
                                float height = PageSizeProvider.getInstance().getHeight(notebookType, pageNumber);
                                float dx = PageSizeProvider.getInstance().getDx(notebookType, pageNumber);
                                float dy = PageSizeProvider.getInstance().getDy(notebookType, pageNumber);
                                mRenderView.setPaperSizeAndOffset(width, height, dx, dy);
                                mRenderView.m_page.RedrawFrameBuffer(true, true);
                            }
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(noteserverReceiver, intentFilter3);

		System.gc();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Halts the view's background work whenever the activity leaves the foreground; onResume
        // does not restart it.
        if(mRenderView != null)
            mRenderView.stopBackgroundJobs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only REQ_COLOR_PICKER with RESULT_OK is handled. -1 marks a missing extra, so a color
        // of -1 (opaque white, 0xFFFFFFFF) is ignored the same way.
        if(requestCode == ColorPickerDialogActivity.REQ_COLOR_PICKER && resultCode == RESULT_OK) {
            final int color = data.getIntExtra("color", -1);
            final int colorIndex = data.getIntExtra("colorIndex", -1);
            if(color != -1 && colorIndex != -1) {
                if(colorPickerView != null) {
                    colorPickerView.changeColor(color, colorIndex);
                }
            }
        }
        // The request is passed to the base class whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The picker button starts GONE and the panel INVISIBLE. They appear only through
     * showColorPickerButton and openColorPicker once a tool or a selection needs them.
     */
    private void initColorPicker(){
        imgColorPicker = (ImageView)findViewById(R.id.imgColorPicker);
        imgColorPicker.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openColorPicker();
            }
        });
        imgColorPicker.setVisibility(View.GONE);

        colorPickerView = (ColorPickerCustomView)findViewById(R.id.colorPickerView);
        colorPickerView.setOnColorPickerChangedListener(this);
        colorPickerView.setActivity(this);
        colorPickerView.setVisibility(View.INVISIBLE);
    }

	/**
	 * Undo, redo and bin start disabled. They are turned on later by onActivateUndo,
	 * onActivateRedo and onSelected respectively.
	 */
	private void initEditButton(){
        saveButton = (TextView)findViewById(R.id.edit_btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save(false) keeps the activity open and reloads the page after writing.
                save(false);
            }
        });

        imgBackButton = (ImageView)findViewById(R.id.imgX);
        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the close icon through the same unsaved-changes prompt as the system back
                // key.
                onBackPressed();
            }
        });

		imgUndoButton = (ImageView)findViewById(R.id.edit_button_undo);
        imgUndoButton.setEnabled(false);
		imgUndoButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
                mRenderView.unDo();
			}
		});

		imgRedoButton = (ImageView)findViewById(R.id.edit_button_redo);
        imgRedoButton.setEnabled(false);
		imgRedoButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
                mRenderView.reDo();
			}
		});

		imgSelectButton = (ImageView)findViewById(R.id.edit_button_select);
		imgSelectButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				
				// Toggling select on clears the pen and highlight tools and their icons and hides
				// the picker. Toggling it off drops back to ZOOM.
				isPressedSelect = !isPressedSelect;
				
				if(isPressedSelect){
					isPressedPencil = isPressedPencil2 = false;
                    hideColorPickerButton();
                    mRenderView.setMode(EditablePage.EditMode.SELECTOR);
					imgSelectButton.setImageResource(R.drawable.btn_edit_select_focus);
					imgPencilButton.setImageResource(R.drawable.btn_edit_pen);
					imgPencil2Button.setImageResource(R.drawable.btn_edit_highlight);
				}else{
                    mRenderView.setMode(EditablePage.EditMode.ZOOM);
					imgSelectButton.setImageResource(R.drawable.btn_edit_select);
				}
			}
		});
		
		imgPencilButton = (ImageView)findViewById(R.id.edit_button_pencil);
		imgPencilButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
                isPressedPencil = !isPressedPencil;
                if(isPressedPencil){
                    isPressedSelect = isPressedPencil2 = false;
                    // setMode must run before openColorPicker, because the picker chooses its
                    // contents from the view's current mode.
                    mRenderView.setMode(EditablePage.EditMode.PEN);
                    imgSelectButton.setImageResource(R.drawable.btn_edit_select);
                    imgPencilButton.setImageResource(R.drawable.btn_edit_pen_focus);
                    imgPencil2Button.setImageResource(R.drawable.btn_edit_highlight);
                    openColorPicker();
                }else{
                    // Turning the pen off hides the picker and returns to ZOOM; only this icon is
                    // reset, since the other tools are already off.
                    hideColorPickerButton();
                    mRenderView.setMode(EditablePage.EditMode.ZOOM);
                    imgPencilButton.setImageResource(R.drawable.btn_edit_pen);
                }

            }
		});

		imgPencil2Button = (ImageView)findViewById(R.id.edit_button_pencil2);
		imgPencil2Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
                isPressedPencil2 = !isPressedPencil2;
                if(isPressedPencil2){
                    isPressedSelect = isPressedPencil = false;
                    // As with the pen, HIGHLIGHT mode is set first so that openColorPicker fills
                    // the panel with highlight values.
                    mRenderView.setMode(EditablePage.EditMode.HIGHLIGHT);
                    imgSelectButton.setImageResource(R.drawable.btn_edit_select);
                    imgPencilButton.setImageResource(R.drawable.btn_edit_pen);
                    imgPencil2Button.setImageResource(R.drawable.btn_edit_highlight_focus);
                    openColorPicker();
                }else{
                    hideColorPickerButton();
                    mRenderView.setMode(EditablePage.EditMode.ZOOM);
                    imgPencil2Button.setImageResource(R.drawable.btn_edit_highlight);
                }
			}
		});
		
		imgBinButton = (ImageView)findViewById(R.id.edit_button_bin);
        imgBinButton.setEnabled(false);
		imgBinButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Acts on the current selection; the button is enabled only while onSelected
				// reports one.
				mRenderView.delete();
			}
		});
	}

	/**
	 * Stops any running load first, then sets the paper size and offset for this notebook type and
	 * page before requesting the strokes.
	 */
	private void renderPage() {
		if(mRenderView != null) {

            mRenderView.stopBackgroundJobs();
            
            float width = PageSizeProvider.getInstance().getWidth(notebookType, pageNumber);
            float height = PageSizeProvider.getInstance().getHeight(notebookType, pageNumber);
            float dx = PageSizeProvider.getInstance().getDx(notebookType, pageNumber);
            float dy = PageSizeProvider.getInstance().getDy(notebookType, pageNumber);
            
            mRenderView.setPaperSizeAndOffset(width, height, dx, dy);
            NLog.d("PageRenderFragment => renderPage( noteBookId : " + notebookId  + ", notebookType : " + notebookType + ", pageNumber : " + pageNumber + ")");

            mRenderView.loadPageStrokesAsync((int) notebookId, notebookType, pageNumber, false, pageDBId, true);
		}
	}

    /**
     * Locks portrait while the tutorial is pending; onGuideDlgDismiss unlocks it. The fragment is
     * added 200 ms later on the main thread. commitAllowingStateLoss keeps the commit from
     * throwing if the activity state has already been saved by then.
     */
    private void showEditGuide() {
        if( PrefHelper.getInstance(this).getShowEditGuide() ) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    EditTutorialDialogFragment dlg = new EditTutorialDialogFragment();
                    ft.add( dlg, "edit_tutorial_dialog_fragment");
                    ft.commitAllowingStateLoss();
                }
            }, 200);
		}
	}

	/**
	 * isLast is true only when called from the back prompt; after writing, the activity then
	 * finishes instead of reloading. With no changed ids and no pending temp undo nothing is
	 * written, and only an explicit save shows the success toast.
	 */
	private void save(final boolean isLast){

        if(mRenderView.getChangeIdList().size() == 0 && mRenderView.getTempUndoSize() == 0){
            if(!isLast)
                CommonUtils.showToast(PageDetailEditModeActivity.this, R.string.t_page_save_success);
            return;
        }

        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The dialog is posted to the UI thread, and this thread continues with the
                // database work without waiting for it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialg(getResources().getString(R.string.edit_save_loading));
                    }
                });

                // Runs before getChangeIdList is read below, so the list reflects this step.
                if (mRenderView.getTempUndoSize() > 0)
                    mRenderView.processSelectUndo(false);

                final ArrayList<Long> list = mRenderView.getChangeIdList();

                // 필기객체 업데이트
                final ArrayList<Long> changeList = new ArrayList<Long>();

                // 지운 필기객체 리스트 [del_id, stroke]
                final HashMap<Long, NNStroke> deleteStrokes = new HashMap<Long, NNStroke>();
                // 추가된 필기객체 리스트 [staticId, dbId]
                final HashMap<Long, Long> insertStrokeIds = new HashMap<Long, Long>();

                // Removes duplicate ids while keeping first-seen order, for example [5, 7, 5]
                // becomes [5, 7]. Each contains check scans the list, so the cost grows
                // quadratically with the number of changes.
                for(Long id: list){
                    if(!changeList.contains(id)){
                        changeList.add(id);
                    }
                }

                boolean onChange = false;
                // The archived and new strokes are copied into local lists, and the loops below
                // iterate the copies.
                final LinkedList<NNStroke> tempList = new LinkedList<NNStroke>();
                tempList.addAll(mRenderView.getArchivedStrokes());

                final LinkedList<NNStroke> tempList2 = new LinkedList<NNStroke>();
                tempList2.addAll(mRenderView.getNewStrokes());

                // DB에 적용하는 부분
                final ContentResolver res = getContentResolver();
                // Archived strokes already have DB rows. A changed one flagged isDelete has its
                // row deleted and is remembered in deleteStrokes; any other changed one is updated
                // in place with the insert flag false.
                for(NNStroke s: tempList){
                    if(changeList.contains(s._id)){
                        if(s.isDelete){
                            deleteStrokes.put(s._id, s);
                            onChange = true;
                            NoteStore.Strokes.deleteWriteStroke(PageDetailEditModeActivity.this, res, s);
                        }else{
                            onChange = true;
                            NoteStore.Strokes.updateWriteStroke(PageDetailEditModeActivity.this, res, s, false);
                        }
                    }
                }

                long id;
                // A changed new stroke that is not deleted gets this page's type and DB id, is
                // written with the insert flag true, and has the returned DB id mapped from its
                // in-memory _id. A deleted new stroke gets no DB call here; it is only recorded,
                // and it does not set onChange.
                for(NNStroke s: tempList2){
                    if(changeList.contains(s._id)){
                        if(!s.isDelete){
                            onChange = true;
                            s.notebook_type = notebookType;
                            s.page_id = pageDBId;
                            id = NoteStore.Strokes.updateWriteStroke(PageDetailEditModeActivity.this, res, s, true);
                            // staticID, dbID
                            insertStrokeIds.put(s._id, id);
                        }else{
                            deleteStrokes.put(s._id, s);
                        }
                    }
                }

                // Runs on every save that got past the early return, even when onChange ends up
                // false.
                NoteStore.Pages.updatePageEditDate(res, pageDBId);

                if(onChange){
                    setResult(Activity.RESULT_OK);
                }else{
                    setResult(Activity.RESULT_CANCELED);
                }
                if (!isLast) {
                    // Gives the view the id mapping and the deleted strokes before it reloads the
                    // page from the database.
                    mRenderView.setInsertStrokes(insertStrokeIds);
                    mRenderView.addDeleteStrokes(deleteStrokes);
                    mRenderView.loadPageStrokesAsync((int) notebookId, notebookType, pageNumber, true, pageDBId, false, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialg(true);
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialg(true);
                            // Calls the base implementation directly so the overridden
                            // onBackPressed does not show the unsaved-changes prompt again.
                            PageDetailEditModeActivity.super.onBackPressed();
                        }
                    });
                }
            }
        });
        // As a daemon thread it does not keep the process alive on its own.
        saveThread.setDaemon(true);
        saveThread.start();
    }

    /**
     * Both save paths call this from the UI thread, and the dialog itself is created in onCreate.
     */
    private void showProgressDialg(String msg){
        mProgressDialog.setMessage(msg);
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * isSave adds the success toast after the dialog is dismissed.
     */
    private void hideProgressDialg(boolean isSave){
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if(isSave)
            CommonUtils.showToast(PageDetailEditModeActivity.this, R.string.t_page_save_success);
    }

    /**
     * Fades the button in only when it is hidden, so repeated calls do not restart the animation;
     * the icon is refreshed every time.
     */
    private void showColorPickerButton(){
        if(imgColorPicker != null){
            if(imgColorPicker.getVisibility() != View.VISIBLE){
                imgColorPicker.clearAnimation();
                imgColorPicker.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                imgColorPicker.setVisibility(View.VISIBLE);
            }
        }
        refreshColorPickerIcon();
    }
    /**
     * Closes the panel first, then fades the button out if it is showing.
     */
    private void hideColorPickerButton(){
        closeColorPicker();
        if(imgColorPicker != null){
            if(imgColorPicker.getVisibility() == View.VISIBLE){
                imgColorPicker.clearAnimation();
                imgColorPicker.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                imgColorPicker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the picker button icon for the current mode. If no branch produces a bitmap, for
     * example when nothing is selected, null is set and the icon is cleared.
     */
    private void refreshColorPickerIcon(){
        if(mRenderView != null && mRenderView.getMode() != null) {
            Bitmap bmp = null;
            if (mRenderView.getMode() == EditablePage.EditMode.PEN)
                bmp = ColorPickerCustomView.createPickerIcon(this, penColor, penThickness, false);
            else if (mRenderView.getMode() == EditablePage.EditMode.HIGHLIGHT)
                bmp = ColorPickerCustomView.createPickerIcon(this, (highlightColor & 0x00FFFFFF) - 0x01000000, highlightThickness, false);
            else {
                if (m_bSelected) {
                    if( selectedType == EditablePage.SelectedType.DIFF_ATTR){
                        bmp = ColorPickerCustomView.createPickerIcon(this, 0x00000000, 0, false);
                    }
                    else if(selectedType != EditablePage.SelectedType.NONE) {
                        if(mRenderView.getSelecetStrokes().size() == 0){
                            bmp = ColorPickerCustomView.createPickerIcon(this, 0x00000000, 0, false);
                        }else {
                            int color = 0xFFFFFFFF;
                            int thick = -2;
                            // With EQUAL_COLOR_ATTR the icon shows the first stroke's color at
                            // thickness 2. With EQUAL_THICK_ATTR it shows white with the first
                            // stroke's level. With EQUAL_All_ATTR it shows both from the first
                            // stroke.
                            if (selectedType == EditablePage.SelectedType.EQUAL_All_ATTR || selectedType == EditablePage.SelectedType.EQUAL_COLOR_ATTR) {
                                color = mRenderView.getSelecetStrokes().get(0).mColor;
                                thick = 2;
                            }
                            if (selectedType == EditablePage.SelectedType.EQUAL_All_ATTR || selectedType == EditablePage.SelectedType.EQUAL_THICK_ATTR) {
                                thick = CommonUtils.thicknessToLevel(mRenderView.getSelecetStrokes().get(0).mThickness);
                            }
                            bmp = ColorPickerCustomView.createPickerIcon(this, color, thick, false);
                        }
                    }

                }
            }
            imgColorPicker.setImageBitmap(bmp);
        }
    }

    /**
     * Re-reads the stored color index on every open, so the pen and highlight colors follow the
     * preferences. Thickness comes from the fields instead.
     */
    private void openColorPicker(){
        if(mRenderView != null && mRenderView.getMode() != null) {
            // 대표 3가지 색(펜, 하이라이트, 선택시)을 우선 셋팅
            // 설정에서 변경시 값 변경, 값 변경될시 적용
            int[][] tempHistory = CommonUtils.getColorHistory(this);

            if (mRenderView.getMode() == EditablePage.EditMode.PEN) {
                int colorIndex = PrefHelper.getInstance(this).getEditPenColorIndex();
                penColor = tempHistory[colorIndex][0];
                colorPickerView.set(penColor, penThickness, ColorPickerCustomView.PickerType.PEN);
                mRenderView.setPen(penColor, Constants.PEN_THICKNESS_LEVEL_VALUE[PrefHelper.getInstance(this).getEditPenSize()]);
            } else if (mRenderView.getMode() == EditablePage.EditMode.HIGHLIGHT) {
                int colorIndex = PrefHelper.getInstance(this).getEditHighlightColorIndex();
                highlightColor = (tempHistory[colorIndex][0] & 0x00FFFFFF) + 0x33000000;
                colorPickerView.set(highlightColor, highlightThickness, ColorPickerCustomView.PickerType.HIGHLIGHT);
                mRenderView.setHighlight(highlightColor, Constants.PEN_THICKNESS_LEVEL_VALUE[PrefHelper.getInstance(this).getEditHighlightSize()]);
            } else {
                // In selector mode with SelectedType.NONE, no set call is made, and the panel
                // opens with whatever values it last held.
                if (selectedType == EditablePage.SelectedType.DIFF_ATTR) {
                    // 선택된 스트록 색과 두께가 다르면 색과 두께 모두 선택 없음으로 표시
                    colorPickerView.set(0xFFFFFFFF, -2, ColorPickerCustomView.PickerType.NONE);
                } else if (selectedType != EditablePage.SelectedType.NONE) {
                    if(mRenderView.getSelecetStrokes().size() == 0){
                        colorPickerView.set(0xFFFFFFFF, -2, ColorPickerCustomView.PickerType.NONE);
                    }else {
                        int color = 0xFFFFFFFF;
                        int thick = -2;
                        ColorPickerCustomView.PickerType type = ColorPickerCustomView.PickerType.NONE;
                        if (selectedType == EditablePage.SelectedType.EQUAL_All_ATTR || selectedType == EditablePage.SelectedType.EQUAL_COLOR_ATTR) {
                            color = mRenderView.getSelecetStrokes().get(0).mColor;
                            // A first stroke whose type is 2 opens the picker as HIGHLIGHT; any
                            // other type opens it as PEN. The picker type stays NONE unless the
                            // colors are uniform.
                            if(mRenderView.getSelecetStrokes().get(0).type == 2)
                                type = ColorPickerCustomView.PickerType.HIGHLIGHT;
                            else
                                type = ColorPickerCustomView.PickerType.PEN;
                        }
                        if (selectedType == EditablePage.SelectedType.EQUAL_All_ATTR || selectedType == EditablePage.SelectedType.EQUAL_THICK_ATTR)
                            thick = CommonUtils.thicknessToLevel(mRenderView.getSelecetStrokes().get(0).mThickness);
                        colorPickerView.set(color, thick, type);
                    }
                }
            }

            //  open animation
            if (colorPickerView.getVisibility() != View.VISIBLE) {
                colorPickerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
                colorPickerView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Hides the panel as GONE. initColorPicker used INVISIBLE, and both fail the VISIBLE checks
     * used elsewhere.
     */
    private void closeColorPicker(){
        // COLOR PICKER VIEW
        if(colorPickerView.getVisibility() == View.VISIBLE) {
            colorPickerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout));
            colorPickerView.setVisibility(View.GONE);
        }
    }

	@Override
	public void onFinish() {
        // Reverses the slide-in transition started in onCreate.
        this.overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}
	
	@Override
	public void onBackPressed() {

        // Uses the same emptiness test as save. With nothing changed the activity closes
        // immediately; otherwise the user chooses among save, discard and cancel.
        if(mRenderView.getChangeIdList().size() == 0 && mRenderView.getTempUndoSize() == 0) {
            super.onBackPressed();
        }else{
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            String title = getString(R.string.edit_dlg_save_title);
            String message =  getString(R.string.edit_dlg_save_msg);
            ab.setTitle(title);
            ab.setMessage(message);
            ab.setPositiveButton(R.string.edit_dlg_bt_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // save(true) finishes the activity after the write completes.
                    save(true);
                }
            });
            ab.setNeutralButton(R.string.edit_dlg_bt_notsave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Discards the changes by finishing through the base implementation, which
                    // skips this prompt.
                    PageDetailEditModeActivity.super.onBackPressed();
                }
            });
            ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            ab.show();
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(noteserverReceiver);
        // Opens the page viewer for the same notebook and page every time this activity is
        // destroyed.
        PageDetailActivity.startPageDetailActivity(PageDetailEditModeActivity.this, notebookId, pageDBId);

        imgColorPicker.setOnClickListener(null);

        clearResources();

        // Reconnects only if onCreate dropped the connection, and sets the toast flag beforehand.
        if(isPenDisconnected){
            Configuration.CONNECTION_TOAST_SHOW = true;
            connectRegisteredPen();
        }
    }

    @Override
    public void onCatchSingleTab() {

    }

    /**
     * After this the field is null. Callbacks that check mRenderView for null simply do nothing
     * from then on.
     */
    public void clearResources() {
        if(mRenderView != null) {
            mRenderView.stopBackgroundJobs();
            mRenderView.clear();
            mRenderView = null;
        }
    }

    @Override
    public void onSelected(EditablePage.SelectedType selectedType) {
        this.selectedType = selectedType;

        m_bSelected = (this.selectedType == EditablePage.SelectedType.NONE ? false:true);
        // A local copy that the runnable can capture.
        boolean isSelected = m_bSelected;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(imgCopyButton != null){
                    if(m_bSelected){
                        imgCopyButton.setEnabled(true);
                    }else{
                        imgCopyButton.setEnabled(false);
                    }
                }

                imgBinButton.setEnabled(isSelected);

                if(isSelected){
                    imgSelectButton.setImageResource(R.drawable.btn_edit_select_cancel_focus);
                } else {
                    if(mRenderView != null && mRenderView.getMode() == EditablePage.EditMode.SELECTOR)
                        imgSelectButton.setImageResource(R.drawable.btn_edit_select_focus);
                    else
                        imgSelectButton.setImageResource(R.drawable.btn_edit_select);
                }

                if(mRenderView != null && mRenderView.getMode() != null) {
                    NLog.d("mRenderView.getMode()=" + mRenderView.getMode());
                    if(mRenderView.getMode() == EditablePage.EditMode.SELECTOR) {
                        if (selectedType == EditablePage.SelectedType.NONE)
                            hideColorPickerButton();
                        else
                            openColorPicker();
                    }
                }
            }
        });
    }

    @Override
    public void onActivateUndo(final boolean activate) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                imgUndoButton.setEnabled(activate);
            }
        });
    }

    @Override
    public void onActivateRedo(final boolean activate) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                imgRedoButton.setEnabled(activate);
            }
        });
    }

    @Override
    public void onRequestProgress(final boolean isStart) {
        if(isStart){
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    NLog.d("onRequestProgress isStart=" + isStart + "mDialog.isShowing=" + mDialog.isShowing());

                    if(!mDialog.isShowing())
                        mDialog.show();
                }
            });

        }else{
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    NLog.d("onRequestProgress isStart=" + isStart + "mDialog.isShowing=" + mDialog.isShowing());
                    if(mDialog.isShowing())
                        mDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onColorChanged(int index) {
        if(mRenderView != null && mRenderView.getMode() != null) {
            if (mRenderView.getMode() == EditablePage.EditMode.PEN) {
                int[][] tempHistory = CommonUtils.getColorHistory(this);
                penColor = tempHistory[index][0];
                mRenderView.setPen(penColor, Constants.PEN_THICKNESS_LEVEL_VALUE[penThickness]);
                PrefHelper.getInstance(this).setEditPenColorIndex(index);
                NLog.d("mRenderView.getMode()=" + mRenderView.getMode() + "penColor="+penColor);
            } else if (mRenderView.getMode() == EditablePage.EditMode.HIGHLIGHT) {
                int[][] tempHistory = CommonUtils.getColorHistory(this);
                highlightColor = tempHistory[index][0];
                // Same alpha rule as in onCreate, for example 0xFF445566 becomes 0x33445566.
                highlightColor = (highlightColor & 0x00FFFFFF) + 0x33000000;
                mRenderView.setHighlight(highlightColor, Constants.PEN_THICKNESS_LEVEL_VALUE[highlightThickness]);
                PrefHelper.getInstance(this).setEditHighlightColorIndex(index);
                NLog.d("mRenderView.getMode()=" + mRenderView.getMode() + "highlightColor=" + highlightColor);
            } else if (mRenderView.getMode() == EditablePage.EditMode.SELECTOR) {
                if (m_bSelected) {
                    int[][] tempHistory = CommonUtils.getColorHistory(this);
                    mRenderView.changeColor(tempHistory[index][0]);
                    if(selectedType == EditablePage.SelectedType.DIFF_ATTR)
                        selectedType = EditablePage.SelectedType.EQUAL_COLOR_ATTR;
                    else if(selectedType == EditablePage.SelectedType.EQUAL_THICK_ATTR)
                        selectedType = EditablePage.SelectedType.EQUAL_All_ATTR;
                }
            }
        }
    }

    @Override
    public void onThicknessLevelChanged(int level) {
        if(mRenderView != null && mRenderView.getMode() != null) {
            if (mRenderView.getMode() == EditablePage.EditMode.PEN) {
                penThickness = level;
                mRenderView.setPen(penColor, Constants.PEN_THICKNESS_LEVEL_VALUE[penThickness]);
                PrefHelper.getInstance(this).setEditPenSize(penThickness);
                NLog.d("mRenderView.getMode()=" + mRenderView.getMode() + "penThickness="+penThickness);
            } else if (mRenderView.getMode() == EditablePage.EditMode.HIGHLIGHT) {
                highlightThickness = level;
                mRenderView.setHighlight(highlightColor, Constants.PEN_THICKNESS_LEVEL_VALUE[highlightThickness]);
                PrefHelper.getInstance(this).setEditHighlightSize(highlightThickness);
                NLog.d("mRenderView.getMode()=" + mRenderView.getMode() + "highlightThickness="+highlightThickness);
            } else if (mRenderView.getMode() == EditablePage.EditMode.SELECTOR) {
                if (m_bSelected) {
                    mRenderView.changeThickness(Constants.PEN_THICKNESS_LEVEL_VALUE[level]);
                    if(selectedType == EditablePage.SelectedType.DIFF_ATTR)
                        selectedType = EditablePage.SelectedType.EQUAL_THICK_ATTR;
                    else if(selectedType == EditablePage.SelectedType.EQUAL_COLOR_ATTR)
                        selectedType = EditablePage.SelectedType.EQUAL_All_ATTR;
                }
            }
        }
    }

    @Override
    public void onClosed() {
        showColorPickerButton();
        refreshColorPickerIcon();
    }

    @Override
    public void onGuideDlgDismiss() {
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
