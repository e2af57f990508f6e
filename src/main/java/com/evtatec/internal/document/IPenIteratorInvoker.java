/*
 * Reads and writes pen state through the native pen iterator interface: its identifier as a
 * string, and its brush, smoothing, width and color. Each method resolves the engine and target
 * references from the pen object, looks up the interface by IFACE, and invokes a function by index
 * with a parameter list. A false return is passed to Library.getError. getId uses a two-call
 * protocol to size its buffer, while getData and setData exchange a whole pen data structure in
 * one call.
 */
package com.evtatec.internal.document;

import com.evtatec.document.PenData;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.NativeUtils;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class IPenIteratorInvoker
{
  // interface: VO_IPenIterator
  private final static int IFACE = VO_DOCUMENT_I.VO_IPenIterator.getValue();

  private final static int GET_ID = 3;
  
  private final static int GET_DATA = 4;
  
  private final static int SET_DATA = 5;
  
  private final static class GetIdParameters
  extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer string = new Pointer();
  }

  public final String getId(EngineObject aPen_)
  {
    String res;
    final long engine = aPen_.getEngine().getNativeReference();
    final long target = aPen_.getNativeReference();
    final long iface = Library.getInterface(engine, target, IFACE);
    final voString stringType = new voString();
    stringType.byteCount.set(0L);
    final GetIdParameters parms = new GetIdParameters();
    parms.engine.set(engine);
    parms.target.set(target);
    // A charset of 0 is passed, and the returned bytes are later decoded as UTF-8.
    parms.charset.set(0L);
    parms.string.set(stringType);
    // first call queries the length, second call fills the buffer
    boolean status = Library.invokeBooleanInterfaceFunction(engine, iface, GET_ID, parms);
    if (!status) {
      Library.getError(engine);
    }
    // Worked case: if the first call reports 5 bytes, a 5-element Int8 array is allocated and its
    // first element's address is stored in stringType.bytes. The second call then fills those 5
    // bytes.
    final int len = (int)stringType.byteCount.get();
    // An empty identifier skips the second call entirely.
    if (len == 0) {
      res = "";
    } else {
      Int8[] chars = Int8.newArray(len);
      stringType.bytes.set(chars[0]);
      status = Library.invokeBooleanInterfaceFunction(engine, iface, GET_ID, parms);
      if (!status) {
        Library.getError(engine);
      }
      try {
        res = new String(Int8.toByteArray(chars), "UTF-8");
      } catch (final UnsupportedEncodingException aExcn_)
      {
        // UTF-8 is a charset every Java platform must support, so this branch is not expected to
        // run.
        throw new AssertionError("Non comforming JVM");
      }
    }
    return res;
  }

  
  private final static class GetSetDataParameters
  extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer data = new Pointer();
  }
  
  public final PenData getData(EngineObject aPen_)
  {
    PenData res;
    final long engine = aPen_.getEngine().getNativeReference();
    final long target = aPen_.getNativeReference();
    final long iface = Library.getInterface(engine, target, IFACE);
    final voPenData penData = new voPenData();
    final GetSetDataParameters parms = new GetSetDataParameters();
    parms.engine.set(engine);
    parms.target.set(target);
    parms.data.set(penData);
    final boolean status = Library.invokeBooleanInterfaceFunction(engine, iface, GET_DATA, parms);
    if (!status) {
      Library.getError(engine);
    }
    // A 0 native string pointer maps to null; otherwise the string is copied via voNewStringUTF.
    final String brush = penData.brush.get() == 0L ? null : Library.voNewStringUTF(penData.brush.get());
    final String smoothing = penData.smoothing.get() == 0L ? null : Library.voNewStringUTF(penData.smoothing.get());
    final float width = penData.width.get();
    final int color = penData.color.get();
    res = new PenData(brush, smoothing, width, color);
    return res;
  }

  /**
   * Writes pen data using the voPenData2 layout. A brush or smoothing left null is not set on the
   * structure, and a null aData_ fails with a NullPointerException.
   */
  public void setData(EngineObject aPen_, PenData aData_)
  {
    final long engine = aPen_.getEngine().getNativeReference();
    final long target = aPen_.getNativeReference();
    final long iface = Library.getInterface(engine, target, IFACE);
    voPenData2 voData = new voPenData2();
    if (aData_.getBrush() != null) {
      // The string is converted to a native character array, and the address of its first element
      // is stored in the structure.
      Int8[] cstr = NativeUtils.toCStr(aData_.getBrush());
      voData.brush.set(cstr[0]);
    }
    if (aData_.getSmoothing() != null) {
      Int8[] cstr = NativeUtils.toCStr(aData_.getSmoothing());
      voData.smoothing.set(cstr[0]);
    }
    voData.width.set(aData_.getWidth());
    voData.color.set(aData_.getColor());
    final GetSetDataParameters parms = new GetSetDataParameters();
    parms.engine.set(engine);
    parms.target.set(target);
    parms.data.set(voData);
    final boolean status = Library.invokeBooleanInterfaceFunction(engine, iface, SET_DATA, parms);
    if (!status) {
      Library.getError(engine);
    }
  }
}
