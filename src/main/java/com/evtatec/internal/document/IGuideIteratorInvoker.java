/*
 * Wraps three functions of a native guide-iterator interface so Java code can read a guide's data
 * and id, or remove the guide. Each public method takes the engine's and the target's native
 * references and looks up the interface reference with Library.getInterface and IFACE. It then
 * fills a private ParameterList subclass with those references and any output structure, and
 * invokes the function chosen by its slot constant. A false return from the native call leads to
 * Library.getError on the same engine. The class holds no fields, so the methods share no
 * Java-side state.
 */
package com.evtatec.internal.document;

import com.evtatec.document.GuideData;
import com.evtatec.document.GuidePurpose;
import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.HorizontalLineSet;
import com.evtatec.geometry.VerticalLineSet;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class IGuideIteratorInvoker {
	
	/**
	 * Function slots within the interface, passed as the function index to
	 * invokeBooleanInterfaceFunction: 3 reads the id, 4 reads the data and 5 removes.
	 */
	private static final int GET_DATA = 4;
	
	private static final int GET_ID = 3;

	/**
	 * Interface identifier given to Library.getInterface to find the guide-iterator interface on
	 * the target object.
	 */
	private static final int IFACE = VO_DOCUMENT_I.VO_IGuideIterator.getValue();

	private static final int REMOVE = 5;

	/**
	 * Asks the native side to fill a voGuideData, then builds a GuideData from its purpose and
	 * from whichever line set its type field selects.
	 */
	public final GuideData getData(EngineObject target) {
		final long engine = target.getEngine().getNativeReference();
		final long targetNativeReference = target.getNativeReference();
		final long interfaceReference = Library.getInterface(engine, targetNativeReference, IFACE);
		final voGuideData guideData = new voGuideData();
		final GetDataParameters parameters = new GetDataParameters();
		parameters.engine.set(engine);
		parameters.target.set(targetNativeReference);
		parameters.data.set(guideData);
		if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, GET_DATA, parameters)) {
			Library.getError(engine);
		}
		// valueOf yields an array here; the assertion below expects exactly one non-null
		// GuidePurpose, and only index 0 is used.
		final TypeSafeEnum[] purposes = GuidePurpose.valueOf(GuidePurpose.class, guideData.purpose.get());
		assert purposes != null && purposes.length == 1 && purposes[0] != null && purposes[0] instanceof GuidePurpose;
		final GuidePurpose purpose = (GuidePurpose) purposes[0];
		final GuideData data;
		switch (guideData.type.get()) {
		case 0: { // horizontal line set guide
			// The line set is constructed with 0f and then filled by copyTo from the native
			// horizontal line set member.
			final HorizontalLineSet horizontalLineSet = new HorizontalLineSet(0f);
			guideData.data.horizontalLineSet.copyTo(horizontalLineSet);
			data = new GuideData(horizontalLineSet, purpose);
			break;
		}

		case 1: { // vertical line set guide
			final VerticalLineSet verticalLineSet = new VerticalLineSet(0f);
			guideData.data.verticalLineSet.copyTo(verticalLineSet);
			data = new GuideData(verticalLineSet, purpose);
			break;
		}

		// Any type other than 0 or 1 raises AssertionError, so an unknown guide kind fails here
		// instead of returning null.
		default:
			throw new AssertionError("Unsupported guide type");
		}
		return data;
	}
	
	/**
	 * Reads the id with two calls to the same function: the first passes a voString with byteCount
	 * 0 and no buffer, and the count it leaves behind sizes the buffer for the second call.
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
		stringParameters.id.set(string);
		if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, GET_ID, stringParameters)) {
			Library.getError(engine);
		}
		final String id;
		final int byteCount = (int) string.byteCount.get();

		// A zero count skips the second call and yields the empty string.
		if (0 == byteCount) {
			id = "";
		} else {
			final Int8[] buffer = Int8.newArray(byteCount);
			// The bytes field is pointed at the first element of the new buffer, and
			// stringParameters still refers to the same voString, so the second call writes into
			// that buffer.
			string.bytes.set(buffer[0]);
			if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, GET_ID, stringParameters)) {
				Library.getError(engine);
			}
			try {
				// UTF-8 support is required of every Java platform, so the catch below is not
				// expected to run.
				id = new String(Int8.toByteArray(buffer), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError("Non comforming JVM");
			}
		}
		return id;
	}

	/**
	 * Calls the remove function with only the engine and target references; nothing is read back.
	 */
	public final void remove(EngineObject target) {
		final long engine = target.getEngine().getNativeReference();
		final long targetNativeReference = target.getNativeReference();
		final long interfaceReference = Library.getInterface(engine, targetNativeReference, IFACE);
		final RemoveParameters parameters = new RemoveParameters();
		parameters.engine.set(engine);
		parameters.target.set(targetNativeReference);
		if (!Library.invokeBooleanInterfaceFunction(engine, interfaceReference, REMOVE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * Argument list for the get-data call: engine and target as opaque handles, and data pointing
	 * at the voGuideData the native side fills.
	 */
	private static final class GetDataParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();

		final OpaquePointer target = new OpaquePointer();

		final Pointer data = new Pointer();

		private GetDataParameters() {
		}
	}
	
	/**
	 * Argument list for the get-id call; getId always sets charset to 0, and id points at the
	 * voString that receives the count and the bytes.
	 */
	private static final class GetIdParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();

		final OpaquePointer target = new OpaquePointer();

		final OpaquePointer charset = new OpaquePointer();

		final Pointer id = new Pointer();

		private GetIdParameters() {
		}
	}

	private static final class RemoveParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();

		final OpaquePointer target = new OpaquePointer();

		private RemoveParameters() {
		}
	}
}
