/*
 * Shows every notebook page carrying a given tag, grouped by notebook, and opens the search result
 * viewer on a page when tapped. The activity takes the keyword from its Intent, shows it in the
 * header and hands it to a nested list fragment. That fragment loads matching pages through a
 * CursorLoader sorted by notebook, folds the rows into one item per notebook holding its pages,
 * and feeds these to the adapter. A page click passes the notebook id, every page id in that
 * notebook's list and the clicked page id to SearchResultActivity.
 */
package kr.dravevel.moleskinenote.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.SearchResultAdapter;
import kr.dravevel.moleskinenote.provider.NoteStore;

public class TagPageListActivity extends BaseActivity {

    private TextView mSearchTagView;

    /**
     * The "keyword" extra key must match the one read back in onCreate.
     */
    public static void startTagPageListActivity( Context context, String keyword ) {
        Intent intent = new Intent( context, TagPageListActivity.class );
        intent.putExtra( "keyword", keyword );
        context.startActivity( intent );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        FlurryAgent.logEvent( TagPageListActivity.class.getSimpleName() );
        setContentView( R.layout.activity_tag_page_list );
        setBackgroundResource( R.drawable.bg_settings );
        mSearchTagView = (TextView) findViewById( R.id.search_tag );

        String keyword = getIntent().getStringExtra( "keyword" );
        mSearchTagView.setText( keyword );

        // The raw keyword is passed on; the fragment encodes it itself.
        getSupportFragmentManager().beginTransaction().replace( R.id.container, TagPageListFragment.newInstance( keyword ) ).commitAllowingStateLoss();
    }

    /**
     * Lists pages matching the keyword, one adapter item per notebook.
     */
    public static class TagPageListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

        SearchResultAdapter mAdapter;

        private String mKeyword      = null;
        /**
         * Elapsed-realtime of the last accepted click; starting at 0 lets the first click through.
         */
        private long   mLastClickTime = 0;

        public static TagPageListFragment newInstance( String keyword ) {
            TagPageListFragment f = new TagPageListFragment();
            Bundle args = new Bundle();
            args.putString( "keyword", keyword );
            f.setArguments( args );
            return f;
        }

        @Override
        public void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );
            // Uri.encode percent-escapes characters such as spaces or slashes so the keyword fits
            // into the content Uri built in onCreateLoader.
            mKeyword = Uri.encode( getArguments().getString( "keyword" ) );
            mAdapter = new SearchResultAdapter( getActivity(), mPageItemClickListener );
        }

        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
            return super.onCreateView( inflater, container, savedInstanceState );
        }

        @Override
        public void onActivityCreated( Bundle savedInstanceState ) {
            super.onActivityCreated( savedInstanceState );
            getListView().setSelector( android.R.color.transparent );
            getListView().setDividerHeight( 0 );
            setListAdapter( mAdapter );

            // Loader id 0 with no arguments; this fragment supplies the callbacks.
            getLoaderManager().initLoader( 0, null, this );
        }

        @Override
        public Loader<Cursor> onCreateLoader( int loaderId, Bundle args ) {
            // The list stays hidden until onLoadFinished shows it again.
            setListShown( false );
            Uri uri = NoteStore.Tags.getContentUriForSearchPages( mKeyword );
            // setCursorToAdapter relies on this order: rows of one notebook must be adjacent, with
            // its pages ascending by number.
            String sortOrder = "notebook_name COLLATE LOCALIZED ASC, notebook_id ASC, page_number ASC";
            return new CursorLoader( getActivity(), uri, null, null, null, sortOrder );
        }

        @Override
        public void onLoadFinished( Loader<Cursor> loader, Cursor cursor ) {
            setCursorToAdapter( cursor );
            setListShown( true );
        }

        @Override
        public void onLoaderReset( Loader<Cursor> loader ) {
            // On reset the adapter is emptied so it holds no rows from the released cursor.
            setCursorToAdapter( null );
        }

        private SearchResultAdapter.OnPageItemClickListener mPageItemClickListener = new SearchResultAdapter.OnPageItemClickListener() {
            @Override
            public void onPageItemClick( SearchResultAdapter.SearchResultPagesAdapter adapter, View view, int position, long id ) {
                // Ignore clicks that follow the previous one within a second.
                if( SystemClock.elapsedRealtime() - mLastClickTime >= 1000 ) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                } else {
                    return;
                }

                // Gathers the ids of all pages in the clicked notebook's adapter so the result
                // screen can move between them.
                int cnt = adapter.getCount();
                long[] pageIds = new long[cnt];
                for( int i = 0; i < cnt; i++ ) {
                    pageIds[i] = adapter.getItemId( i );
                }

                SearchResultAdapter.SearchFoundItem.PageInfo p = adapter.getItem( position );
                SearchResultActivity.startSearchResultActivity( getActivity(), p.notebookId, pageIds, p.pageId );
            }

        };

        /**
         * Rebuilds the adapter from the cursor, or just empties it when the cursor is null.
         */
        private void setCursorToAdapter( Cursor cursor ) {
            // Clearing first keeps a reload from adding the same notebooks twice.
            mAdapter.clear();

            if( cursor != null ) {
                ArrayList<SearchResultAdapter.SearchFoundItem> items = new ArrayList<SearchResultAdapter.SearchFoundItem>();
                SearchResultAdapter.SearchFoundItem item = null;

                // Rows are sorted by notebook, so pages are grouped under one item per notebook.
                while( cursor.moveToNext() ) {
                    long notebookId = cursor.getLong( cursor.getColumnIndexOrThrow( "notebook_id" ) );
                    // A new item starts each time the notebook id changes; rows
                    // (5,p1),(5,p3),(7,p2) give two items, the first with two pages.
                    if( item == null || item.notebookId != notebookId ) {
                        item = new SearchResultAdapter.SearchFoundItem();
                        items.add( item );
                        item.notebookId = notebookId;
                        item.notebookName = cursor.getString( cursor.getColumnIndexOrThrow( "notebook_name" ) );
                        item.notebookType = cursor.getInt( cursor.getColumnIndexOrThrow( "notebook_type" ) );
                    }
                    long pageId = cursor.getLong( cursor.getColumnIndexOrThrow( "page_id" ) );
                    int pageNumber = cursor.getInt( cursor.getColumnIndexOrThrow( "page_number" ) );
                    long modified = cursor.getLong( cursor.getColumnIndexOrThrow( "page_modified" ) );

                    SearchResultAdapter.SearchFoundItem.PageInfo p = new SearchResultAdapter.SearchFoundItem.PageInfo();
                    p.pageId = pageId;
                    p.pageNumber = pageNumber;
                    p.modified = modified;

                    // Each page carries its notebook's fields so the click handler can read
                    // p.notebookId without the parent item.
                    p.notebookId = item.notebookId;
                    p.notebookName = item.notebookName;
                    p.notebookType = item.notebookType;

                    item.pages.add( p );
                }
                mAdapter.addAll( items );
            }
        }
    }
}
