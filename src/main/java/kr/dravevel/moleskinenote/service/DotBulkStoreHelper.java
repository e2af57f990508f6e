/*
 * Buffers pen dots into strokes in memory and writes them to the note store in batches. insert
 * starts a new dot list on each pen-down dot and resolves the notebook and page for that dot,
 * calling flush before either one changes. Because flush writes every buffered stroke against the
 * current pageId, this keeps each stroke on the page it was drawn on. Strokes stay buffered until
 * flush is called or the next down dot arrives on another notebook or page, so callers should call
 * flush when input ends.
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
import kr.dravevel.moleskinenote.renderer.structure.NColor;
import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.ink.structure.DotType;
import kr.dravevel.sdk.util.NLog;

public class DotBulkStoreHelper
{

	private Context				mContext;
	private ContentResolver		resolver;

	/**
	 * Starting capacity of each new stroke list; a list grows past it when a stroke has more dots.
	 */
	private static final int	DOT_CAPACITY	= 500;

	private long				notebookId		= -1;
	private long				pageId			= -1;
	private int					noteType		= -1;
	private int					pageNumber		= -1;
	private int					bulkSize		= -1;
	
	/**
	 * Dot count of the stroke being built; zero means no down dot has been seen since reset, so
	 * the next move dot makes one.
	 */
	private int strokeDotCount = 0;
	/**
	 * Strokes waiting for flush, each a list whose first dot is a pen-down dot.
	 */
	private ArrayList<ArrayList<Dot>>	strokeDots	= null;
	
	/**
	 * The stroke that receives move and up dots; after a down dot it is also the last entry of
	 * strokeDots.
	 */
	private ArrayList<Dot>		dotArray		= new ArrayList<Dot>();

	public long getLastNotebookId()
	{
		return notebookId;
	}

	public long getLastPageId()
	{
		return pageId;
	}

	public DotBulkStoreHelper(Context context, int bulkSize)
	{
		this.mContext = context;
		resolver = context.getContentResolver();
		this.bulkSize = bulkSize;
		strokeDots = new ArrayList<ArrayList<Dot>>();

	}

	/**
	 * Clears the notebook and page selection so the next down dot looks them up again; strokes
	 * already in strokeDots are kept.
	 */
	public void reset()
	{
		this.notebookId = -1;
		this.pageId = -1;
		this.noteType = -1;
		this.pageNumber = -1;
		strokeDotCount = 0;
	}

	public void insert(Dot dot)
	{
		if( DotType.isPenActionDown(dot.dotType) )
		{

			// flush runs before the fields change because it stores strokes under the current
			// pageId.
			if( notebookId == -1 || noteType != dot.noteId )
			{
				// notebook has changed; cleanup
				flush();

				noteType = dot.noteId;
				notebookId = NoteStore.Notebooks.getActiveNotebookId(mContext, dot.noteId, true);
				pageId = -1;
				pageNumber = -1;
			}

			if( pageId == -1 || pageNumber != dot.pageId )
			{
				flush();

				pageNumber = dot.pageId;
				pageId = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(resolver, notebookId, noteType,
						dot.pageId, true);
			}

			dotArray = new ArrayList<Dot>(DOT_CAPACITY);
			dotArray.add(dot);
			strokeDotCount = 1;
			strokeDots.add( dotArray );
		}
		else if( DotType.isPenActionMove(dot.dotType) )
		{
			// A move with no down dot before it gets a made-up down dot, handled recursively as a
			// pen-down; only that down dot is recorded here, not this move dot.
			if(strokeDotCount == 0 )
			{
				// error. down , move 순서로 안들어온 경우임.  make down point and insert down 
				Dot startDot = Dot.makeDownDot(dot);
				insert( startDot );
			}
			else
			{
				dotArray.add(dot);
				strokeDotCount++;
			}
			
		}		
		else if( DotType.isPenActionUp(dot.dotType) )
		{
			dotArray.add(dot);
			strokeDotCount++;
		}
	}


	public void flush()
	{
		if( strokeDots.size() == 0 )  return;
		
		// Strokes buffered while no page was resolved are discarded rather than written.
		if(pageId == -1)
		{
			// no page to store into; drop the pending strokes
			strokeDots.clear();
			return;
		}
		
		for( ArrayList<Dot> strokeDot : strokeDots )
		{
			insertStrokeDotsArray( strokeDot );
		}
			
		strokeDots.clear();
	}
	
	private long insertStrokeDotsArray (ArrayList<Dot> dotArray)
	{
		Uri strokeUri = null;
		int count = dotArray.size();
		
		if (count == 0) return 0;

		// Each dot becomes a 16-byte record, so a 3-dot stroke gives a 48-byte "dots" blob.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(count * 16);
		try
		{
			for( Dot d : dotArray )
				baos.write(d.toByteArray(16));

			Dot firstDot = dotArray.get(0);
			Dot lastDot  = dotArray.get(dotArray.size() - 1);
						
			int penSize = NoteStore.Pens.getPenInfo( mContext.getContentResolver() ).size;
			
			// The stroke color comes from the first dot, converted from its LED color to a paint
			// color.
			int nPaintColor = NColor.getNColorFromLedColor(firstDot.color).getPaintColor();

			ContentValues values = new ContentValues();			
			values.put("dots", baos.toByteArray());
			values.put("color", nPaintColor );
			values.put("thickness", penSize);
			values.put("page_id", pageId);
			values.put("start",firstDot.timestamp);
			values.put("end", lastDot.timestamp);

			strokeUri = resolver.insert(NoteStore.Strokes.getContentUri() , values);
			
			// Looks the notebook up again when the stroke's last dot belongs to another note type,
			// so the modification time goes to the right notebook.
			if( notebookId == -1 || noteType != lastDot.noteId)
			{
				// notebook has changed; cleanup
				noteType = lastDot.noteId;
				notebookId = NoteStore.Notebooks.getActiveNotebookId(mContext, lastDot.noteId, true);

			}
			
			ContentValues modifiedValues = new ContentValues();
			modifiedValues.put("date_modified", lastDot.timestamp);
			resolver.update(NoteStore.Notebooks.getContentUri(), modifiedValues, "_id=" + notebookId, null);
			NLog.d("[DotStoreHelper] insertStrokeDotsArray - " + count );
			
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		
		// This empties the same list object that strokeDots still holds; flush clears strokeDots
		// afterward.
		dotArray.clear();
		
		// Returns the new row id taken from the URI's last path segment, -1 when the insert gave
		// null, and 0 for an empty list.
		return strokeUri == null ? -1 : Long.valueOf( strokeUri.getLastPathSegment() );
	}
}
