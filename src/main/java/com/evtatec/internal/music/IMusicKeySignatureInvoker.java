/*
 * Reads a key signature from an engine object through the native key-signature interface. It can
 * fill a signature data record, count the accidentals, or return the accidental at a given index
 * as a MusicAccidental object. Each method checks the target, resolves the interface pointer for
 * IFACE from the engine and target references, and invokes a GET_ function with its own parameter
 * class. The three functions report failure differently: false, -1 or a null pointer, and each of
 * these leads to Library.getError.
 */
package com.evtatec.internal.music;

public final class IMusicKeySignatureInvoker {

  private static final int IFACE = VO_MUSIC_I.VO_IMusicKeySignature.getValue();

  /**
   * Function indices within the key-signature interface; they return a boolean, an int and a
   * native pointer respectively.
   */
  private static final int GET_SIGNATURE = 0;
  private static final int GET_ACCIDENTAL_COUNT = 1;
  private static final int GET_ACCIDENTAL_AT = 2;

  /**
   * Returns a new voMusicKeySignatureData that the native function fills through a pointer; a
   * false return leads to Library.getError.
   */
  public final voMusicKeySignatureData getSignature(com.evtatec.engine.EngineObject target)
      throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long enginePtr = target.getEngine().getNativeReference();
    long targetPtr = target.getNativeReference();
    long ifacePtr = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);
    GetSignatureParameters parameters = new GetSignatureParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    // The record's address goes into the parameter block before the call, so the native side
    // writes directly into the returned object.
    voMusicKeySignatureData result_data = new voMusicKeySignatureData(); parameters.data.set(result_data);
    if(!com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, ifacePtr, GET_SIGNATURE, parameters))
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    return result_data;
  }

  /**
   * Returns the accidental count, with -1 as the failure marker; this count bounds the indices for
   * getAccidentalAt.
   */
  public final int getAccidentalCount(com.evtatec.engine.EngineObject target)
      throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long enginePtr = target.getEngine().getNativeReference();
    long targetPtr = target.getNativeReference();
    long ifacePtr = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);
    GetAccidentalCountParameters parameters = new GetAccidentalCountParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, ifacePtr, GET_ACCIDENTAL_COUNT, parameters);
    if(result == -1)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    return result;
  }

  /**
   * Wraps the native accidental at the given index in a MusicAccidental object bound to the
   * target's engine.
   */
  public final com.evtatec.music.MusicAccidental getAccidentalAt(com.evtatec.engine.EngineObject target, int index)
      throws NullPointerException, IndexOutOfBoundsException, IllegalStateException, com.evtatec.engine.LimitExceededException, com.evtatec.engine.InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // The engine object is kept, not just its native reference, because EngineObjectFactory.create
    // needs it to build the wrapper.
    com.evtatec.engine.Engine engine = target.getEngine();
    long enginePtr = engine.getNativeReference();
    long targetPtr = target.getNativeReference();
    long ifacePtr = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);
    GetAccidentalAtParameters parameters = new GetAccidentalAtParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    // The index is stored in a UInt32 slot.
    parameters.index.set(index);
    long result_elementPtr = com.evtatec.internal.engine.Library.invokePointerInterfaceFunction(enginePtr, ifacePtr, GET_ACCIDENTAL_AT, parameters);
    // A zero pointer is the failure marker for this pointer-returning function.
    if(result_elementPtr == 0)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    // Library.getType reads the native type of the returned pointer, and
    // EngineObjectFactory.create uses that type to build the Java object, which is then cast to
    // MusicAccidental.
    return (com.evtatec.music.MusicAccidental) com.evtatec.internal.engine.EngineObjectFactory.create(engine, com.evtatec.internal.engine.Library.getType(enginePtr, result_elementPtr), result_elementPtr);
  }

  /**
   * Argument block for the count call: the engine and target references.
   */
  private final static class GetAccidentalCountParameters
    extends com.evtatec.internal.engine.ParameterList
  {
    final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }

  /**
   * Argument block for the signature call, including a pointer to the output record.
   */
  private final static class GetSignatureParameters
    extends com.evtatec.internal.engine.ParameterList
  {
    final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.Pointer data = new com.evtatec.internal.engine.ParameterList.Pointer();
  }

  /**
   * Argument block for the accidental lookup: the engine and target references plus the unsigned
   * index.
   */
  private final static class GetAccidentalAtParameters
    extends com.evtatec.internal.engine.ParameterList
  {
    final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.UInt32 index = new com.evtatec.internal.engine.ParameterList.UInt32();
  }
}
