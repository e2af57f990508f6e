// Makes the placeholder drawables in src/main/res/drawable: one solid shape per image, with a
// short word where the image stands for a button or an icon with no text beside it. Run once
// from the project root:
//     java tools/Placeholders.java
// The PNG files it writes are committed; the build does not run this.
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Draws each placeholder image into an in-memory ARGB bitmap and saves it as a PNG under DIR,
 * named after the first argument of png. main only supplies sizes, shapes, colours and optional
 * words; it calls png once per image, or in loops whose hues are spread evenly over a list. png
 * fills the whole canvas with a rectangle, oval or rounded rectangle, then centres a shrunk-to-fit
 * word in black or white. DIR is the one piece of shared state, so main creates it before the
 * first write.
 */
public class Placeholders {
    static final File DIR = new File("src/main/res/drawable");

    // shape: R rectangle, O oval, Q rounded rectangle
    static void png(String name, int w, int h, char shape, int argb, String word) throws Exception {
        // TYPE_INT_ARGB keeps an alpha channel, so oval corners and half-transparent fills stay
        // see-through in the saved PNG.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The true flag keeps the top byte of argb as alpha; without it every fill would come out
        // opaque.
        Color fill = new Color(argb, true);
        g.setColor(fill);
        // Any shape letter other than 'O' or 'Q' gives a plain rectangle; for 'Q' the corner arc
        // is a third of the shorter side, e.g. 16 px on a 48x48 button.
        Shape s = shape == 'O' ? new Ellipse2D.Float(0, 0, w, h)
                : shape == 'Q' ? new RoundRectangle2D.Float(0, 0, w, h, Math.min(w, h) / 3f, Math.min(w, h) / 3f)
                : new Rectangle2D.Float(0, 0, w, h);
        g.fill(s);
        // A null or empty word leaves the plain shape.
        if (word != null && !word.isEmpty()) {
            // black or white, whichever reads better on the fill
            double lum = (0.299 * fill.getRed() + 0.587 * fill.getGreen() + 0.114 * fill.getBlue()) / 255;
            // Fills under half opacity always count as light and get dark text.
            boolean dark = fill.getAlpha() < 128 ? false : lum < 0.6;
            g.setColor(dark ? Color.WHITE : new Color(0x212121));
            // Starts at half the height but never below 8, so a 40 px tall tab starts at 20.
            int size = Math.max(8, h / 2);
            Font f;
            FontMetrics fm;
            // The font is built before size is decremented, so f is always the last font measured;
            // the loop ends once the word fits or size drops to 6, which makes 7 the smallest font
            // tried, and a word that still does not fit at 7 is drawn too wide.
            do {
                f = new Font("DejaVu Sans", Font.BOLD, size);
                fm = g.getFontMetrics(f);
                size--;
            } while (size > 6 && (fm.stringWidth(word) > w * (shape == 'O' ? 0.78 : 0.9) || fm.getAscent() > h * 0.6));
            g.setFont(f);
            // Horizontal centring; goes negative when the word is wider than the image.
            int x = (w - fm.stringWidth(word)) / 2;
            // Centres the ascent-plus-descent box and puts the baseline below the ascent: for h =
            // 40, ascent 15 and descent 4, y = (40 - 19) / 2 + 15 = 25.
            int y = (h - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
            g.drawString(word, x, y);
        }
        // Releases the graphics context before the bitmap is encoded.
        g.dispose();
        // Any existing PNG with the same name is replaced; DIR is relative, so the working
        // directory decides where files land.
        ImageIO.write(img, "png", new File(DIR, name + ".png"));
    }

    /**
     * HSBtoRGB returns the colour with alpha 0xFF, so every hue-based fill is opaque.
     */
    static int hsb(float h, float s, float b) {
        return Color.HSBtoRGB(h, s, b);
    }

    public static void main(String[] args) throws Exception {
        // Every png call writes into DIR, so it must exist before the first one.
        DIR.mkdirs();
        // notebook covers: digital covers in twenty hues, printed notebooks in darker ones
        for (int i = 1; i <= 20; i++) {
            // Zero-padded so names sort: d01 to d20.
            String n = String.format("d%02d", i);
            // Hue (i - 1) / 20 runs from 0 to 0.95, never reaching 1.0, which would repeat the red
            // of hue 0.
            png("book_cover_" + n, 60, 84, 'R', hsb((i - 1) / 20f, 0.45f, 0.85f), null);
        }
        // These numbers only become file names, padded to four digits, e.g. note_0114.
        int[] notes = {114, 115, 116, 551, 552, 553, 554, 555, 556, 557, 601, 602, 603, 604, 605, 606,
                608, 609, 610, 611, 612, 613, 614, 615, 616, 617, 618, 619, 620, 621, 622, 623, 624, 625,
                700, 701, 702, 703, 704, 705, 706, 707, 708, 710, 712};
        for (int i = 0; i < notes.length; i++) {
            // Hue follows the array index, so inserting a number shifts the colour of every later
            // cover; brightness 0.45 keeps them darker than the 0.85 digital covers.
            png(String.format("note_%04d", notes[i]), 60, 84, 'R', hsb(i / (float) notes.length, 0.6f, 0.45f), null);
        }
        // Fixed colours are 0xAARRGGBB literals; a top byte of FF makes them opaque.
        png("book_cover_unknown", 60, 84, 'R', 0xFF9E9E9E, "?");
        png("book_cover_default", 60, 84, 'R', 0xFF546E7A, "Note");
        png("book_cover_add", 60, 84, 'R', 0xFFE3F2FD, "+");
        png("archives_bookcover_empty", 60, 84, 'R', 0xFFCFD8DC, null);
        png("notebooklist_bookcover_empty", 60, 84, 'R', 0xFFCFD8DC, null);
        png("info_coverlist_bookcover_empty", 60, 84, 'R', 0xFFCFD8DC, null);
        png("icon_coverlist_importphoto", 60, 84, 'R', 0xFF00897B, "Photo");
        png("pagelist_page_empty", 60, 84, 'R', 0xFFFAFAFA, null);
        // shadows and marks drawn around or over other things: half transparent
        png("mbookcover_shadow", 16, 16, 'R', 0x55000000, null);
        png("book_cover_shadow_vertical", 16, 16, 'R', 0x55000000, null);
        png("shadow", 8, 16, 'R', 0x44000000, null);
        png("symbol_rect", 16, 16, 'R', 0x66FF9800, null);

        // full-screen backgrounds: dark, so that the white text on them reads
        png("bg_intro_mnote", 32, 32, 'R', 0xFF263238, null);
        png("bg_navidrawer_moleskine", 32, 32, 'R', 0xFF37474F, null);
        png("bg_navidrawer540_moleskine", 32, 32, 'R', 0xFF37474F, null);
        png("bg_settings", 32, 32, 'R', 0xFF2E3B4E, null);
        png("bg_activity_sunny", 32, 32, 'R', 0xFF6D4C1F, null);
        png("bg_calendar_cloudy", 32, 32, 'R', 0xFF455A64, null);
        png("bg_calendar_rain", 32, 32, 'R', 0xFF1A3A5C, null);
        png("bg_calendar_snow", 32, 32, 'R', 0xFF4A5A6E, null);

        // colour picker value bar pieces and handle
        png("bg_colorpicker_valuebar_l", 8, 16, 'R', 0xFFBDBDBD, null);
        png("bg_colorpicker_valuebar_c", 8, 16, 'R', 0xFFBDBDBD, null);
        png("bg_colorpicker_valuebar_r", 8, 16, 'R', 0xFFBDBDBD, null);
        png("btn_page_color_control", 24, 24, 'O', 0xFF1976D2, null);
        png("icon_white_circle", 40, 40, 'O', 0xFFFFFFFF, null);
        // A 32 px oval starts at size 16 but "Color" must fit in 25 px, so the font shrinks.
        png("icon_color_setting", 32, 32, 'O', 0xFFE91E63, "Color");
        png("btn_palette_realtime_nor", 48, 48, 'Q', 0xFFE0E0E0, "Live");
        png("btn_palette_realtime_press", 48, 48, 'Q', 0xFF1976D2, "Live");

        // replay tabs: normal grey, selected blue, disabled pale
        png("bg_tapbar_stroke_nor", 96, 40, 'R', 0xFFE0E0E0, "Strokes");
        png("bg_tapbar_stroke_sel", 96, 40, 'R', 0xFF1976D2, "Strokes");
        png("bg_tapbar_voice_nor", 96, 40, 'R', 0xFFE0E0E0, "Voice");
        png("bg_tapbar_voice_sel", 96, 40, 'R', 0xFF1976D2, "Voice");
        png("bg_tapbar_voice_dis", 96, 40, 'R', 0xFFF5F5F5, "Voice");

        // edit tools: normal grey, chosen (focus) blue
        png("btn_edit_pen", 48, 48, 'Q', 0xFFE0E0E0, "Pen");
        png("btn_edit_pen_focus", 48, 48, 'Q', 0xFF1976D2, "Pen");
        png("btn_edit_highlight", 48, 48, 'Q', 0xFFE0E0E0, "Mark");
        png("btn_edit_highlight_focus", 48, 48, 'Q', 0xFF1976D2, "Mark");
        png("btn_edit_select", 48, 48, 'Q', 0xFFE0E0E0, "Select");
        png("btn_edit_select_focus", 48, 48, 'Q', 0xFF1976D2, "Select");
        png("btn_edit_select_cancel_focus", 48, 48, 'Q', 0xFFD32F2F, "Cancel");

        // page menu buttons
        png("btn_page_submenu_transcribe", 48, 48, 'O', 0xFF5E35B1, "Text");
        png("btn_page_submenu_tag", 48, 48, 'O', 0xFF00897B, "Tag");
        png("btn_page_submenu_vm", 48, 48, 'O', 0xFFE53935, "Voice");
        png("btn_page_submenu_03vm_dis", 48, 48, 'O', 0xFFBDBDBD, "Voice");
        png("btn_page_submenu_replay", 48, 48, 'O', 0xFF1E88E5, "Replay");
        png("btn_page_submenu_share", 48, 48, 'O', 0xFF43A047, "Share");
        png("btn_page_submenu_edit", 48, 48, 'O', 0xFFFB8C00, "Edit");
        png("btn_page_bottom_vm_stop_bk", 40, 40, 'O', 0xFFD32F2F, "Stop");

        // pen icon in the action bar (dark bar): normal and pressed of each state
        png("btn_pen_connect_nor", 40, 40, 'O', 0xFF43A047, "Pen");
        png("btn_pen_connect_press", 40, 40, 'O', 0xFF1B5E20, "Pen");
        png("btn_pen_disconnected_nor", 40, 40, 'O', 0xFF9E9E9E, "Off");
        png("btn_pen_disconnected_press", 40, 40, 'O', 0xFF616161, "Off");
        png("btn_pen_nonregistered_nor", 40, 40, 'O', 0xFFEF6C00, "Add");
        png("btn_pen_nonregistered_press", 40, 40, 'O', 0xFFBF360C, "Add");
        png("progress_pen_connecting_1", 40, 40, 'O', 0xFFFDD835, "...");
        png("progress_pen_connecting_2", 40, 40, 'O', 0xFFF9A825, "...");

        // action bar home icons (dark bar: light icons)
        png("btn_back_down", 32, 32, 'Q', 0xFFECEFF1, "Back");
        png("ic_navigation_drawer", 32, 32, 'Q', 0xFFECEFF1, "Menu");

        // small buttons
        png("btn_taglist_del", 24, 24, 'O', 0xFFD32F2F, "X");
        png("btn_gd_guide_close", 24, 24, 'O', 0xFF757575, "X");
        png("btn_gd_guide_next", 24, 24, 'O', 0xFF1976D2, ">");
        png("btn_activity_calendar", 32, 32, 'O', 0xFF1976D2, ">");

        // password digits: empty light, filled dark
        png("field_step_empty", 24, 24, 'O', 0xFFE0E0E0, null);
        png("field_step_fill", 24, 24, 'O', 0xFF212121, null);
        png("field_settings_empty", 24, 24, 'O', 0xFFE0E0E0, null);
        png("field_settings_fill", 24, 24, 'O', 0xFF212121, null);

        // page indicator of the notebook carousel
        png("indi_carousel_off", 12, 12, 'O', 0xFFBDBDBD, null);
        png("indi_carousel_on", 12, 12, 'O', 0xFF1976D2, null);

        // app and notification icons
        png("ic_launcher_neonote", 48, 48, 'Q', 0xFF263238, "Notes");
        // A white fill has luminance 1, so the "N" is drawn dark.
        png("ic_notification", 24, 24, 'O', 0xFFFFFFFF, "N");
        png("ic_notification_silhouette_40px", 40, 40, 'O', 0xFFFFFFFF, "N");
        // The widest image: "Transcribe" must fit in 144 px, so the width limit, not the 57.6 px
        // ascent limit, sets the size.
        png("app_notify_03_mg", 160, 96, 'Q', 0xFF5E35B1, "Transcribe");

        // calendar history rows: share, record, write, mail, alarm
        png("icon_activity_history_s", 32, 32, 'O', 0xFF43A047, null);
        png("icon_activity_history_r", 32, 32, 'O', 0xFFE53935, null);
        png("icon_activity_history_w", 32, 32, 'O', 0xFF1E88E5, null);
        png("icon_activity_history_m", 32, 32, 'O', 0xFFFB8C00, null);
        png("icon_activity_history_alarm", 32, 32, 'O', 0xFF8E24AA, null);

        // weather
        png("icon_activity_weather_01_sunny", 40, 40, 'O', 0xFFFFC107, null);
        png("icon_activity_weather_02_cloudy", 40, 40, 'O', 0xFF90A4AE, null);
        png("icon_activity_weather_03_mostly_sunny", 40, 40, 'O', 0xFFFFE082, null);
        png("icon_activity_weather_04_thunderstorm", 40, 40, 'O', 0xFF4A148C, null);
        png("icon_activity_weather_06_shower", 40, 40, 'O', 0xFF64B5F6, null);
        png("icon_activity_weather_08_heavy_rain", 40, 40, 'O', 0xFF1565C0, null);
        png("icon_activity_weather_10_heavy_snow", 40, 40, 'O', 0xFFE1F5FE, null);
        png("icon_activity_weather_11_sleet", 40, 40, 'O', 0xFF80CBC4, null);
        png("icon_activity_weather_12_windy", 40, 40, 'O', 0xFFB0BEC5, null);
        png("icon_activity_weather_13_foggy", 40, 40, 'O', 0xFFCFD8DC, null);

        // drawer menu
        String[] menu = {"archives", "date", "evernote_sync", "gd", "help", "notebooklist", "notify", "search",
                "setting", "support", "tag", "transmit", "update"};
        for (int i = 0; i < menu.length; i++) {
            // Each name becomes icon_menu_<name>; the hue is index over list length, so adding a
            // name recolours the others.
            png("icon_menu_" + menu[i], 32, 32, 'Q', hsb(i / (float) menu.length, 0.35f, 0.9f), null);
        }

        // other icons
        png("icon_gd_alert_overwrite_gd", 48, 48, 'Q', 0xFF1E88E5, "Drive");
        png("icon_gd_alert_overwrite_neo", 48, 48, 'Q', 0xFF263238, "Phone");
        png("icon_gd_task_s", 24, 24, 'O', 0xFF43A047, "OK");
        png("icon_gd_task_f", 24, 24, 'O', 0xFFD32F2F, "X");
        png("icon_new_bg", 16, 16, 'O', 0xFFE53935, "N");
        png("icon_setting_autosave", 24, 24, 'O', 0xFF00897B, "A");
    }
}
