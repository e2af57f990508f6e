package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.CenterEllipticArc;
import com.evtatec.geometry.EndpointEllipticArc;
import com.evtatec.geometry.LineSegment;
import com.evtatec.geometry.Parallelogram;
import com.evtatec.ink.DecorationType;
import com.evtatec.ink.Glyph;
import com.evtatec.ink.InkSegment;
import com.evtatec.internal.document.ITypesetItemInvoker;
import com.evtatec.internal.document.ServiceInitializer;
import com.evtatec.internal.geometry.voCenterEllipticArc;
import com.evtatec.internal.geometry.voEndpointEllipticArc;
import com.evtatec.internal.geometry.voLineSegment;
import com.evtatec.internal.ink.IGlyphInvoker;
import com.evtatec.internal.ink.IPrimitiveInvoker;

/**
 * TypesetItem is a void* container class
 */
public final class TypesetItem extends EngineObject {

	static {
		// Runs before the three invoker fields below are created, because static initializers run
		// in source order.
		ServiceInitializer.initialize();
	}

	/**
	 * These values must match what getType() returns; test getType() against them before calling
	 * glyph-only or primitive-only methods.
	 */
	public final static int GLYPH = 3109;
	public final static int ARC_PRIMITIVE = 3110;
	public final static int LINE_PRIMITIVE = 3111;

	/**
	 * Filled lazily on the first decoration lookup and reused after that; null until then.
	 */
	static Class decorationTypeClass = null;
	private static final ITypesetItemInvoker iTypesetItemInvoker = new ITypesetItemInvoker();
	private static final IGlyphInvoker iGlyphInvoker = new IGlyphInvoker();
	private static final IPrimitiveInvoker iPrimitiveInvoker = new IPrimitiveInvoker();
	
