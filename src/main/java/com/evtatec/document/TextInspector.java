package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.Iterator;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.geometry.LineSegment;
import com.evtatec.geometry.Point;
import com.evtatec.ink.InkSelection;
import com.evtatec.ink.SelectionModifier;
import com.evtatec.internal.document.ITextInspectorInvoker;
import com.evtatec.internal.document.ServiceInitializer;
import com.evtatec.internal.document.VO_DOCUMENT_T;
import com.evtatec.internal.document.voCharInfo;
import com.evtatec.internal.document.voLineInfo;
import com.evtatec.internal.document.voTextInspectorInitializer;
import com.evtatec.internal.document.voWordInfo;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;

/**
 * Provides helpers to extract/generate textual data.
 */
public class TextInspector extends EngineObject {

	static {
		// Static initializers run in source order, so this runs before iTextInspectorInvoker below
		// is built. Keep it first.
		ServiceInitializer.initialize();
	}

	private static final ITextInspectorInvoker iTextInspectorInvoker = new ITextInspectorInvoker();

	TextInspector(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

	/**
	 * Creates a new inspector tied to page.
	 * 
	 * @param page
	 * @return TextInspector object
	 */
	public final static TextInspector create(Page page) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException {
		// Checked before page.getEngine(), which would otherwise throw first without this message.
		if(page == null) {
			throw new NullPointerException("invalid page: null is not allowed");
		}
		long engineRef = page.getEngine().getNativeReference();
		// The initializer carries only the page's native reference; the engine reference goes to
		// createObject separately.
		voTextInspectorInitializer init = new voTextInspectorInitializer();
		init.page.set(page.getNativeReference());
		Pointer pinit = new Pointer(init);
		// The native object type is chosen by VO_TextInspector, so this wrapper must match that
		// type.
		return new TextInspector(page.getEngine(), Library.createObject(engineRef, VO_DOCUMENT_T.VO_TextInspector.getValue(), pinit));
	}

	/**
	 * Expands interval labelInterval as follows:
	 * <p>
	 * textInspector.expand(label, TextBoundary.CHAR, TextBoundary.WORD) with expansionLevel equal to 0
	 * will convert in-place an interval with begin and end set to MAX_POS into an interval
	 * containing a single character at position labelInterval.begin - 1.
	 * <p>
	 * The TextBoundary argument type indicates the granularity , which
	 * can take values CHAR, WORD, LINE or FIELD.
	 * @param interval - bounds of the label to expand
	 * @param granularity - text boundary type
	 * @param expansionLevel - granularity expansion exponent
	 * <p>
	 * expansionLevel is relative to the second TextBoundary
	 * argument granularity
	 * @throws NullPointerException
	 * @throws IllegalStateException
	 * @throws InvalidObjectException
	 * @throws IndexOutOfBoundsException
	 */
	public final void expand(TextInterval interval, TextBoundary granularity, TextBoundary expansionLevel) throws NullPointerException, IllegalStateException, InvalidObjectException, IndexOutOfBoundsException {
		if(interval == null) {
			throw new NullPointerException("invalid interval: null is not allowed");
		}
		// Only interval is checked here; granularity and expansionLevel go to the invoker as
		// given. The interval is changed in place, not replaced.
		iTextInspectorInvoker.expand(this, interval, granularity, expansionLevel);
	}

	 /**
	 * Creates a new cursor tied to field.
	 * <p>
	 * Sets the begin and end value of the allocated ITextCursor implementation
	 * to LCA_MAX_POS. The ITextCursor* object is then returned.
	 * @param field - a field
	 * @return TextInterval object
	 */
	public final TextInterval fromField(ContentField field) throws NullPointerException, IllegalStateException, InvalidObjectException {
		if(field == null) {
			throw new NullPointerException("invalid field: null is not allowed");
		}
		// The returned native reference gets a fresh TextInterval wrapper on the inspector's
		// engine.
		long nativeRef = iTextInspectorInvoker.fromField(this, field);
		return new TextInterval(getEngine(), nativeRef);
	}

	/**
	 * Creates a new cursor tied to the field selectionFields in selection.
	 * <p>
	 * Sets the begin and end value of the allocated ITextCursor implementation
	 * to LCA_MAX_POS. The ITextCursor* object is then returned.
	 * @param selection - a selection
	 * @return TextInterval object
	 */
	public final TextInterval fromSelection(PageSelection selection) throws NullPointerException, IllegalStateException {
		// Passes a null field, which the invoker takes as "no particular field". The selection is
		// not null-checked here, unlike the two-argument overload.
		long nativeRef = iTextInspectorInvoker.fromSelection(this, selection, null);
		return new TextInterval(getEngine(), nativeRef);
	}

	/**
	 * Creates a new cursor tied to the field selectionField in selection.
	 * <p>
	 * Sets the begin and end value of the allocated ITextCursor implementation
	 * to LCA_MAX_POS. The ITextCursor* object is then returned.
	 * @param selection - a selection
	 * @param selectionField - field in selection
	 * @return TextInterval object
	 */
	public final TextInterval fromSelection(PageSelection selection, ContentField selectionField) throws NullPointerException, IllegalStateException, InvalidObjectException {
		if(selection == null) {
			throw new NullPointerException("invalid selection: null is not allowed");
		}
		// selectionField may be null, which gives the same call as the one-argument overload.
		long nativeRef = iTextInspectorInvoker.fromSelection(this, selection, selectionField);
		return new TextInterval(getEngine(), nativeRef);
	}

	/**
	 * Creates a new segment interval tied to selectionFields in selection.
	 * <p>
	 * Sets the begin and end value of the allocated ITextCursor implementation
	 * to LCA_MAX_POS. The ITextCursor* object is then returned.
	 * @param selection - a selection
	 * @return TextInterval object
	 */
	public final TextInterval fromSelection(InkSelection selection) throws NullPointerException, IllegalStateException {
		// Same as the PageSelection overload, but the invoker gets an InkSelection. The selection
		// is not null-checked here.
		long nativeRef = iTextInspectorInvoker.fromSelection(this, selection, null);
		return new TextInterval(getEngine(), nativeRef);
	}

	/**
	 * Creates a new cursor tied to the field selectionField in selection.
	 * <p>
	 * Sets the begin and end value of the allocated ITextCursor implementation
	 * to LCA_MAX_POS. The ITextCursor* object is then returned.
	 * @param selection - a selection
	 * @param selectionField - field in selection
	 * @return TextInterval object
	 */
	public final TextInterval fromSelection(InkSelection selection, ContentField selectionField) throws NullPointerException, IllegalStateException, InvalidObjectException {
		if(selection == null) {
			throw new NullPointerException("invalid selection: null is not allowed");
		}
		long nativeRef = iTextInspectorInvoker.fromSelection(this, selection, selectionField);
		return new TextInterval(getEngine(), nativeRef);
	}

	/**
	 * Retrieves charIndex character of word in field field.
	 * <p>
	 * Attributes of the character are stored at pCharInfo.
	 * @param field - the field in which the char needs to be retrieved
	 * @param charIndex - The char index
	 * @return 
	 */
	public final CharInfo getCharAt(ContentField field, int charIndex) throws NullPointerException, IllegalStateException, InvalidObjectException, IndexOutOfBoundsException {
		if(field == null) {
			throw new NullPointerException("invalid field: null is not allowed");
		}
		// The native struct is read once, then copied into plain Java objects below.
		voCharInfo charInfo = iTextInspectorInvoker.getCharAt(this, field, charIndex);
		// Exactly four grid points. Index i in the array always comes from gridPoints_i, so
		// callers may rely on that order.
		Point[] gridPointsArray = new Point[4];
		Point gridPoint_0 = new Point(charInfo.gridPoints_0.x.get(), charInfo.gridPoints_0.y.get());
		gridPointsArray[0] = gridPoint_0;
		Point gridPoint_1 = new Point(charInfo.gridPoints_1.x.get(), charInfo.gridPoints_1.y.get());
		gridPointsArray[1] = gridPoint_1;
		Point gridPoint_2 = new Point(charInfo.gridPoints_2.x.get(), charInfo.gridPoints_2.y.get());
		gridPointsArray[2] = gridPoint_2;
		Point gridPoint_3 = new Point(charInfo.gridPoints_3.x.get(), charInfo.gridPoints_3.y.get());
		gridPointsArray[3] = gridPoint_3;
		// wordIndex and lineIndex come from the same struct, so they describe the same character
		// as the grid points.
		return new CharInfo(charInfo.wordIndex.get(), charInfo.lineIndex.get(), gridPointsArray);
	}

	/**
	 * Retrieves the number of characters in field field.
	 * @param field - a field
	 * @return 
	 */
	public final int getCharCount(ContentField field) throws NullPointerException, IllegalStateException, InvalidObjectException {
		if(field == null) {
			throw new NullPointerException("invalid field: null is not allowed");
		}
		return iTextInspectorInvoker.getCharCount(this, field);
	}

	/**
	 * Retrieves as an iterator the strokes that match interval cursor.
	 * <p>
	 * The ownership is transferred to the caller. It must be released
	 * by using the Dispose method.
	 * @param cursor - INOUT the current cursor (used in output to precise the begin and the end of the match)
	 * @return - Iterator of all strokes whose bounding box intersects a specified position and tested against a second specified interval interval.
	 */
	public final Iterator getCharSegment(TextInterval cursor) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException {
		if(cursor == null) {
			throw new NullPointerException("invalid cursor: null is not allowed");
		}
		long nativePtr;
		// The cursor is in/out: this call may move its begin and end to the bounds of the match.
		nativePtr = iTextInspectorInvoker.getCharSegment(this, cursor);
		// The factory builds the Java class that matches the native object's type; the cast
		// assumes it is an Iterator. The caller owns the result.
		return (Iterator)EngineObjectFactory.create(this.getEngine(), nativePtr);
	}

	/**
	 * Returns the label string delimited by interval.
	 * 
	 * @param interval
	 * @return 
	 */
	public final String getLabel(TextInterval interval) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException {
		if(interval == null) {
			// The message says "cursor" although the parameter is named interval.
			throw new NullPointerException("invalid cursor: null is not allowed");
		}
		return iTextInspectorInvoker.getLabel(this, interval);
	}

	/**
	 * Retrieves lineIndex line of word in field field.
	 * <p>
	 * Attributes of the line are stored at pLineInfo.
	 * @param field - the field in which the line needs to be retrieved
	 * @param lineIndex - The line index
	 * @return 
	 */
	public final LineInfo getLineAt(ContentField field, int lineIndex) throws NullPointerException, IllegalStateException, InvalidObjectException, IndexOutOfBoundsException {
		if(field == null) {
			throw new NullPointerException("invalid field: null is not allowed");
		}
		// Index range checking is left to the invoker, which raises IndexOutOfBoundsException.
		voLineInfo lineInfo = iTextInspectorInvoker.getLineAt(this, field, lineIndex);

		// The baseline runs from p1 to p2 in the order the native struct gives them.
		LineSegment baseline = new LineSegment(lineInfo.baseline.p1.x.get(), lineInfo.baseline.p1.y.get(), lineInfo.baseline.p2.x.get(), lineInfo.baseline.p2.y.get());

		// The char begin and end indices bound the line's characters; xHeight and shearAngle are
		// passed through unchanged.
		return new LineInfo(lineInfo.charBeginIndex.get(), lineInfo.charEndIndex.get(), baseline, lineInfo.xHeight.get(), lineInfo.shearAngle.get());
	}

	/**
	 * Retrieves the number of lines in field field.
	 * @param field - a field
	 * @return 
	 */
	public final int getLineCount(ContentField field) throws NullPointerException, IllegalStateException, InvalidObjectException {
		if(field == null) {
			throw new NullPointerException("invalid field: null is not allowed");
		}
		return iTextInspectorInvoker.getLineCount(this, field);
	}

	/**
	 * Returns the page associated with this TextInspector
	 * 
	 * @return a Page 
	 */
	public final Page getPage() throws IllegalStateException {
		// Each call wraps a new Page object, so two calls never give the same Java instance;
		// compare them by content, not with ==.
		long pagePtr = iTextInspectorInvoker.getPage(this);
		return new Page(getEngine(), pagePtr);
	}

	/**
	 * Retrieves wordIndex word in field field.
	 * <p>
	 * Attributes of the word are stored at pWordInfo.
	 * @param field - the field in which the word needs to be retrieved
	 * @param wordIndex - The word index
	 * @return 
	 */
	public final WordInfo getWordAt(ContentField field, int wordIndex) throws NullPointerException, IllegalStateException, InvalidObjectException, IndexOutOfBoundsException {
		if(field == null) {
			throw new NullPointerException("invalid field: null is not allowed");
		}
		// Index range checking is left to the invoker, which raises IndexOutOfBoundsException.
		voWordInfo wordInfo = iTextInspectorInvoker.getWordAt(this, field, wordIndex);
		
		return new WordInfo(wordInfo.charBeginIndex.get(), wordInfo.charEndIndex.get(), wordInfo.lineBeginIndex.get(), wordInfo.lineEndIndex.get());
	}

	/**
	 * Retrieves the number of words in field field.
	 * @param field - a field
	 * @return 
	 */
	public final int getWordCount(ContentField field) throws NullPointerException, IllegalStateException, InvalidObjectException {
		if(field == null) {
			throw new NullPointerException("invalid field: null is not allowed");
		}
		return iTextInspectorInvoker.getWordCount(this, field);
	}

	/**
	 * Retrieves as an iterator the strokes that match interval cursor.
	 * <p>
	 * The ownership is transferred to the caller. It must be released
	 * by using the Dispose method.
	 * @param cursor - INOUT the current cursor (used in output to precise the begin and the end of the match)
	 * @return - Iterator of all strokes whose bounding box intersects a specified position and tested against a second specified interval interval.
	 */
	public final Iterator getWordSegment(TextInterval cursor) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException {
		if(cursor == null) {
			throw new NullPointerException("invalid cursor: null is not allowed");
		}
		long nativePtr;
		// Same contract as getCharSegment, but at word granularity: the cursor may be updated and
		// the caller owns the returned Iterator.
		nativePtr = iTextInspectorInvoker.getWordSegment(this, cursor);
		return (Iterator)EngineObjectFactory.create(this.getEngine(), nativePtr);
	}

	/**
	 * Returns a valid empty interval cursor that lies on character nearest
	 * to position.
	 * <p>
	 * Returned interval has its begin and end set to the index of
	 * the character nearest to the position, or MAX_POS if none.
	 * @param position - Point to find the character from
	 * @return a TextInterval containing the character from the parameter position
	 */
	public final TextInterval hitChar(Point position) throws NullPointerException, IllegalStateException {
		if(position == null) {
			throw new NullPointerException("invalid position: null is not allowed");
		}
		// Delegates with no field, so the whole page is searched. The position check above repeats
		// the one in the overload.
		return hitChar(position, null);
	}

	/**
	 * Returns a valid empty interval cursor that lies on character nearest
	 * to position.
	 * <p>
	 * Returned interval has its begin and end set to the index of
	 * the character nearest to the position, or MAX_POS if none.
	 * @param position - Point to find the character from
	 * @param field - a field
	 * @return a TextInterval containing the character from the parameter position
	 */
	public final TextInterval hitChar(Point position, ContentField field) throws NullPointerException, IllegalStateException, InvalidObjectException {
		if(position == null) {
			throw new NullPointerException("invalid position: null is not allowed");
		}
		long interval = iTextInspectorInvoker.hitChar(this, position, field);
		// A zero reference means no character was hit. Callers get null then, never an interval
		// wrapped around 0.
		if (interval == 0) return null;
		return new TextInterval(getEngine(), interval);
	}

	/**
	 * Returns a valid empty interval cursor that lies on position into
	 * field.
	 * <p>
	 * Returned interval has its begin and end set to a character index
	 * around position, and computed using
	 * ITextField::HitCursor.
	 * @param position - position in ink space
	 * @return TextInterval object
	 */
	public final TextInterval hitCursor(Point position) throws NullPointerException, IllegalStateException {
		if(position == null) {
			throw new NullPointerException("invalid position: null is not allowed");
		}
		// field is optional; null means no field restriction.
		return hitCursor(position, null);
	}

	/**
	 * Returns a valid empty interval cursor that lies on position into
	 * field.
	 * <p>
	 * Returned interval has its begin and end set to a character index
	 * around position, and computed using
	 * ITextField::HitCursor.
	 * @param position - position in ink space
	 * @param field the field is optional. pass NULL
	 * @return TextInterval object
	 */
	public final TextInterval hitCursor(Point position, ContentField field) throws NullPointerException, IllegalStateException, InvalidObjectException {
		if(position == null) {
			throw new NullPointerException("invalid position: null is not allowed");
		}
		long interval = iTextInspectorInvoker.hitCursor(this, position, field);
		// A zero reference means no cursor position was found, so null is returned and callers
		// must test for it.
		if (interval == 0) return null;
		return new TextInterval(getEngine(), interval);
	}

	/**
	 * Selects interval content into selection according to mode selectionMode.
	 * <p>
	 * If mode SELECTIONMODIFIER_CREATE is active, interval is assumed
	 * to be valid (see ITextCursor::IsValid) and
	 * NOT to be initially linked to selection. If the second condition
	 * is not satisfied, an LCA_SELECTION_POLICY_VIOLATION exception will be raised.
	 * <p>
	 * If interval is already linked with selection according to
	 * its field policy, a modification of the selection is expected in the
	 * following way:
	 * <p>
	 * - If mode SELECTIONMODIFIER_REPLACE is active, the
	 * selection content is made equal to interval content;
	 * <p>
	 * - If mode SELECTIONMODIFIER_ADD_SUBTRACT is active, selection is
	 * selection and interval, as stated in
	 * ITextCursor::AddSubtract;
	 * <p>
	 * - If mode SELECTIONMODIFIER_REMOVE is active, selection is modified
	 * by eliminating from selection content all elements that belong to
	 * interval content, as stated in
	 * ITextCursor::Disjunction.
	 * <p>
	 * @param interval - a cursor
	 * @param selection - a selection
	 * @param mode - a selection mode
	 */
	public final void select(TextInterval interval, PageSelection selection, SelectionModifier mode) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException {
		if(interval == null) {
			throw new NullPointerException("invalid interval: null is not allowed");
		}
		if(selection == null) {
			throw new NullPointerException("invalid selection: null is not allowed");
		}
		// mode is not null-checked here and goes to the invoker as given.
		iTextInspectorInvoker.select(this, interval, selection, mode);
	}
}
