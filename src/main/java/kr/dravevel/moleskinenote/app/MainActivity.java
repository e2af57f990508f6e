/*
 * Main screen that hosts a non-swipeable pager whose pages are the drawer menu's fragments, a
 * sliding side menu that holds the drawer, and receivers for app-wide broadcasts. onCreate builds
 * the pager and menu first, shows page 0, starts background note and OCR list checks, and then
 * registers three receivers that onDestroy unregisters. Drawer selections arrive through
 * onMenuItemSelected and either launch an activity or call switchFragment, which moves the pager
 * and sets the up icon and title. The Home and Back keys first try popBackStacks, then
 * page-specific panel handling. onSaveInstanceState stores each cached page's fragment class name
 * by position so initLayout can hand restored fragments back to the adapter.
 */
package kr.dravevel.moleskinenote.app;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.DrawerMenu.Item;
import kr.dravevel.moleskinenote.NeoNoteApplication;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.audio.RecorderCtrlService;
import kr.dravevel.moleskinenote.broadcast.EmailSelectActivity;
import kr.dravevel.moleskinenote.broadcast.OfflineTransferDialogActivity;
import kr.dravevel.moleskinenote.calendar.OutlookCalendarCtrl;
import kr.dravevel.moleskinenote.ctrl.AsyncOcrAllowList;
import kr.dravevel.moleskinenote.dialog.EditAppTutorialDialogFragment;
import kr.dravevel.moleskinenote.fragment.SettingEmailFragment;
import kr.dravevel.moleskinenote.fragment.SettingFragment;
import kr.dravevel.moleskinenote.fragment.SettingTranscribeFragment;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.noteserver.AsyncNoteServerListener;
import kr.dravevel.moleskinenote.noteserver.DownloadNoteData;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.one.OneNoteCtrl;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.widget.NonSwipeableViewPager;
import kr.dravevel.moleskinenote.widget.SlidingUpPanelLayout;
import kr.dravevel.sdk.util.NLog;

/**
 * The pager position of every page equals that item's index in DrawerMenu, so switchFragment, the
 * adapter and the push handlers all address pages by DrawerMenu position.
 */
public class MainActivity extends BaseSlidingActivity implements DrawerMenuFragment.OnMenuItemSelectedListener {

	/**
	 * Lives in the behind (sliding) view and reports selections back through onMenuItemSelected.
	 */
	private DrawerMenuFragment menuFrag;
	private NonSwipeableViewPager mViewPager;
	/**
	 * Created in initLayout and read by switchFragment, popBackStacks, onSaveInstanceState and
	 * getCurrentView; its cache decides which fragment instance each page index maps to.
	 */
	public MenuViewPageAdapter mAdapter;
	/**
	 * Set to this at the start of onCreate, before any receiver or menu handler that reads it can
	 * run.
	 */
	private Context mContext;

	private boolean isFirstShow = true;
	private int startPage = 0; // 시작 페이지

    private static final int REQ_PUSH_PERMISSION = 4113;
    private static final int REQ_EXTERNAL_GD_PERMISSION = 4114;
    /**
     * Bundle key for the list of fragment class simple names, indexed by pager position with null
     * gaps.
     */
    private static final String SAVE_INSTANCE_FRAGMENT_NAME_LIST = "fragment_list";
    private PushManager pushManager;
    /**
     * Set only by the "notebookArchives" selection just before it switches to page 0, so that
     * switchFragment does not expand the library panel; every menu selection first resets it to
     * false.
     */
    private boolean mArchivedSelected = false;

