package kr.dravevel.moleskinenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The layouts of the start, register, drawer, library, page, replay, tag, search and calendar
 * screens: each inflates, holds the views its screen looks up, and gives the views the code
 * treats specially what it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsPart1Test {

    /** Each row: a layout, then the ids its screen's code looks up in it. */
    private static final int[][] LAYOUTS = {
            {R.layout.activity_hsv_color_picker, R.id.imgX2, R.id.textDone, R.id.hsv_color_wheel,
                    R.id.hsv_color_slider, R.id.history_original_text, R.id.history_layout},
            {R.layout.activity_intro, R.id.viewpager},
            {R.layout.activity_manual_register, R.id.listview},
            {R.layout.activity_notedownload, R.id.listview, R.id.cancel},
            {R.layout.activity_page_detail, R.id.sliding_panel, R.id.viewpager,
                    R.id.text_checker_top, R.id.text_checker_bot, R.id.tag_bar_container,
                    R.id.tags_layout, R.id.taglist_open, R.id.layout_view_vm_tab, R.id.vm_tab,
                    R.id.tv_vm_time, R.id.voicetool_seekbar, R.id.iv_vm_stop, R.id.ray_menu,
                    R.id.imgColorPicker, R.id.colorPickerView, R.id.sliding_overay_bg,
                    R.id.drag_view, R.id.sliding_panel_container, R.id.fake_actionbar,
                    R.id.actionbar_home, R.id.actionbar_pen_connection},
            {R.layout.activity_page_detail_editmode, R.id.render_view, R.id.imgX, R.id.edit_btn_save,
                    R.id.edit_button_undo, R.id.edit_button_redo, R.id.edit_button_select,
                    R.id.edit_button_pencil, R.id.edit_button_pencil2, R.id.edit_button_bin,
                    R.id.imgColorPicker, R.id.colorPickerView},
            {R.layout.activity_replay_page, R.id.rp_sliding_panel, R.id.replay_frame,
                    R.id.bot_Layout, R.id.txtPlayTime, R.id.seekBar1, R.id.txtRemainTime,
                    R.id.btn_speed, R.id.btn_listview, R.id.btn_start, R.id.btn_pause,
                    R.id.rp_drag_view, R.id.btnEdit, R.id.list_audio},
            {R.layout.activity_search, R.id.main_layout, R.id.keyWord, R.id.btnDeleteWord,
                    R.id.btnIndexing, R.id.listview_search_result, R.id.instruction,
                    R.id.instruction_text},
            {R.layout.activity_splash, R.id.splash_bg, R.id.progress_title, R.id.progress_percent},
            {R.layout.activity_tag_page_list, R.id.search_tag, R.id.container},
            {R.layout.day_of_week},
            {R.layout.day_view, R.id.today_frame, R.id.donutChart, R.id.textView1,
                    R.id.day_franklin_dot},
            {R.layout.empty_no_tags},
            {R.layout.fragment_archives, R.id.select_count, R.id.gridview, R.id.empty_view,
                    R.id.bottom_bar, R.id.action_share, R.id.action_del,
                    R.id.action_restore_notebook},
            {R.layout.fragment_calendar, R.id.sliding_panel_cal, R.id.pager_month, R.id.drag_view,
                    R.id.pager_day},
            {R.layout.fragment_carousel, R.id.top_menu, R.id.action_share, R.id.action_archive,
                    R.id.action_del, R.id.info_header_container, R.id.note_title,
                    R.id.note_title_edit, R.id.select_count, R.id.coverflowlist,
                    R.id.info_date_container, R.id.note_date, R.id.note_date2,
                    R.id.info_footer_container, R.id.indicator_container, R.id.indi_arrow_prev,
                    R.id.carousel_indicator, R.id.indi_arrow_next, R.id.detail_info_container,
                    R.id.pagesNum, R.id.tagsNum, R.id.voicesNum, R.id.pager_container,
                    R.id.viewpager},
            {R.layout.fragment_content_frame, R.id.content_frame},
            {R.layout.fragment_menu, R.id.drawer_top_bg, R.id.drawer_top_title,
                    R.id.drawer_top_title_moleskine, R.id.list_view, R.id.last_sync_layout,
                    R.id.last_sync_date, R.id.seekBarEvernote},
            {R.layout.fragment_menu_frame, R.id.sliding_menu_frame},
            {R.layout.fragment_mylibrary, R.id.sliding_panel, R.id.archive_contents_frame,
                    R.id.carousel_drag_view, R.id.notebook_contents_frame},
            {R.layout.fragment_page_detail, R.id.image, R.id.page_number, R.id.voice_memo,
                    R.id.chk},
            {R.layout.fragment_page_list, R.id.view_cover, R.id.pagelist_top_menu, R.id.action_copy,
                    R.id.action_del, R.id.action_share, R.id.page_info_container, R.id.note_title,
                    R.id.page_date, R.id.page_select_mode_container, R.id.select_count,
                    R.id.pager_container, R.id.viewpager, R.id.digital_coverflow,
                    R.id.layout_seekbar, R.id.pager_seekbar, R.id.page_indexView},
            {R.layout.fragment_page_render, R.id.render_view, R.id.preview},
            {R.layout.fragment_page_tag_list, R.id.page_tag_text, R.id.ok, R.id.btn_change_mode,
                    R.id.listview},
            {R.layout.fragment_tag_list, R.id.taglist_keyWord, R.id.btn_taglist_del, R.id.no_tag,
                    R.id.fragment_container},
            {R.layout.fragment_transcribe_page, R.id.btnSetting, R.id.result},
            {R.layout.header, R.id.header},
            {R.layout.item_audio_file_list, R.id.textView_audio_file},
            {R.layout.item_calendar_history, R.id.history_top_margin, R.id.textView_time,
                    R.id.activity_icon, R.id.textView_history_detail, R.id.history_alarm_line},
            {R.layout.item_cover_flow, R.id.cover_image},
            {R.layout.item_digital_notebook_cover, R.id.notebook_cover, R.id.notebook_name},
            {R.layout.item_download_note, R.id.down_cover, R.id.down_title, R.id.down_size,
                    R.id.down_progress, R.id.down_percent, R.id.down_download},
            {R.layout.item_menu_datatransfer, R.id.title, R.id.update_indicator,
                    R.id.seekBarDataTransfer},
            {R.layout.item_menu_plain, R.id.title, R.id.update_indicator},
            {R.layout.item_not_show_again, R.id.chk_not_show_again},
            {R.layout.item_notebook, R.id.note_cover_background, R.id.note_cover,
                    R.id.note_cover_vertical, R.id.text_download_desc, R.id.btn_note_info,
                    R.id.btn_note_download, R.id.btn_note_activate, R.id.note_activate_selected,
                    R.id.chk},
            {R.layout.item_notebook_add, R.id.note_cover_add, R.id.btn_note_add},
            {R.layout.item_page_menu_icon, R.id.menu_icon, R.id.menu_title},
            {R.layout.item_registered_device, R.id.mac_address, R.id.connect_device},
            {R.layout.item_repository_notebook, R.id.image, R.id.title, R.id.date, R.id.chk},
            {R.layout.item_search_more},
            {R.layout.item_search_result, R.id.note_title, R.id.thumbnails},
            {R.layout.item_search_result_thumb, R.id.iv_thumbnail, R.id.page_number},
            {R.layout.item_tag_normal, R.id.textView_tag_normal},
            {R.layout.item_taglist_normal},
            {R.layout.view_calendar_day, R.id.btn_calendar_date_pre, R.id.textView_calendar_day,
                    R.id.btn_calendar_date_next, R.id.textView_calendar_location,
                    R.id.textView_dalendar_degree, R.id.textView_calendar_pages_num,
                    R.id.textView_calendar_share_num, R.id.textView_calendar_location_num,
                    R.id.history_alarm_container, R.id.listView_history},
            {R.layout.view_calendar_month, R.id.calendar_month_top, R.id.calendar_select_month},
            {R.layout.view_ic_pen_connected},
            {R.layout.view_ic_pen_connecting},
            {R.layout.view_ic_pen_disconnected},
            {R.layout.view_ic_pen_nonregistered},
            {R.layout.view_register_connect_progress, R.id.pen_discovery_progress,
                    R.id.cancel_connection_progress},
            {R.layout.view_register_intro, R.id.register_bg, R.id.go_register, R.id.register_later},
            {R.layout.view_register_not_found, R.id.auto_register, R.id.manual_register,
                    R.id.register_later},
            {R.layout.view_register_password, R.id.field_step_1, R.id.field_step_2,
                    R.id.field_step_3, R.id.field_step_4, R.id.itro_password_retry_count,
                    R.id.set_password_except_layout, R.id.itro_1, R.id.itro_2, R.id.itro_3,
                    R.id.itro_4, R.id.itro_5, R.id.itro_6, R.id.itro_7, R.id.itro_8, R.id.itro_9,
                    R.id.itro_0, R.id.itro_backspace, R.id.go_regi_later},
            {R.layout.view_register_pen_ready, R.id.pen_power_progres, R.id.go_connect_progress},
            {R.layout.view_register_success, R.id.pre_success_textbox,
                    R.id.pre_success_textbox_moleskine, R.id.text_sucess_press,
                    R.id.register_another_pen, R.id.finish},
            {R.layout.view_replay_top, R.id.imgtapbarStroke, R.id.btnSplay, R.id.imgtapbarVoice,
                    R.id.btnVplay},
    };

    @Test
    public void everyLayoutInflatesWithTheViewsItsScreenLooksUp() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Material_Light);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        List<String> failures = new ArrayList<>();

        for (int[] row : LAYOUTS) {
            String name = context.getResources().getResourceEntryName(row[0]);
            View root;
            try {
                root = inflater.inflate(row[0], parent, false);
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
                continue;
            }
            for (int i = 1; i < row.length; i++) {
                if (root.findViewById(row[i]) == null) {
                    failures.add(name + ": no " + context.getResources().getResourceEntryName(row[i]));
                }
            }
        }
        assertEquals(failures.toString(), 0, failures.size());

        // IntroActivity starts these backgrounds as frame animations.
        View penReady = inflater.inflate(R.layout.view_register_pen_ready, parent, false);
        assertTrue(penReady.findViewById(R.id.pen_power_progres).getBackground() instanceof AnimationDrawable);
        View discovery = inflater.inflate(R.layout.view_register_connect_progress, parent, false);
        assertTrue(discovery.findViewById(R.id.pen_discovery_progress).getBackground() instanceof AnimationDrawable);

        // PageDetailActivity gives the picker button FrameLayout params; CalendarDayFragment reads
        // the top margin's params as LinearLayout params.
        View detail = inflater.inflate(R.layout.activity_page_detail, parent, false);
        assertTrue(detail.findViewById(R.id.imgColorPicker).getParent() instanceof FrameLayout);
        View history = inflater.inflate(R.layout.item_calendar_history, parent, false);
        assertTrue(history.findViewById(R.id.history_top_margin).getLayoutParams() instanceof LinearLayout.LayoutParams);
    }
}
