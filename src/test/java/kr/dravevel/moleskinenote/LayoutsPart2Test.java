package kr.dravevel.moleskinenote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates each settings, dialog, web, Drive and firmware layout the way its screen does and checks
 * that every view the screen's code looks up is there, of the class the code casts it to. The app's
 * own widgets and the stand-in libraries are named by class name.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsPart2Test {

    private static final int ROOT = 0;

    private static Object[] row(Object... layoutThenIdClassPairs) {
        return layoutThenIdClassPairs;
    }

    private static final Object[][] LAYOUTS = {
            row(R.layout.activity_goto_url, R.id.gotoURL_progressContainer, View.class,
                    R.id.gotoURL_webview, WebView.class),
            row(R.layout.activity_link_to_gd, R.id.action_del_gd, View.class,
                    R.id.action_del_note, View.class, R.id.action_download_gd, View.class,
                    R.id.action_edit_name_gd, FrameLayout.class,
                    R.id.action_edit_name_note, FrameLayout.class,
                    R.id.action_upload_note, View.class, R.id.btn_close, View.class,
                    R.id.btn_gd_select, TextView.class, R.id.btn_note_box, TextView.class,
                    R.id.btn_note_select, TextView.class, R.id.btn_notes, TextView.class,
                    R.id.gd_command_btn, LinearLayout.class,
                    R.id.gd_drive_selected_num, TextView.class, R.id.gd_gd_del_text, TextView.class,
                    R.id.gd_list_empty_gd, View.class, R.id.gd_list_empty_notes, View.class,
                    R.id.gd_ll_tip, LinearLayout.class, R.id.gd_local_del_text, TextView.class,
                    R.id.gd_local_selected_num, TextView.class,
                    R.id.gd_notebooks, "kr.dravevel.moleskinenote.widget.HorizontalListView",
                    R.id.gd_overwrite, FrameLayout.class, R.id.gd_tip, TextView.class,
                    R.id.note_command_btns, LinearLayout.class, R.id.note_ll_tip, LinearLayout.class,
                    R.id.note_overwrite, FrameLayout.class, R.id.note_tip, TextView.class,
                    R.id.notes_notebooks, "kr.dravevel.moleskinenote.widget.HorizontalListView",
                    R.id.gd_upload_text, TextView.class, R.id.gd_gd_rename_text, TextView.class,
                    R.id.gd_download_text, TextView.class, R.id.gd_local_rename_text, TextView.class),
            row(R.layout.activity_notice, R.id.progressContainer, View.class,
                    R.id.webview, WebView.class),
            row(R.layout.activity_test, R.id.list, ListView.class),
            row(R.layout.dialog_colorpicker2, ROOT, FrameLayout.class,
                    R.id.edit_color_background_land, LinearLayout.class,
                    R.id.edit_color_background_port, LinearLayout.class,
                    R.id.edit_colorpicker_land, LinearLayout.class,
                    R.id.edit_colorpicker_port, LinearLayout.class,
                    R.id.edit_thickness_bar_land, "kr.dravevel.moleskinenote.widget.SnappingVerticalSeekBar",
                    R.id.edit_thickness_bar_port, "kr.dravevel.moleskinenote.widget.SnappingSeekBar"),
            row(R.layout.dialog_edit_tutorial_app, R.id.bottom_view, TextView.class,
                    R.id.cb_never, CheckBox.class, R.id.viewpager, ViewPager.class,
                    R.id.vp_indicator, "com.viewpagerindicator.CirclePageIndicator"),
            row(R.layout.dialog_edit_tutorial_edit, R.id.bottom_view, TextView.class,
                    R.id.cb_never, CheckBox.class, R.id.viewpager, ViewPager.class,
                    R.id.vp_indicator, "com.viewpagerindicator.CirclePageIndicator"),
            row(R.layout.dialog_edit_tutorial_page, R.id.bottom_view, TextView.class,
                    R.id.cb_never, CheckBox.class, R.id.viewpager, ViewPager.class),
            row(R.layout.dialog_gd_guide, R.id.bg_blurred, ImageView.class,
                    R.id.bottom_view, TextView.class, R.id.cb_never, CheckBox.class,
                    R.id.viewpager, ViewPager.class,
                    R.id.vp_indicator, "com.viewpagerindicator.CirclePageIndicator"),
            row(R.layout.dialog_gd_overwrite, R.id.gd_over_cancel, View.class,
                    R.id.gd_over_from_img, ImageView.class, R.id.gd_over_ok, View.class,
                    R.id.gd_over_to_img, ImageView.class, R.id.gd_overwrite_msg, TextView.class),
            row(R.layout.dialog_hwr_progress, R.id.btnCancel, TextView.class,
                    R.id.hwr_progress_prgressbar, ProgressBar.class,
                    R.id.hwr_progress_progress_text, TextView.class,
                    R.id.hwr_progress_text, TextView.class),
            row(R.layout.dialog_mnote_accept, R.id.cb_legal01, CheckBox.class,
                    R.id.cb_legal02, CheckBox.class, R.id.cb_policy01, CheckBox.class,
                    R.id.cb_policy02, CheckBox.class, R.id.mnote_legal_view, LinearLayout.class,
                    R.id.mnote_policy_view, LinearLayout.class, R.id.webview_legal, WebView.class,
                    R.id.webview_policy, WebView.class),
            row(R.layout.dialog_pen_battery_alert, R.id.ok, View.class,
                    R.id.pen_battery_alert, TextView.class),
            row(R.layout.dialog_pen_calibration_guide, R.id.bottom_view, TextView.class,
                    R.id.cb_never, CheckBox.class),
            row(R.layout.dialog_pen_status, R.id.battery, TextView.class,
                    R.id.mem_available, TextView.class, R.id.ok, View.class,
                    R.id.pen_disconnect, View.class, R.id.pen_info_name, TextView.class),
            row(R.layout.dialog_penmanager_guide, R.id.bg_blurred, ImageView.class,
                    R.id.bottom_view, TextView.class, R.id.cb_never, CheckBox.class,
                    R.id.viewpager, ViewPager.class,
                    R.id.vp_indicator, "com.viewpagerindicator.CirclePageIndicator"),
            row(R.layout.dialog_progress, R.id.dial_prgress_msg, TextView.class),
            row(R.layout.dialog_rename, R.id.gd_rename_title, EditText.class,
                    R.id.rename_back, ImageView.class),
            row(R.layout.dialog_resource_download, R.id.resource_list, ListView.class),
            row(R.layout.dialog_share_app, R.id.gridview, GridView.class),
            row(R.layout.dialog_share_format, R.id.share_adobe, View.class,
                    R.id.share_image, View.class, R.id.share_pdf, View.class,
                    R.id.share_svg, View.class, R.id.share_text, View.class,
                    R.id.share_text_line, View.class),
            row(R.layout.fragment_firm_upgrade, R.id.btn_firm, Button.class,
                    R.id.firm_mb, TextView.class, R.id.firm_progress, ProgressBar.class,
                    R.id.firm_pst, TextView.class, R.id.firm_ver_new, TextView.class,
                    R.id.firm_ver_now, TextView.class, R.id.warning_text, TextView.class),
            row(R.layout.item_checklist, R.id.set_selectable_textView, TextView.class),
            row(R.layout.item_checklist_share,
                    R.id.set_selectable_textView_description, TextView.class,
                    R.id.set_selectable_textView, TextView.class),
            row(R.layout.item_edit_tutorial_01),
            row(R.layout.item_edit_tutorial_02),
            row(R.layout.item_edit_tutorial_03),
            row(R.layout.item_edit_tutorial_app_01),
            row(R.layout.item_edit_tutorial_app_02),
            row(R.layout.item_edit_tutorial_app_03, R.id.tutorial_app_img03, ImageView.class),
            row(R.layout.item_edit_tutorial_app_04),
            row(R.layout.item_edit_tutorial_app_05),
            row(R.layout.item_guide_googledrive_01, R.id.ll_text_1, LinearLayout.class,
                    R.id.ll_text_2, LinearLayout.class, R.id.ll_text_3, LinearLayout.class,
                    R.id.ll_text_4, LinearLayout.class, R.id.ll_text_5, LinearLayout.class),
            row(R.layout.item_guide_googledrive_02, R.id.iv_anim, ImageView.class,
                    R.id.iv_anim2, ImageView.class),
            row(R.layout.item_guide_googledrive_03, R.id.iv_anim, ImageView.class),
            row(R.layout.item_guide_googledrive_04, R.id.iv_anim, ImageView.class),
            row(R.layout.item_guide_penmanager_01, R.id.tv_title, TextView.class),
            row(R.layout.item_guide_penmanager_02, R.id.tv_title, TextView.class),
            row(R.layout.item_guide_penmanager_03, R.id.tv_title, TextView.class),
            row(R.layout.item_guide_penmanager_04, R.id.tv_title, TextView.class),
            row(R.layout.item_guide_penmanager_05, R.id.tv_title, TextView.class),
            row(R.layout.item_notebook_drive, R.id.drive_audio, TextView.class,
                    R.id.drive_chk, CheckBox.class, R.id.drive_image, ImageView.class,
                    R.id.drive_note_outline, LinearLayout.class, R.id.drive_page, TextView.class,
                    R.id.drive_preview, TextView.class, R.id.drive_result, ImageView.class,
                    R.id.drive_title, TextView.class, R.id.drive_unselect_cover, View.class),
            row(R.layout.item_pen_manager, R.id.setting_pen_manager_arrow_layout, LinearLayout.class,
                    R.id.setting_pen_manager_chk, CheckBox.class,
                    R.id.setting_pen_manager_model_name, TextView.class,
                    R.id.setting_pen_manager_pen_name, TextView.class),
            row(R.layout.item_select_email, R.id.email_account, TextView.class,
                    R.id.email_icon, ImageView.class, R.id.email_label, TextView.class),
            row(R.layout.item_set_vo, R.id.vo_del, ImageView.class, R.id.vo_language, TextView.class,
                    R.id.vo_percent, TextView.class, R.id.vo_progress, ProgressBar.class,
                    R.id.vo_setup, TextView.class, R.id.vo_size, TextView.class,
                    R.id.vo_switch, Switch.class),
            row(R.layout.item_share_app, R.id.app_icon, ImageView.class,
                    R.id.app_label, TextView.class),
            row(R.layout.view_notification_moleskinenote, R.id.btn_stop_voice_meno, ImageView.class,
                    R.id.noty_textview, TextView.class, R.id.textView1, TextView.class),
            row(R.layout.view_rendering_thumbnail, R.id.drag_view, View.class,
                    R.id.recording_indicator, ImageView.class,
                    R.id.viewPreview, "kr.dravevel.moleskinenote.renderer.DrawableView"),
            row(R.layout.view_setting_alarm, R.id.setting_franklin_setAlarm, LinearLayout.class,
                    R.id.setting_franklin_setAlarm_text, TextView.class,
                    R.id.setting_franklin_switch, Switch.class,
                    R.id.setting_franklin_time, TextView.class,
                    R.id.setting_franklin_time_btn, ImageView.class),
            row(R.layout.view_setting_app, R.id.set_push_switch, Switch.class,
                    R.id.setting_app_ver, TextView.class),
            row(R.layout.view_setting_auth_center, R.id.set_adobe_switch, Switch.class,
                    R.id.set_calendar_layout, LinearLayout.class,
                    R.id.set_drive_switch, Switch.class, R.id.set_evernote_switch, Switch.class,
                    R.id.set_google_calendar_switch, Switch.class,
                    R.id.set_microsoft_switch, Switch.class,
                    R.id.set_outlook_calendar_switch, Switch.class),
            row(R.layout.view_setting_auto_off, R.id.autooff_list, ListView.class),
            row(R.layout.view_setting_auto_save, R.id.set_as_adobeCC_switch, Switch.class,
                    R.id.set_as_evernote_switch, Switch.class,
                    R.id.set_as_googledrive_switch, Switch.class,
                    R.id.set_as_onenote_switch, Switch.class,
                    R.id.setting_googledrive_checkbox, CheckBox.class,
                    R.id.setting_googledrive_text, TextView.class),
            row(R.layout.view_setting_backup_restore, R.id.set_drive_switch, Switch.class,
                    R.id.setting_googledrive_checkbox, CheckBox.class,
                    R.id.setting_googledrive_text, TextView.class),
            row(R.layout.view_setting_email, R.id.set_email_app, FrameLayout.class,
                    R.id.set_email_to_cc, LinearLayout.class, R.id.setting_email_app, TextView.class,
                    R.id.setting_email_app_icon, ImageView.class,
                    R.id.setting_email_cc, EditText.class, R.id.setting_email_from, TextView.class,
                    R.id.setting_email_to, EditText.class),
            row(R.layout.view_setting_force, R.id.force_list, ListView.class),
            row(R.layout.view_setting_force_modify, R.id.btn_init, TextView.class,
                    R.id.btn_save, TextView.class,
                    R.id.press_graph_view, "kr.dravevel.moleskinenote.widget.PressGraphView",
                    R.id.render_view, "kr.dravevel.moleskinenote.renderer.DrawableView",
                    R.id.text_back, TextView.class, R.id.text_calibration_status, TextView.class),
            row(R.layout.view_setting_help, R.id.set_help_progressContainer, View.class,
                    R.id.set_help_webview, WebView.class),
            row(R.layout.view_setting_legal, R.id.webview, WebView.class),
            row(R.layout.view_setting_main, R.id.setting_app, LinearLayout.class,
                    R.id.setting_app_arrow, ImageView.class, R.id.setting_app_ver, TextView.class,
                    R.id.setting_auth, LinearLayout.class,
                    R.id.setting_auto_save, LinearLayout.class,
                    R.id.setting_backup_restore, LinearLayout.class,
                    R.id.setting_copyright, TextView.class,
                    R.id.setting_customer_support, View.class, R.id.setting_email, View.class,
                    R.id.setting_email_sum, TextView.class,
                    R.id.setting_franklin, LinearLayout.class,
                    R.id.setting_franklin_line, View.class, R.id.setting_notice, LinearLayout.class,
                    R.id.setting_notice_bar, View.class, R.id.setting_pen, View.class,
                    R.id.setting_pen_textView, TextView.class, R.id.setting_share, View.class,
                    R.id.setting_transcribe, LinearLayout.class,
                    R.id.setting_transcribe_line, View.class),
            row(R.layout.view_setting_password, R.id.field_set_1, ImageView.class,
                    R.id.field_set_2, ImageView.class, R.id.field_set_3, ImageView.class,
                    R.id.field_set_4, ImageView.class, R.id.progress_container, View.class,
                    R.id.set_btn_0, LinearLayout.class, R.id.set_btn_1, LinearLayout.class,
                    R.id.set_btn_2, LinearLayout.class, R.id.set_btn_3, LinearLayout.class,
                    R.id.set_btn_4, LinearLayout.class, R.id.set_btn_5, LinearLayout.class,
                    R.id.set_btn_6, LinearLayout.class, R.id.set_btn_7, LinearLayout.class,
                    R.id.set_btn_8, LinearLayout.class, R.id.set_btn_9, LinearLayout.class,
                    R.id.set_btn_backspace, ImageView.class,
                    R.id.set_password_except, TextView.class,
                    R.id.set_password_message, TextView.class,
                    R.id.set_password_page_title, TextView.class),
            row(R.layout.view_setting_pen_detail, R.id.btnDeleteWord, ImageButton.class,
                    R.id.setting_edit_pen_name, EditText.class,
                    R.id.setting_pen_address, TextView.class,
                    R.id.setting_pen_detail_penname, TextView.class,
                    R.id.setting_pen_model, TextView.class),
            row(R.layout.view_setting_pen_info, R.id.set_checker_line, View.class,
                    R.id.setting_FWUpdate, View.class, R.id.setting_advanced, TextView.class,
                    R.id.setting_auto_Power, Switch.class,
                    R.id.setting_auto_Power_frame, LinearLayout.class,
                    R.id.setting_auto_Power_line, View.class,
                    R.id.setting_auto_poweroff, LinearLayout.class,
                    R.id.setting_auto_poweroff_line, View.class,
                    R.id.setting_battery, TextView.class, R.id.setting_checker, LinearLayout.class,
                    R.id.setting_checker_switch, Switch.class,
                    R.id.setting_force_modify, LinearLayout.class,
                    R.id.setting_force_modify_line, View.class,
                    R.id.setting_layout_pen_manager, LinearLayout.class,
                    R.id.setting_password_menu, LinearLayout.class,
                    R.id.setting_password_menu_line, View.class,
                    R.id.setting_password_title, TextView.class,
                    R.id.setting_penInfo, LinearLayout.class,
                    R.id.setting_pen_connected, LinearLayout.class,
                    R.id.setting_pen_delete, View.class,
                    R.id.setting_pen_manager, LinearLayout.class,
                    R.id.setting_pen_model, TextView.class, R.id.setting_pen_name, TextView.class,
                    R.id.setting_pen_name_layout, LinearLayout.class,
                    R.id.setting_sound, Switch.class, R.id.setting_sound_frame, LinearLayout.class,
                    R.id.setting_sound_line, View.class,
                    R.id.setting_storage_summary, TextView.class),
            row(R.layout.view_setting_pen_manager, R.id.setting_btn_pen_delete, TextView.class,
                    R.id.setting_btn_pen_register, TextView.class,
                    R.id.setting_pen_list, ListView.class),
            row(R.layout.view_setting_policies, R.id.webview, WebView.class),
            row(R.layout.view_setting_share, R.id.share_option_list, ListView.class),
            row(R.layout.view_setting_support, R.id.setting_legal, View.class,
                    R.id.setting_policies, View.class),
            row(R.layout.view_setting_transcribe, R.id.actionbar_padding, View.class,
                    R.id.set_vo_edit, TextView.class, R.id.set_vo_list, ListView.class,
                    R.id.set_vo_title, TextView.class)
    };

    @Test
    public void inflatesEachLayoutWithTheViewsItsCodeLooksUp() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Material_Light);
        Resources res = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        for (Object[] row : LAYOUTS) {
            int layout = (Integer) row[0];
            String name = res.getResourceEntryName(layout);
            View root = inflater.inflate(layout, parent, false);
            assertNotNull(name, root);
            for (int i = 1; i < row.length; i += 2) {
                int id = (Integer) row[i];
                Class<?> type = row[i + 1] instanceof Class
                        ? (Class<?>) row[i + 1] : Class.forName((String) row[i + 1]);
                View view = id == ROOT ? root : root.findViewById(id);
                String where = name + (id == ROOT ? " root" : "/" + res.getResourceEntryName(id));
                assertNotNull(where, view);
                assertTrue(where + " is " + view.getClass().getName() + ", the code casts it to "
                        + type.getName(), type.isInstance(view));
            }
        }
    }
}