	TypesetItem(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the cause kept, so
	 * callers need no throws clause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex) {throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(ex));}
	}

	/**
	 * Gets the alternate at index index from this Glyph.
	 * <p>
	 * If the glyph has been modified, the returned string relates to this candidate
	 * and the associated grapheme is not updated until commit().
	 * 
	 * @param index
	 * @return Alternate object at specified index
	 */
	public final Glyph.Alternate getAlternateAt(int index) {
		// Glyph methods use the glyph invoker on this item, so they fit items whose type is GLYPH.
		return iGlyphInvoker.getAlternateAt(this, index);
	}

	/**
	 * Returns the alternate candidate count.
	 * 
	 * @return integer representing the alternate candidate count
	 */
	public final int getAlternateCount() {
		return iGlyphInvoker.getAlternateCount(this);
	}

	/**
	 * getData CenterEllipticArc
	 */
	public final void getData(CenterEllipticArc data) {
		voCenterEllipticArc vodata = new voCenterEllipticArc();
		// The native side fills a fresh struct, which is then copied into the caller's object. The
		// overload picked by the argument's static type decides which primitive layout is read.
		iPrimitiveInvoker.getData(this, vodata);
		vodata.copyTo(data);
	}

	/**
	 * getData EndpointEllipticArc
	 */
	public final void getData(EndpointEllipticArc data) {
		voEndpointEllipticArc vodata = new voEndpointEllipticArc();
		iPrimitiveInvoker.getData(this, vodata);
		vodata.copyTo(data);
	}

	/**
	 * getData LineSegment
	 */
	public final void getData(LineSegment data) {
		voLineSegment vodata = new voLineSegment();
		iPrimitiveInvoker.getData(this, vodata);
		vodata.copyTo(data);
	}

	/**
	 * Gets the first decoration of the primitive transcribed by this TypesetItem
	 * 
	 * @return DecorationType
	 */
	public DecorationType getFirstDecoration() {
		// The raw decoration code from the native side, turned into a DecorationType below.
		int vodata;
		vodata = iPrimitiveInvoker.getFirstDecoration(this);
		Class decorationTypeClazz;
		// The first call loads and caches the class; later calls skip Class.forName.
		if (decorationTypeClass == null) {
			decorationTypeClazz = loadClass("com.evtatec.ink.DecorationType");
			decorationTypeClass = decorationTypeClazz;
		}
		else
			decorationTypeClazz = decorationTypeClass;
		// valueOf returns an array and only the first entry is used; an empty array would throw
		// ArrayIndexOutOfBoundsException.
		return (DecorationType)DecorationType.valueOf(decorationTypeClazz, vodata)[0];
	}

	/**
	 * Gets the first tangent angle of the primitive transcribed by this TypesetItem
	 * <p>
	 * If TypesetItem is not a LineSegment, a IllegalStateException is thrown
	 * @return Angle in radians starting from first point
	 */
	public float getFirstTangentAngle() {
		return iPrimitiveInvoker.getFirstTangentAngle(this);
	}

	/**
	 * Returns a copy of the InkSegment embedded into this TypesetItem.
	 * 
	 * @return InkSegment object
	 */
	public final InkSegment getInkSegment() throws IllegalStateException {
		return iTypesetItemInvoker.getInkSegment(this);
	}

	/**
	 * Gets the current label, e.g. the char in unicode; it may be different from the
	 * Alternate at index 0.
	 * <p>
	 * For instance, if the glyphs contains the numerical character "1",
	 * it may return "l" as the label.
	 * <p>
	 * If this Glyph has LCA_EMPTY_LABEL, or is degenerated,
	 * an LCA_BAD_ARGUMENT exception is thrown.
	 * 
	 * @return 
	 */
	public final String getLabel() {
		return iGlyphInvoker.getLabel(this);
	}

	/**
	 * Gets the last decoration of the primitive transcribed by this TypesetItem
	 * 
	 * @return DecorationType
	 */
	public DecorationType getLastDecoration() {
		int vodata;
		// Same lookup as getFirstDecoration, using the same shared class cache.
		vodata = iPrimitiveInvoker.getLastDecoration(this);
		Class decorationTypeClazz;
		if (decorationTypeClass == null) {
			decorationTypeClazz = loadClass("com.evtatec.ink.DecorationType");
			decorationTypeClass = decorationTypeClazz;
		}
		else
			decorationTypeClazz = decorationTypeClass;
		return (DecorationType)DecorationType.valueOf(decorationTypeClazz, vodata)[0];
	}

	/**
	 * Gets the last tangent angle of the primitive transcribed by this TypesetItem
	 * <p>
	 * If TypesetItem is not a LineSegment, a IllegalStateException is thrown
	 * @return Angle in radians starting from last point
	 */
	public float getLastTangentAngle() {
		return iPrimitiveInvoker.getLastTangentAngle(this);
	}

	/**
	 * Gets geometrical information about this Glyph.
	 * 
	 * @return 
	 */
	public final Glyph.Lines getLines() {
		return iGlyphInvoker.getLines(this);
	}

	/**
	 * Gets the geometrical region of the glyph.
	 * 
	 * @return 
	 */
	public final Parallelogram getParallelogram() {
		return iGlyphInvoker.getParallelogram(this);
	}

	/**
	 * Returns the type of the targeted TypesetItem
	 * 
	 * @return one of TypesetItem.GLYPH, TypesetItem.ARC_PRIMITIVE or TypesetItem.LINE_PRIMITIVE
	 */
	public final int getType() throws IllegalStateException {
		return iTypesetItemInvoker.getType(this);
	}

	/**
	 * Indicates if this Glyph has line information, such as x-height, base-line, etc.
	 * 
	 * @return a boolean indicating lines data
	 */
	public final boolean hasLines() {
		return iGlyphInvoker.hasLines(this);
	}

	/**
	 * Sets the geometry.
	 * <p>
	 * If this implementation does not handle the icon glyph mode, or
	 * is of degenerated kind, an LCA_BAD_REQUEST exception is thrown.
	 * <p>
	 * The following semantic on output parallelogram apply:
	 * <p>
	 * Representation considering sin / cos angle:
	 * <p>
	 *   [0, 1]                     [1         2]
	 * &nbsp;  |\                         |\
	 * &nbsp;  | \                        | \ 
	 * &nbsp;  |  \                       |  \
	 * &nbsp;  |   \                      |   \
	 * &nbsp;  |    \                     |   /\
	 * &nbsp;  |     \                    |  /  angle
	 * &nbsp;  |      \                   | /----------
	 * &nbsp;  |       \                  |/ sin,cos
	 * &nbsp;  |        \                 |
	 * &nbsp;  ----------\                ------0-------> oriented x-axis.
	 * <p>
	 * Here is the expected structure for the angle between the
	 * oriented-X frame and the oriented parallelogram frame:
	 * <p>
	 *  z
	 * ^
	 * |
	 * |
	 * |
	 * o-----> y
	 * /
	 * x
	 * </p>
	 * 
	 */
	public void setGlyphGeometry(Parallelogram parallelogram) throws NullPointerException, IllegalStateException {
		if(parallelogram == null) {
			throw new NullPointerException("invalid parallelogram: null is not allowed");
		}
		// Passing null lines sets only the parallelogram geometry.
		iTypesetItemInvoker.setGlyphGeometry(this, parallelogram, null);
	}

	/**
	 * Sets the geometry.
	 * <p>
	 * If this implementation does not handle the icon glyph mode, or
	 * is of degenerated kind, an LCA_BAD_REQUEST exception is thrown.
	 * <p>
	 * The following semantic on output parallelogram apply:
	 * <p>
	 *   [0, 1]                     [1         2]
	 * &nbsp;  |\                         |\
	 * &nbsp;  | \                        | \ 
	 * &nbsp;  |  \                       |  \
	 * &nbsp;  |   \                      |   \
	 * &nbsp;  |    \                     |   /\
	 * &nbsp;  |     \                    |  /  angle
	 * &nbsp;  |      \                   | /----------
	 * &nbsp;  |       \                  |/ sin,cos
	 * &nbsp;  |        \                 |
	 * &nbsp;  ----------\                ------0-------> oriented x-axis.
	 * <p>
	 * Here is the expected structure for the angle between the
	 * oriented-X frame and the oriented parallelogram frame:
	 * <p>
	 *  z
	 * ^
	 * |
	 * |
	 * |
	 * o-----> y
	 * /
	 * x
	 * </p>
	 * @param parallelogram - a VO_PARALLELOGRAM
	 * @param lines - a VO_ICON_LINES
	 */
	public void setGlyphGeometry(Parallelogram parallelogram, Glyph.Lines lines) throws NullPointerException, IllegalStateException {
		if(parallelogram == null) {
			throw new NullPointerException("invalid parallelogram: null is not allowed");
		}
		// lines may be null, which gives the same call as the one-argument overload.
		iTypesetItemInvoker.setGlyphGeometry(this, parallelogram, lines);
	}

	/**
	 * setPrimitiveData CenterEllipticArc
	 */
	public final void setPrimitiveData(CenterEllipticArc pData) throws NullPointerException, IllegalStateException {
		if(pData == null) {
			throw new NullPointerException("invalid data: null is not allowed");
		}
		// The caller's value is converted into the native struct layout before the call.
		voCenterEllipticArc voData = new voCenterEllipticArc(pData);
		iTypesetItemInvoker.setPrimitiveData(this, voData);
	}

	/**
	 * setPrimitiveData EndpointEllipticArc
	 */
	public final void setPrimitiveData(EndpointEllipticArc pData) throws NullPointerException, IllegalStateException {
		if(pData == null) {
			throw new NullPointerException("invalid data: null is not allowed");
		}
		voEndpointEllipticArc voData = new voEndpointEllipticArc(pData);
		iTypesetItemInvoker.setPrimitiveData(this, voData);
	}

	/**
	 * setPrimitiveData LineSegment
	 */
	public final void setPrimitiveData(LineSegment pData) throws NullPointerException, IllegalStateException {
		if(pData == null) {
			throw new NullPointerException("invalid data: null is not allowed");
		}
		voLineSegment voData = new voLineSegment(pData);
		iTypesetItemInvoker.setPrimitiveData(this, voData);
	}
}