    /**
     * Turns email-app selection and offline-transfer broadcasts into their dialog activities with
     * the broadcast's extras copied across, and turns render-start broadcasts into a delayed page
     * open.
     */
    BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("kr.dravevel.moleskinenote.broadcast.action.default_email_app_select".equals(action)) {
                Intent i = new Intent(context, EmailSelectActivity.class);
                i.putExtras(intent.getExtras());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if ("kr.dravevel.moleskinenote.broadcast.action.offline_data_transfer_start".equals(action)) {
                Intent i = new Intent(context, OfflineTransferDialogActivity.class);
                i.putExtras(intent.getExtras());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if("kr.dravevel.moleskinenote.broadcast.action.rendering_page_start".equals(action)) {
                // Both ids default to 0 when the extra is missing, so the check below opens a page
                // only when both were supplied with positive values.
                final long notebookId = intent.getLongExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_id", 0);
                final long pageId = intent.getLongExtra("kr.dravevel.moleskinenote.broadcast.extra.page_id", 0);

                NLog.d("ACTION_RENDERING_PAGE_START notebookId=" + notebookId + ",pageId=" + pageId);

                if(notebookId > 0 && pageId > 0) {
                    // The calibration flag is read when the runnable fires one second later, not
                    // when the broadcast arrives, so turning calibration on during that second
                    // cancels the page open.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!Constant.isCalibrationOn) {
                                PageDetailActivity.startPageDetailActivity(MainActivity.this, notebookId, pageId, true);
                            }
                        }
                    }, 1000);
                }
            }
        }
    };

	/**
	 * Handles push broadcasts while the app is running: either shows the push dialog or navigates
	 * to a menu target.
	 */
	BroadcastReceiver mPushBroadcastReceiver = new BroadcastReceiver() { 
		@Override public void onReceive(Context context, Intent intent) { 
			if (intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.push_app_running")) {
				boolean isdialog = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.push_is_dialog", false) ;
				if (isdialog == true) {
					Intent newIntent = new Intent(context, PushDialogActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(newIntent);
				} else {
					chkPushRun(false);
				}
			} else 	if (intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.push_go_menu")) {
				// The menu code defaults to -1. 0 shows drawer item 4, 1 opens the notice screen,
				// 2 shows the first drawer item tagged "firmUpgrade", and any other value does
				// nothing.
				int menu = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.push_gomenu",-1);
				if (menu == 0) {
					switchFragment(DrawerMenu.getItem(4));
					getSlidingMenu().showContent();
				} else if (menu == 1) { 
					Intent newintent = new Intent(mContext, NoticeActivity.class);
					int page = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.push_notinumber",-1);
					// The notice number is forwarded only when it is positive, so NoticeActivity
					// receives no extra for 0 or a missing value.
					if (page > 0) {
						newintent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.push_notinumber", page); 
					}
					mContext.startActivity(newintent);
				} else if (menu == 2) {
					// Linear scan of the drawer items; the first match wins, and if no item has
					// the tag nothing happens and the sliding menu stays as it is.
					for (int i=0; i<DrawerMenu.getDrawerMenus().size();i++) {
						Item item = DrawerMenu.getItem(i) ;
						if (item.mTag.equals("firmUpgrade")) {
							switchFragment(item);
							getSlidingMenu().showContent();
							break;
						}
					}
				}
			} 
		} 
	};
 

	/**
	 * Only logs the PUSH_RECEIVE_EVENT extra when present; it takes no other action.
	 */
	BroadcastReceiver mRegisterBroadcastReceiver  = new BaseRegistrationReceiver()
	{ 
		@Override 
		public void onRegisterActionReceive(Context context, Intent intent) { 
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) { 
				Log.d("" , "mRegisterBroadcastReceiver " + intent.getExtras().getString("PUSH_RECEIVE_EVENT")) ;

			} 
		} 
	}; 

	/**
	 * Routes three actions: autosave start and paper-command updates go to OneNoteCtrl, calendar
	 * entries go to OutlookCalendarCtrl.
	 */
	BroadcastReceiver mOneNoteBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_command")) {
				// Skipped while the activity is finishing, because OneNoteCtrl is given this
				// activity as its context.
				if(isFinishing() == false)
					OneNoteCtrl.getInstance().start(MainActivity.this);
			} else if (intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.papercommand_onenote")) {
				int mNoteType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1);
				int mPageNum = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.page_number", -1);
				// Both extras default to -1 when missing, so the update runs only when type and
				// page were both sent, the activity is not finishing, and getAuthMsa is true.
				if (isFinishing() == false && mNoteType != -1 && mPageNum != -1 && PrefHelper.getInstance(MainActivity.this).getAuthMsa()) {
					OneNoteCtrl.getInstance().updateByPaperCommand(MainActivity.this, mNoteType, mPageNum);
				}
			} else if (intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.outlook_calendar")) {
				// The four strings are passed on unchecked; a missing extra arrives as null.
				String text = intent.getStringExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_text");
				String year = intent.getStringExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_year");
				String mon = intent.getStringExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_month");
				String day = intent.getStringExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_day");

				OutlookCalendarCtrl.getInstance(MainActivity.this).outlookCalenderAdd(text, year, mon, day);
			}
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(MainActivity.class.getSimpleName());

		// Cleared on every creation of this activity, so the flag never carries over from an
		// earlier instance.
		Constant.GoogleDriveSuperUserMode = false;
        mContext = this;
        // initLayout must run before initSlidingMenu and switchFragment, because switchFragment
        // reads mViewPager and mAdapter, which initLayout creates.
        connectRegisteredPenOrStartIntroActivity();
        initLayout(savedInstanceState);
        initSlidingMenu();

		// On a fresh start page 0 is shown; if it is the library page with a collapsed panel,
		// switchFragment expands the panel and returns before setting the title.
		switchFragment(DrawerMenu.getItem(0));

		showArchiveGuideDialogIfNotShown();
        chkNoteServer();
        chkOcrServer();

		// Each receiver is registered with the app's BROADCAST permission, so only senders holding
		// that permission are delivered. onDestroy must unregister exactly these three.
		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_command");
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.papercommand_onenote");
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.outlook_calendar");
		registerReceiver(mOneNoteBroadcastReceiver, filter, kr.dravevel.moleskinenote.Manifest.permission.BROADCAST, null);

        IntentFilter commonFilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.default_email_app_select");
        commonFilter.addAction("kr.dravevel.moleskinenote.broadcast.action.rendering_page_start");
        commonFilter.addAction("kr.dravevel.moleskinenote.broadcast.action.offline_data_transfer_start");
        registerReceiver(mCommonBroadcastReceiver, commonFilter, kr.dravevel.moleskinenote.Manifest.permission.BROADCAST, null);

        IntentFilter pushFilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.push_app_running");
        pushFilter.addAction("kr.dravevel.moleskinenote.broadcast.action.push_go_menu");
        registerReceiver(mPushBroadcastReceiver, pushFilter, kr.dravevel.moleskinenote.Manifest.permission.BROADCAST, null);
	}

    /**
     * Runs only with some network. On completion it re-reads the list held by the NoteChecker
     * singleton, ignoring returnObj, and downloads every note flagged isNeedUpdate. onError takes
     * no action.
     */
    private void chkNoteServer() {
        if (CommonUtils.checkNetworkStatus(this) != CommonUtils.NETWORK_STATE_NONE) {
            NoteChecker.getInstance(getApplicationContext()).getNoteCheckList(new AsyncNoteServerListener() {
                @Override
                public void onError(String errorMsg) {
                }

                @Override
                public void onComplete(Context callerContext, Object returnObj) {
                    ArrayList<DownloadNoteData> downCheck = NoteChecker.getInstance(getApplicationContext()).getNoteCheckList();
                    // A null list means no note is downloaded.
                    if (downCheck != null) {
                        for (DownloadNoteData noteData : downCheck) {
                            if (noteData.isNeedUpdate) {
                                NoteChecker.getInstance(getApplicationContext()).downloadNote(noteData.note_id);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs only when the network state is not NONE.
     */
    private void chkOcrServer() {
        if(CommonUtils.checkNetworkStatus(this) != CommonUtils.NETWORK_STATE_NONE) {
            AsyncOcrAllowList async = new AsyncOcrAllowList(this);
            // From API 11, plain execute() runs tasks one at a time on a shared serial executor.
            // The thread pool lets this task run alongside other AsyncTasks.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                async.execute();
        }
    }

	/**
	 * When the preference flag is set, adds the tutorial dialog 200 ms (2 * 100) later. The flag
	 * is not cleared here.
	 */
	private void showArchiveGuideDialogIfNotShown() {
		if (PrefHelper.getInstance(this).getShowEditAppGuide()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					EditAppTutorialDialogFragment dlg = new EditAppTutorialDialogFragment();
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.add(dlg, "edit_app_tutorial_dialog_fragment");
					// commitAllowingStateLoss keeps the delayed commit from throwing if the
					// activity state was saved before the runnable fires.
					ft.commitAllowingStateLoss();
				}
			}, 2 * 100);
		}
	}

    /**
     * Handles only the request made from the "googleDrive" drawer item. The loop records which of
     * the two permissions came back granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQ_EXTERNAL_GD_PERMISSION) {
            boolean bGrantedExternal = false;
            boolean bGrantedAccount = false;
            ArrayList<String> denyPermissions = new ArrayList<String>();
            for (int i = 0; i < grantResults.length ; i++) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    if(permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
                        bGrantedAccount = true;
                    else if(permissions[i].equals((Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                        bGrantedExternal = true;
                }
            }

            // onMenuItemSelected requests only the permissions that were denied. With a single
            // request, granting it is enough; with two, both must be granted. Example: only
            // GET_ACCOUNTS requested and granted gives a length of 1 and bGrantedAccount true, so
            // LinkToGDActivity starts.
            if (grantResults.length == 1 && (bGrantedExternal || bGrantedAccount)){
                Intent i = new Intent(this, LinkToGDActivity.class);
                startActivity(i);
            } else if (bGrantedExternal && bGrantedAccount) {
                Intent i = new Intent(this, LinkToGDActivity.class);
                startActivity(i);
            } else {
                // An empty grantResults array, as when the request is interrupted, leaves both
                // flags false and shows the combined message.
                String msg = "";
                if (!bGrantedExternal && !bGrantedAccount) {
                    msg = getString(R.string.permission_gd_external_account);
                } else if (!bGrantedExternal){
                    msg = getString(R.string.permission_gd_external);
                } else if (!bGrantedAccount) {
                    msg = getString(R.string.permission_gd_account);
                }
                CommonUtils.showLongToast(this, msg);
            }
        }
    }

	@Override protected void onResume() { 
		super.onResume(); 
	} 

	public void chkPushRun(boolean isStart) { 
	} 

    /**
     * A menu of -1 skips navigation. 0 shows drawer item 4, and 1 opens the notice screen,
     * forwarding the number when it is 0 or more. A non-empty weburl then also opens the web view;
     * weburl must not be null.
     */
    private void pushRun(String weburl, int menu, int notinumber) {
    	if (menu > -1) { 
    		if (menu == 0) { 
    			switchFragment(DrawerMenu.getItem(4));
    			getSlidingMenu().showContent();  
    		} else if (menu == 1) { 
    			Intent intent = new Intent(mContext, NoticeActivity.class);
    			if (notinumber > -1) {
    				intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.push_notinumber", notinumber); 
    			}
    			mContext.startActivity(intent);
    		}
    	}
         if (weburl.length() > 0) { 
             Intent newIntent = new Intent(mContext, PushWebviewActivity.class);
             newIntent.putExtra("weburl", weburl) ;
             mContext.startActivity(newIntent);
         }
    }


    public void registerReceivers() { 

	} 

    @Override protected void onNewIntent(Intent intent) { 
    	super.onNewIntent(intent); 
    } 

    /**
     * With a pen already connected it goes straight to chkPushRun. Otherwise, 2000 ms later it
     * tries connectRegisteredPen and starts IntroActivity when that returns false.
     * chkPushRun(true) runs on every path.
     */
    private void connectRegisteredPenOrStartIntroActivity() {

		if(ServiceBindingHelper.isDeviceConnected()) {
            chkPushRun(true);
             return;
        }

        Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!connectRegisteredPen()) {
					IntroActivity.startIntroActivity(MainActivity.this);
                    chkPushRun(true);
				} else {
					chkPushRun(true);
				}
			}
		}, 2000);
	}

	private void initLayout(Bundle savedInstanceState) {
        // set the Behind View
        setBehindContentView(R.layout.fragment_menu_frame);
        // The drawer fragment goes into the behind view, which setBehindContentView has just
        // inflated, so the container id exists when the transaction runs.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        menuFrag = new DrawerMenuFragment();
        ft.replace(R.id.sliding_menu_frame, menuFrag);
        ft.commitAllowingStateLoss();

        setContentView(R.layout.fragment_content_frame);
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.content_frame);

        // On restore the fragment manager has already recreated the page fragments. For each saved
        // position, the first live fragment whose class simple name matches is put into the
        // adapter's cache, so getItem returns it instead of instantiating a second copy. Example:
        // saved [MyLibraryFragment, null, CalendarFragment] yields cache {0: library, 2:
        // calendar}.
        if(savedInstanceState != null) {
            ArrayList<String> savelist = savedInstanceState.getStringArrayList(SAVE_INSTANCE_FRAGMENT_NAME_LIST);
            SparseArray<Fragment> fragments = new SparseArray<Fragment>();
            List<Fragment> list = getSupportFragmentManager().getFragments();
            for(int i = 0 ; i < savelist.size() ; i ++) {
                if(savelist.get(i) != null)
                    NLog.d("savedInstanceState "+i+":"+savelist.get(i)+"========================");
                for (Fragment f : list) {
                    if (f != null && savelist.get(i) != null && savelist.get(i).equals(f.getClass().getSimpleName())) {
                        NLog.d("savedInstanceState " + i + ":" + savelist.get(i) + ";f="+f.getClass().getSimpleName());

                        fragments.put(i, f);
                        break;
                    }
                }
            }
            mAdapter = new MenuViewPageAdapter(this, getSupportFragmentManager(), fragments);
        } else {
            mAdapter = new MenuViewPageAdapter(this, getSupportFragmentManager());
        }
        mViewPager.setAdapter(mAdapter);
        // Keeps up to five pages on each side of the current one attached, so switching between
        // drawer pages does not destroy their views.
        mViewPager.setOffscreenPageLimit(5);

    }

	/**
	 * Sets shadow, behind offset, fade 0.35, and opening by swipe only from the screen margin.
	 */
	private void initSlidingMenu() {
		SlidingMenu sm = getSlidingMenu();
		// customize the SlidingMenu
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setTouchmodeMarginThreshold((int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				getResources().getDimension(R.dimen.slidingmenu_touch_margin),
				getResources().getDisplayMetrics()
		));
		// Enabling up makes the home icon deliver android.R.id.home to onOptionsItemSelected,
		// which toggles the menu.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Depth-first, pre-order search that returns the first SlidingUpPanelLayout found, checking
	 * the view itself before its children. It returns null for a null view, a non-group view, or a
	 * tree with no panel.
	 */
	private SlidingUpPanelLayout findSlidingUpPanel(View view) {
		View child = null;
		if (view == null) {
			return null;
		} else if(view instanceof SlidingUpPanelLayout) {
			child = (SlidingUpPanelLayout) view;
			return (SlidingUpPanelLayout) child;
		} 
		
		if(view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for(int i=0; i<vg.getChildCount(); i++) {
				child = vg.getChildAt(i);
				
				if(child instanceof SlidingUpPanelLayout) {
					child = (SlidingUpPanelLayout) child;
					return (SlidingUpPanelLayout) child;
				} else if(child instanceof ViewGroup) {
					child = findSlidingUpPanel(child); // recursive call
                    if (child != null)
                        return (SlidingUpPanelLayout) child;
                }
			}
		}
		
		return null;
	}

	/**
	 * Home order: pop a settings back stack entry; else, on a calendar page with an expanded
	 * panel, collapse the panel and stop; else hide the keyboard and toggle the sliding menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (item.getItemId() == android.R.id.home) {
			if(!popBackStacks()) {
				int position = mViewPager.getCurrentItem();
				if(mAdapter.getItem(position) instanceof CalendarFragment) {
					// The focused child can be null; findSlidingUpPanel then returns null and the
					// collapse is skipped.
					View curView = mViewPager.getFocusedChild();
					SlidingUpPanelLayout slidingPanel = findSlidingUpPanel(curView);

					if(slidingPanel != null && slidingPanel.isPanelExpanded()) {
						slidingPanel.collapsePanel();
						return handled;
					}
				}
				// getCurrentFocus can return null, which makes getWindowToken throw. The catch
				// only prints the trace, so toggle still runs.
				try {
					InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE );
					inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				toggle();
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * True only during the two seconds after the first exit warning. A second back press on page 0
	 * inside that window finishes the activity.
	 */
	private boolean mBackPressed = false;

	/**
	 * Dispatch order: activity items, archives, search/tag list, items with a fragment class,
	 * transfer, and finally items with none of these, which only show their title as a toast.
	 */
	@Override
	public void onMenuItemSelected(Item item) {
		NLog.d("onMenuItemSelected item.mTag="+item.mTag + "item.mIsActivity="+item.mIsActivity);
		mArchivedSelected = false;
		if (item.mIsActivity) {
			if (item.mTag.equals("googleDrive")) {
				NLog.d("DriveWifiOnly" + PrefHelper.getInstance(mContext).getGoogleDriveWifiOnly() + "NETWORK "+ CommonUtils.checkNetworkStatus(mContext).equals(CommonUtils.NETWORK_STATE_WIFI));
				// With the wifi-only preference on, any non-wifi state shows an alert and nothing
				// starts.
				if(PrefHelper.getInstance(mContext).getGoogleDriveWifiOnly() && !CommonUtils.checkNetworkStatus(mContext).equals(CommonUtils.NETWORK_STATE_WIFI)) {
					CommonUtils.showAlert(mContext, R.string.gd_alert_wifi);
				} else {
                    // From API 23 both permissions are checked at runtime. If neither is denied
                    // the item's activity starts; otherwise only the denied ones are requested,
                    // and onRequestPermissionsResult decides what happens next.
                    if(Build.VERSION.SDK_INT >= 23) {
                        int writeExternalPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        int accountPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);

                        if (writeExternalPermissionCheck != PackageManager.PERMISSION_DENIED &&
                                accountPermissionCheck != PackageManager.PERMISSION_DENIED) {
                            CommonUtils.startActivity(this, item.mClz);
                        } else {
                            ArrayList<String> permissions = new ArrayList<>();
                            if (writeExternalPermissionCheck == PackageManager.PERMISSION_DENIED) {
                                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }

                            if(accountPermissionCheck == PackageManager.PERMISSION_DENIED) {
                                permissions.add(Manifest.permission.GET_ACCOUNTS);
                            }

                            requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_EXTERNAL_GD_PERMISSION);
                        }
                    } else {
                        CommonUtils.startActivity(this, item.mClz);
                    }
				}
			} else {
				CommonUtils.startActivity(this, item.mClz);
			}
		} else if (item.mTag.equals("notebookArchives")) {
			FlurryAgent.logEvent(item.mTag+"Fragment");

			mArchivedSelected = true;
			Item i = DrawerMenu.getItem(0);
			switchFragment(i);
			getSlidingMenu().showContent();

			Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.switch_mylibrary");
			sendBroadcast(intent);

		} else if (item.mTag.equals("search")||item.mTag.equals("taglist")) {
			FlurryAgent.logEvent(item.mTag+"Fragment");

			switchFragment(item);
			getSlidingMenu().showContent();

			// Toggle soft keyboard after fragment switch
			toggleSoftKeyboard(true);
		} else if (item.mClz != null) { // Switch to real fragment
			FlurryAgent.logEvent(item.mTag+"Fragment");

			// switchFragment returns false when it already expanded the library panel itself. On
			// true for "mylibrary", page 0's panel is expanded here, so the panel ends up expanded
			// either way.
			if (switchFragment(item)) {
				if (item.mTag.equals("mylibrary")) {
					Fragment f = mAdapter.getItem(0);
					if (f instanceof MyLibraryFragment) {
						((MyLibraryFragment)f).expandPanel();
					}
				}
			}
			getSlidingMenu().showContent();
		} else if (item.mTag.equals("transfer")) {
			Log.i("test" , "Transfer MenuItem") ;
		} else{
			// Activity 나 Fragment 와 관계 없는 MenuItem
			Log.i("test" , "Activity 나 Fragment 와 관계 없는 MenuItem") ;
			CommonUtils.showToast(this, item.mTitleRes);
			getSlidingMenu().showContent();
		}
	}

	/**
	 * Both branches use getCurrentFocus. Hiding needs a focused view for its window token.
	 */
	private void toggleSoftKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);			
		}
	}
	
	/**
	 * Switch fragment but do not toggle sliding menu
	 * @param item drawer menu
	 */
	private boolean switchFragment(Item item) {
		// The drawer position doubles as the pager index. Leaving the library page for a page
		// other than 0 while its panel is collapsed shows the action bar again.
		int position = DrawerMenu.getDrawerMenuPosition(item);

		int prevIndex = mViewPager.getCurrentItem();
		Fragment prevFrag = mAdapter.getItem(prevIndex);
		NLog.d("switchFragment prevIndex=" + prevIndex +"position="+position);
		if(prevFrag instanceof MyLibraryFragment) {
			if ((prevIndex != position) && (position != 0)) {
				if (!((MyLibraryFragment) prevFrag).isPanelExpanded()) {
					getActionBar().show();
				}
			}
		}

		// false switches without a page animation.
		mViewPager.setCurrentItem(position, false);

		// Creates and caches the fragment if this page was never shown.
		Fragment f = mAdapter.getItem(position);
		
		// The calendar page is refreshed. The up icon is the back-down arrow when its panel is
		// expanded, and the drawer icon otherwise.
		if(f instanceof CalendarFragment) {
			((CalendarFragment)f).refreshFragment();
			View curView = f.getView();
			SlidingUpPanelLayout slidingPanel = findSlidingUpPanel(curView);
			
			if(slidingPanel != null && slidingPanel.isPanelExpanded()) {
				setActionBarUpButton(R.drawable.btn_back_down);
			} else {
				setActionBarUpButton(R.drawable.ic_navigation_drawer);
			}
		} else if (f instanceof MyLibraryFragment) {
			setActionBarUpButton(R.drawable.ic_navigation_drawer);

			// On page 0 with a collapsed panel, and not coming from archives, the panel is
			// expanded and false is returned before the title is set. Example: Back on page 0 with
			// a collapsed panel expands it, so onBackPressed shows no exit warning.
			if (position == 0) {
				if (!((MyLibraryFragment)f).isPanelExpanded()) {
					if(!mArchivedSelected) {
						((MyLibraryFragment)f).expandPanel();
						return false;
					}
				}
			}
		} else if(f instanceof SettingFragment) {
			// Settings show the back-down icon while their fragment manager holds back stack
			// entries, and the drawer icon otherwise.
			if (f != null && f.getFragmentManager() != null)
				if(f.getFragmentManager().getBackStackEntryCount() > 0) {
					setActionBarUpButton(R.drawable.btn_back_down);
				} else {
					setActionBarUpButton(R.drawable.ic_navigation_drawer);
				}
			else {
				setActionBarUpButton(R.drawable.ic_navigation_drawer);
			}
		
		} else {
			setActionBarUpButton(R.drawable.ic_navigation_drawer);
		}
		
		setTitle(item.mTitleRes);
		return true;
	}

	/**
	 * Builds a list indexed by cache key, padded with null. Example: cached keys 0 and 3 give
	 * [name0, null, null, name3], which initLayout matches back by position.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        if(mAdapter != null && mAdapter.getFragments() != null) {

            ArrayList<String> fragmentNames = new ArrayList<String>();
            for (int i = 0 ; i < mAdapter.getFragments().size() ; i ++) {
                Fragment f = mAdapter.getFragments().valueAt(i);
                if (f != null) {
                    int key = mAdapter.getFragments().keyAt(i);
                    while (fragmentNames.size() <= key)
                        fragmentNames.add(null);
                    fragmentNames.set(key, f.getClass().getSimpleName());
                }
            }
            outState.putStringArrayList(SAVE_INSTANCE_FRAGMENT_NAME_LIST, fragmentNames);
        }
		super.onSaveInstanceState(outState);
	}

	/**
	 * Acts only when the current page is a SettingFragment and the support back stack is not
	 * empty. The email page saves To/Cc and pops only when valid. The transcribe page pops only
	 * when doBackPressed returns false. Any other page pops. True is returned in all these cases,
	 * even when nothing was popped.
	 */
	private boolean popBackStacks() {
		boolean popped = true;
		Fragment f = mAdapter.getItem(mViewPager.getCurrentItem());
		if (f instanceof SettingFragment && getSupportFragmentManager().getBackStackEntryCount()>0) {
			SettingEmailFragment emailFrag = (SettingEmailFragment) getSupportFragmentManager().findFragmentByTag("setting_email"); 
			SettingTranscribeFragment voFrag = (SettingTranscribeFragment) getSupportFragmentManager().findFragmentByTag("setting_transcribe"); 
			
			if (getSupportFragmentManager().findFragmentById(R.id.setting_frame) == emailFrag) {
				emailFrag.getEmailText();

				if(emailFrag.isValidEmail()) {
					PrefHelper.getInstance(this).setEmailTo(emailFrag.csEmailTo.toString());
					PrefHelper.getInstance(this).setEmailCc(emailFrag.csEmailCc.toString());
					getSupportFragmentManager().popBackStack();
				} else {
					CommonUtils.showToast(this, R.string.t_invalid_email);
				}
			} else if (getSupportFragmentManager().findFragmentById(R.id.setting_frame) == voFrag) {
				if (voFrag.doBackPressed() == false) 
					getSupportFragmentManager().popBackStack();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		} else {
			popped = false;
		}
		
		return popped;
	}

	/**
	 * Chain: settings back stack, then inherited back listeners, then return to page 0 from any
	 * other page, and on page 0 the two-press exit. A false from switchFragment means the library
	 * panel was just expanded, which uses up the press.
	 */
	@Override
	public void onBackPressed() {
		if(popBackStacks()) {
        } else if(procBackPressedListener()) {
			// Do nothing							
		} else if (mViewPager.getCurrentItem() != 0) {
			switchFragment(DrawerMenu.getItem(0));	
		} else if (switchFragment(DrawerMenu.getItem(0))) {
			if (mBackPressed) {
				super.onBackPressed();
			} else {
				mBackPressed = true;
				CommonUtils.showToast(MainActivity.this, R.string.warning_exit); 
				// Clears the flag after 2000 ms, so the next press starts the warning again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mBackPressed = false;
					}
				}, 2*1000);
			}
		}
	}


	@Override
	protected void onDestroy() {
		// Clears the shared calibration flag so delayed page opens from rendering broadcasts are
		// not blocked after this activity is gone.
		Constant.isCalibrationOn = false;

        Log.d("Neonote/MainActivity", " Neonote / MainActivity onDestory");

		removeLangPackDownload();
		
		Constant.clearCachedBitmaps();
		stopService(new Intent(this, RecorderCtrlService.class));
		NeoNoteApplication.unbindFromService();

		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this set must match the registrations in onCreate.
		unregisterReceiver(mOneNoteBroadcastReceiver);
        unregisterReceiver(mCommonBroadcastReceiver);
        unregisterReceiver(mPushBroadcastReceiver);

		super.onDestroy();
	}

	/**
	 * A stored id greater than 0 marks a language pack download in progress. Each id is reset to
	 * -1 in preferences, then DownloadManager.remove cancels the download and deletes any partial
	 * file.
	 */
	private void removeLangPackDownload() {
		ArrayList<Long> mDownloadIds = new ArrayList<Long>();
		for (HwrCore.ResourceType type : HwrCore.ResourceType.values()) {
			long downloadId = PrefHelper.getInstance(this).getResourceDownloadID(type);
			if(downloadId > 0) {
				mDownloadIds.add(downloadId);
				PrefHelper.getInstance(this).setResourceDownloadID(type, -1L);
			}
		}

		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		for(Long id : mDownloadIds) {
			dm.remove(id);
		}
	}

	/**
	 * Lazy cache of page fragments keyed by pager position. The activity calls getItem directly as
	 * well as through the pager, and the cache makes both get the same instance.
	 */
	public class MenuViewPageAdapter extends FragmentStatePagerAdapter {
		private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
		private Context mContext;

		public MenuViewPageAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
		}

        public MenuViewPageAdapter(Context context, FragmentManager fm, SparseArray<Fragment> fragments) {
            super(fm);
            mContext = context;
            // A restored map from initLayout replaces the empty default, so restored fragments are
            // reused.
            mFragments = fragments;
        }

		@Override
		public Fragment getItem(int position) {
			Fragment f = mFragments.get(position);
			if(f == null) {
				Item item = DrawerMenu.getItem(position);
				// Instantiates the DrawerMenu item's fragment class by name. Position must be a
				// valid drawer index whose item has a non-null class.
				f = Fragment.instantiate(mContext, item.mClz.getName());
				mFragments.put(position, f);
			}

			return f;
		}
        public SparseArray<Fragment> getFragments() { return mFragments;}

		@Override
		public int getCount() {
			// The page count comes from DrawerMenu, so the positions used by switchFragment must
			// be below this count.
			return DrawerMenu.getViewPageMenuCount();
		}
	}

	/**
	 * Returns the current page's fragment, creating it through the adapter if needed, not a View.
	 */
	public Fragment getCurrentView() {
		int position = mViewPager.getCurrentItem();
		return mAdapter.getItem(position);
	}

    /**
     * Holds a position-to-fragment map. The constructor replaces the empty default with the given
     * map.
     */
    public class FragmentsData implements Serializable {
        private SparseArray<Fragment> data = new SparseArray<Fragment>();

        public FragmentsData(SparseArray<Fragment> data) {
            this.data = data;
        }

        public SparseArray<Fragment> getFragmentsData() {
            return data;
        }
    }
}
