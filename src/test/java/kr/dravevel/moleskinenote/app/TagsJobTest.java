/*
 * Drives the tag screens against notebooks made by LibraryTestSupport, where nb[0] is the notebook
 * id and nb[1] onward are its page ids. The first test goes from the drawer's tag list, through a
 * keyword filter, to the pages of one tag, and then opens the right page in the search result
 * screen. The second adds and removes a page's tags from the search result screen and checks that
 * the suggestions can be matched by a Hangul initial consonant.
 */
package kr.dravevel.moleskinenote.app;

import static kr.dravevel.moleskinenote.app.LibraryTestSupport.await;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.idle;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.notebookWithPages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Screen 11: tags, from the tag list to their pages, and a page's own tags. */
@RunWith(RobolectricTestRunner.class)
public class TagsJobTest {

    /**
     * Tags are written through this resolver, and the screens read them back through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver res = app.getContentResolver();

    /** The titles the tag list shows, headers left out. */
    private static List<String> tagRows(ListView list) {
        List<String> tags = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isEnabled(i)) {
                tags.add(((TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
            }
        }
        return tags;
    }

    @Test
    public void aTagFromTheListShowsItsPagesAndOpensThem() throws Exception {
        // A notebook with three pages: "hello" goes on pages 1 and 3, and the escaped tag goes on
        // page 2.
        long[] nb = notebookWithPages(app, 701, 3);
        NoteStore.Tags.addTagToPage(res, nb[1], "hello");
        NoteStore.Tags.addTagToPage(res, nb[3], "hello");
        NoteStore.Tags.addTagToPage(res, nb[2], "\ud558\ub298");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        LibraryTestSupport.tapDrawerRow(main, "taglist");
        idle();
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        // The escaped tag is expected to be listed before hello.
        assertEquals(Arrays.asList("\ud558\ub298", "hello"), tagRows(list));

        ((EditText) main.findViewById(R.id.taglist_keyWord)).setText("ell");
        // The keyword "ell" is expected to narrow the list to hello alone, and await is passed
        // that condition.
        await(() -> tagRows(list).equals(Arrays.asList("hello")));
        // The adapter's last row is clicked, which the test expects to be the hello entry once
        // filtering is done.
        int row = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));

        // The tag's page list opens as a new activity, and that intent is used to build it.
        Intent tagPages = shadowOf(main).getNextStartedActivity();
        assertEquals(TagPageListActivity.class.getName(), tagPages.getComponent().getClassName());
        TagPageListActivity pages = Robolectric.buildActivity(TagPageListActivity.class, tagPages).setup().get();
        idle();
        assertEquals("hello", ((TextView) pages.findViewById(R.id.search_tag)).getText().toString());
        assertEquals(NoteStore.Notebooks.getNotebookName(res, nb[0]), ((TextView) pages.findViewById(R.id.note_title)).getText().toString());
        AdapterView<?> thumbnails = (AdapterView<?>) pages.findViewById(R.id.thumbnails);
        // hello is on two pages, so the thumbnails adapter holds exactly two items.
        assertEquals(2, thumbnails.getAdapter().getCount());
        // Position 1 is the second tagged page, so the search result should select nb[3].
        thumbnails.performItemClick(thumbnails.getChildAt(1), 1, thumbnails.getAdapter().getItemId(1));

        Intent result = shadowOf(pages).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(nb[0], result.getLongExtra("notebookId", 0));
        // The result carries every page with the tag, in order, so nb[3] is at index 1, and that
        // is the item the pager is expected to show.
        assertArrayEquals(new long[] {nb[1], nb[3]}, result.getLongArrayExtra("pageIds"));
        assertEquals(nb[3], result.getLongExtra("selectPageId", -1));
        SearchResultActivity shown = Robolectric.buildActivity(SearchResultActivity.class, result).setup().get();
        idle();
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aPageGetsAndLosesTagsAndTheSuggestionsFollowHangulInitials() throws Exception {
        // Page nb[1] gets three tags and page nb[2], the selected one, gets only "sea", so
        // suggestions can be checked against tags from another page.
        long[] nb = notebookWithPages(app, 701, 2);
        NoteStore.Tags.addTagToPage(res, nb[2], "sea");
        NoteStore.Tags.addTagToPage(res, nb[1], "\ud558\ub298");
        NoteStore.Tags.addTagToPage(res, nb[1], "\ubc14\ub2e4");
        NoteStore.Tags.addTagToPage(res, nb[1], "hello");
        Intent intent = new Intent(app, SearchResultActivity.class)
                .putExtra("notebookId", nb[0]).putExtra("pageIds", new long[] {nb[1], nb[2]}).putExtra("selectPageId", nb[2]);
        SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        idle();
        page.findViewById(R.id.taglist_open).performClick();
        idle();
        final AutoCompleteTextView input = (AutoCompleteTextView) page.findViewById(R.id.page_tag_text);

        input.setText("\u314e"); // the initial consonant of the first syllable
        // Only one suggestion is expected: the escaped tag whose first syllable starts with that
        // initial. The other tag on nb[1], hello and sea are all left out.
        await(() -> input.getAdapter().getCount() == 1);
        assertEquals("\ud558\ub298", input.getAdapter().getItem(0));

        input.setText("sky");
        page.findViewById(R.id.ok).performClick();
        // sky is added to the selected page nb[2] and sorts after the existing sea.
        assertEquals(Arrays.asList("sea", "sky"), NoteStore.Tags.getPageTags(res, nb[2]));

        // A blank-only entry is rejected with a toast and adds nothing.
        input.setText("  ");
        page.findViewById(R.id.ok).performClick();
        assertEquals(page.getString(R.string.t_invalid_tag), ShadowToast.getTextOfLatestToast());

        // Adding sky again to the same page is rejected as a duplicate.
        input.setText("sky");
        page.findViewById(R.id.ok).performClick();
        assertEquals(page.getString(R.string.t_tag_already_exists), ShadowToast.getTextOfLatestToast());

        // The main looper is drained before the mode switch, so the tag list reflects the earlier
        // changes.
        idle();
        page.findViewById(R.id.btn_change_mode).performClick();
        ListView tags = (ListView) page.findViewById(R.id.listview);
        // In the changed mode, clicking row 0 removes the first tag, sea, and leaves only sky on
        // the page.
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("sky"), NoteStore.Tags.getPageTags(res, nb[2]));
    }
}
