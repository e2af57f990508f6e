/*
 * Exposes the functions of a native layer-iterator interface to Java. These cover reading the id,
 * background color and item count, getting a native items reference, adding an item, setting the
 * background color, and removal. Every public method follows one path: it takes the engine and
 * target native references, looks up the interface with Library.getInterface and IFACE, fills a
 * private ParameterList subclass, and invokes the function named by its slot constant. Failure is
 * detected by return kind (a false boolean, a negative int or a zero pointer), and each case is
 * followed by Library.getError on the engine. The class keeps no fields of its own, so its calls
 * share no Java-side state.
 */
package com.evtatec.internal.document;

import com.evtatec.document.ILayoutItemDataVisitor;
import com.evtatec.document.LayoutGuideData;
import com.evtatec.document.LayoutItemData;
import com.evtatec.document.LayoutObjectData;
import com.evtatec.document.LayoutStrokesData;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.NativeUtils;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class ILayerIteratorInvoker {

	/**
	 * Function slots within the layer-iterator interface, passed as the function index to the
	 * Library invoke calls; slots 3 to 9 are used.
	 */
	private static final int ADD_ITEM = 9;
	
	private static final int GET_BACKGROUND_COLOR = 4;

	private static final int GET_ID = 3;

	private static final int GET_ITEM_COUNT = 7;

	private static final int GET_ITEMS = 8;

	/**
	 * Interface identifier handed to Library.getInterface to obtain the layer-iterator interface
	 * of the target.
	 */
	private static final int IFACE = VO_DOCUMENT_I.VO_ILayerIterator.getValue();

	private static final int REMOVE = 6;

	private static final int SET_BACKGROUND_COLOR = 5;

	/**
	 * Converts a LayoutItemData into a voLayoutItemData2 by visiting it, so the item's runtime
	 * class chooses the native type tag and the data member to fill; the result is then passed by
	 * pointer to the add-item function.
	 */
	public final void addItem(EngineObject target, LayoutItemData data) {
		final long engine = target.getEngine().getNativeReference();
		final long targetNativeReference = target.getNativeReference();
		final long interfaceReference = Library.getInterface(engine, targetNativeReference, IFACE);
		final voLayoutItemData2 nativeData = new voLayoutItemData2();
		data.accept(new ILayoutItemDataVisitor() {
			@Override
			public void visit(LayoutGuideData data) {
				nativeData.type.set(voLayoutItemType.GUIDE.getValue());
				// toCStr returns an Int8 array and the native field is set to its first element,
				// giving the native side the start of the converted string; penId follows the same
				// pattern.
				final Int8[] guideId = NativeUtils.toCStr(data.getGuideId());
				nativeData.data.guide.guideId.set(guideId[0]);
				final Int8[] penId = NativeUtils.toCStr(data.getPenId());
				nativeData.data.guide.penId.set(penId[0]);
			}

			@Override
			public void visit(LayoutObjectData data) {
				nativeData.type.set(voLayoutItemType.OBJECT.getValue());
				final Int8[] url = NativeUtils.toCStr(data.getUrl());
				nativeData.data.object.url.set(url[0]);
				nativeData.data.object.rect.copyFrom(data.getRectangle());
				// Transform id and MIME type are optional: when either is null, its native field
				// is left as the new voLayoutItemData2 had it.
				if (data.getTransformId() != null) {
					final Int8[] transformId = NativeUtils.toCStr(data.getTransformId());
					nativeData.data.object.transformId.set(transformId[0]);
				}
        if(data.getMimeType() != null) {
          final Int8[] mimeType = NativeUtils.toCStr(data.getMimeType());
          nativeData.data.object.mimeType.set(mimeType[0]);
        }
			}

			@Override
			public void visit(LayoutStrokesData data) {
				nativeData.type.set(voLayoutItemType.STROKES.getValue());
				// The tag id is copied directly, without string conversion, unlike the pen and
				// font ids.
				nativeData.data.strokes.tagId.set(data.getTagId());
				final Int8[] penId = NativeUtils.toCStr(data.getPenId());
				nativeData.data.strokes.penId.set(penId[0]);
				// A null font id leaves the native fontId field untouched.
				if (data.getFontId() != null) {
    				final Int8[] fontId = NativeUtils.toCStr(data.getFontId());
    				nativeData.data.strokes.fontId.set(fontId[0]);
				}
			}
		});

		final AddItemParameters parameters = new AddItemParameters();
		parameters.engine.set(engine);
		parameters.target.set(targetNativeReference);
		parameters.data.set(nativeData);
		if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, ADD_ITEM, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * Passes a pointer to a fresh Int32 as an output argument; the native function writes the
	 * color there, and the value is returned without conversion.
	 */
	public final int getBackgroundColor(EngineObject target) {
		final long engine = target.getEngine().getNativeReference();
		final long targetNativeReference = target.getNativeReference();
		final long interfaceReference = Library.getInterface(engine, targetNativeReference, IFACE);
		final com.evtatec.internal.engine.Int32 color = new com.evtatec.internal.engine.Int32();
		final GetBackgroundColorParameters parameters = new GetBackgroundColorParameters();
		parameters.engine.set(engine);
		parameters.target.set(targetNativeReference);
		parameters.color.set(color);
		if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, GET_BACKGROUND_COLOR, parameters)) {
			Library.getError(engine);
		}
		return color.get();
	}

	/**
	 * Reads the id in two GET_ID calls: the first, with byteCount 0 and no buffer, reports the
	 * needed byte count, and the second fills a buffer of that size, which is decoded as UTF-8.
	 * For example, a reported count of 5 allocates five Int8 slots before the second call, while a
	 * count of 0 returns "" after one call.
	 */
	public final String getId(EngineObject target) {
		final long engine = target.getEngine().getNativeReference();
		final long targetNativeReference = target.getNativeReference();
		final long interfaceReference = Library.getInterface(engine, targetNativeReference, IFACE);
		final voString string = new voString();
		string.byteCount.set(0);
		final GetIdParameters stringParameters = new GetIdParameters();
		stringParameters.engine.set(engine);
		stringParameters.target.set(targetNativeReference);
		stringParameters.charset.set(0);
		stringParameters.string.set(string);
		if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, GET_ID, stringParameters)) {
			Library.getError(engine);
		}
		final String id;
		final int byteCount = (int) string.byteCount.get();

		if (0 == byteCount) {
			id = "";
		} else {
			final Int8[] buffer = Int8.newArray(byteCount);
			// Pointing bytes at the buffer changes the voString that stringParameters already
			// references, so the same parameter list serves the second call.
			string.bytes.set(buffer[0]);
			if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, GET_ID, stringParameters)) {
				Library.getError(engine);
			}
			try {
				// UTF-8 is required of every Java platform, so the catch below is not expected to
				// run.
				id = new String(Int8.toByteArray(buffer), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError("Non comforming JVM");
			}
		}
		return id;
	}

	/**
	 * Returns the count straight from the int function; a negative value marks failure and
	 * triggers Library.getError, after which that same value is returned.
	 */
	public final int getItemCount(EngineObject target) {
		final long engine = target.getEngine().getNativeReference();
		final long targetNativeReference = target.getNativeReference();
		final long interfaceReference = Library.getInterface(engine, targetNativeReference, IFACE);
		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(engine);
		parameters.target.set(targetNativeReference);
		final int result = Library.invokeIntInterfaceFunction(engine, interfaceReference, GET_ITEM_COUNT, parameters);
		if (result < 0) {
			Library.getError(engine);
		}
		return result;
	}

	/**
	 * Returns the native reference produced by the items function as a bare long; a result of 0 is
	 * treated as failure and leads to Library.getError.
	 */
	public final long getItems(EngineObject target) {
		final long engine = target.getEngine().getNativeReference();
		final long targetNativeReference = target.getNativeReference();
		final long interfaceReference = Library.getInterface(engine, targetNativeReference, IFACE);
		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(engine);
		parameters.target.set(targetNativeReference);
		final long items = Library.invokePointerInterfaceFunction(engine, interfaceReference, GET_ITEMS, parameters);
		if (0 == items) {
			Library.getError(engine);
		}
		return items;
	}
	
	/**
	 * Calls the remove function with only the engine and target references; nothing is read back.
	 */
	public final void remove(EngineObject target) {
		final long engine = target.getEngine().getNativeReference();
		final long targetNativeReference = target.getNativeReference();
		final long interfaceReference = Library.getInterface(engine, targetNativeReference, IFACE);
		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(engine);
		parameters.target.set(targetNativeReference);
		if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, REMOVE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * Unlike the getter, the color goes in by value as a ParameterList.Int32 rather than through a
	 * pointer.
	 */
	public final void setBackgroundColor(EngineObject target, int color) {
		final long engine = target.getEngine().getNativeReference();
		final long targetNativeReference = target.getNativeReference();
		final long interfaceReference = Library.getInterface(engine, targetNativeReference, IFACE);
		final SetBackgroundColorParameters parameters = new SetBackgroundColorParameters();
		parameters.engine.set(engine);
		parameters.target.set(targetNativeReference);
		parameters.color.set(color);
		if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, SET_BACKGROUND_COLOR, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * Argument list for add-item; data points at the voLayoutItemData2 the visitor filled.
	 */
	private static final class AddItemParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();

		final OpaquePointer target = new OpaquePointer();

		final Pointer data = new Pointer();

		private AddItemParameters() {
		}
	}

	private static final class SetBackgroundColorParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();

		final OpaquePointer target = new OpaquePointer();

		final ParameterList.Int32 color = new ParameterList.Int32();

		private SetBackgroundColorParameters() {
		}
	}

	/**
	 * Color is a Pointer here because the native side writes into the Int32 it refers to.
	 */
	private static final class GetBackgroundColorParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();

		final OpaquePointer target = new OpaquePointer();

		final Pointer color = new Pointer();

		private GetBackgroundColorParameters() {
		}
	}

	/**
	 * getId always sets charset to 0; string points at the voString that receives the byte count
	 * and, on the second call, the bytes.
	 */
	private static final class GetIdParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();

		final OpaquePointer target = new OpaquePointer();

		final OpaquePointer charset = new OpaquePointer();

		final Pointer string = new Pointer();

		private GetIdParameters() {
		}
	}

	/**
	 * Engine and target handles only, shared by the functions that need no further arguments: item
	 * count, items and remove.
	 */
	private static final class DefaultParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();

		final OpaquePointer target = new OpaquePointer();

		private DefaultParameters() {
		}
	}
}
