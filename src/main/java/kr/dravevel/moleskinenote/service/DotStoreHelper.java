/*
 * Stores pen dots one stroke at a time: dots go into one pending list, and an up dot writes that
 * list straight away as a stroke row and clears it. Before each dot, checkNotebookAndPageChange
 * closes a pending stroke from the old page with a made-up up dot and stores it, then resolves the
 * notebook and page for the new dot. Unless the caller suppresses it, each dot is also passed to
 * SymbolChecker with the current notebook and page ids.
 */
package kr.dravevel.moleskinenote.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.ink.structure.DotType;

public class DotStoreHelper
{

	private Context					mContext;
	private ContentResolver			resolver;

	private final static int		DOT_INSERT_DELAY	= 100;

	/**
	 * last notebook used
	 */
	private long					notebookId			= -1;

	/**
	 * current Page
	 */
	private long					pageId				= -1;

	/**
	 * current NoteType
	 */
	private int						noteType			= -1;

	/**
	 * last page used
	 */
	private int						pageNumber			= -1;

	/**
	 * Dots in the pending stroke; set back to zero when a stroke is written, so a move dot after
	 * that gets a made-up down dot.
	 */
	private int						dotCount			= 0;
	
	private ArrayList<Dot>			dotArray 			= new ArrayList<Dot>( 100 );
	
	public DotStoreHelper(Context context)
	{
		this.mContext = context;
		resolver = context.getContentResolver();
		
	}

	/**
	 * Resets only when the deleted notebook is the current one; this also discards the pending
	 * stroke.
	 */
	public void notebookDeleted(long id)
	{
		if( this.notebookId == id ) 
			reset();
	}

	public void reset()
	{
		this.notebookId = -1;
		this.pageId = -1;
		this.noteType = -1;
		this.pageNumber = -1;
		this.dotCount = 0;
		this.dotArray.clear();
		
	}
	
	/**
	 * nobroadcast true skips SymbolChecker for this dot; the made-up down dot for a lone move is
	 * inserted with false, so it is forwarded even when the caller passed true.
	 */
	public void insert( Dot dot, boolean nobroadcast)
	{
		// dots from section 4 are not stored
		if( dot.sectionId == 4 )
				return;
		
		checkNotebookAndPageChange( dot );
		
		if( DotType.isPenActionDown(dot.dotType) )
		{
			checkNotebookAndPageChange( dot );
			dotArray.add(dot);
			dotCount++;
		}
		else if( DotType.isPenActionMove( dot.dotType ) )
		{
			// If checkNotebookAndPageChange just wrote and cleared the pending stroke, a move on a
			// new page also lands here; after the made-up down dot is stored, the move dot itself
			// is appended.
			if( dotCount == 0 )
			{
				Dot startDot = Dot.makeDownDot(dot);
				insert( startDot, false );
				
			}
			dotArray.add(dot);
			dotCount++;
			
		}
		else if( DotType.isPenActionUp( dot.dotType ) )
		{
			dotArray.add(dot);
			dotCount++;
			
			insertStrokeDotsArray(dotArray);
		}
		
		if( !nobroadcast )
			SymbolChecker.getInstance().checkRawDot(this.notebookId, pageId, dot);
		

	}
	
	private void checkNotebookAndPageChange(Dot dot)
	{
		// close the pending stroke with an up dot and store it
		if( pageId != -1 && (noteType != dot.noteId || pageNumber != dot.pageId) )
		{
			if( this.dotArray.size()>0)
			{
				// The up dot is built from the last pending dot, whatever its type.
				Dot down = this.dotArray.get(this.dotArray.size()-1);
				Dot up = Dot.makeUpDot(down);
				
				this.dotArray.add(up);
				
				insertStrokeDotsArray( this.dotArray );
			}
			
		}

		if( notebookId == -1 || noteType != dot.noteId)
		{
			// notebook has changed; cleanup
			noteType = dot.noteId;
			notebookId = NoteStore.Notebooks.getActiveNotebookId(mContext, dot.noteId, true);
			pageId = -1;
			pageNumber = -1;
		}

		if (pageId == -1 || pageNumber != dot.pageId)
		{
			pageNumber = dot.pageId;
			pageId = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(resolver, notebookId, noteType, dot.pageId, true);
		}
		
	}
	
	private long insertStrokeDotsArray (ArrayList<Dot> dotArray)
	{
		Uri strokeUri = null;
		int count = dotArray.size();
		
		if (count == 0) return 0;

		ByteArrayOutputStream baos = new ByteArrayOutputStream(count * 16);
		try
		{
			for( Dot d : dotArray )
				baos.write(d.toByteArray(16));

			Dot firstDot = dotArray.get(0);
			Dot lastDot  = dotArray.get(dotArray.size() - 1);
						
			int penSize = NoteStore.Pens.getPenInfo( mContext.getContentResolver() ).size;
			
			// The raw dot color is stored without conversion.
			int nPaintColor = firstDot.color;
			
			
			ContentValues values = new ContentValues();			
			values.put("dots", baos.toByteArray());
			values.put("color", nPaintColor);
			values.put("thickness", penSize);
			values.put("page_id", pageId);
			values.put("start",firstDot.timestamp);
			values.put("end", lastDot.timestamp);
			values.put("type", 100);

			strokeUri = resolver.insert(NoteStore.Strokes.getContentUri(), values);
			
			if( notebookId == -1 || noteType != lastDot.noteId)
			{
				// notebook has changed; cleanup
				
				noteType = lastDot.noteId;
				notebookId = NoteStore.Notebooks.getActiveNotebookId(mContext, lastDot.noteId, true);

			}
			
			ContentValues modifiedValues = new ContentValues();
			modifiedValues.put("date_modified", lastDot.timestamp);
			resolver.update(NoteStore.Notebooks.getContentUri(), modifiedValues, "_id=" + notebookId, null);
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		
		dotArray.clear();
		// Clearing the list and the count together lets the next dot start a new stroke.
		dotCount = 0;
		
		return strokeUri == null ? -1 : Long.valueOf( strokeUri.getLastPathSegment() );
	}
}
