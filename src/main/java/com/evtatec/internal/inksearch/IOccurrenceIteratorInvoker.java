/*
 * Wraps the native occurrence-iterator interface of an inksearch engine object: each public method
 * checks its target, resolves the engine, target and interface references, fills a small
 * ParameterList subclass and invokes one numbered function of the IFACE interface. Results come
 * back as a pointer, boolean, short or float, and a sentinel (zero pointer, false, -1 or a
 * negative score) sends control to Library.getError for that engine. The label and the input range
 * vary in length and use a two-call exchange: the first call reports a size, a Java array of that
 * size is allocated, and the same parameters are passed again to fill it. The class holds no
 * instance state, and every call builds its own parameters.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.engine.Charset;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.inksearch.OccurrenceCharacterIterator;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.IIteratorInvoker;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.text.voInputRange;
import com.evtatec.internal.text.voInputRangeElement;

import java.io.UnsupportedEncodingException;

public final class IOccurrenceIteratorInvoker extends IIteratorInvoker
{
  /**
   * Function indices within the IFACE interface; the other indices and IFACE itself are declared
   * at the end of the class.
   */
  private static final int GET_INPUT_RANGE = 5;
  private static final int GET_SCORE = 4;
  private static final int GET_LABEL = 3;

  /**
   * Wraps the returned native pointer as an OccurrenceCharacterIterator through
   * EngineObjectFactory; a zero pointer marks failure. It reuses the engine/target parameter class
   * shared with getScore and getSearchUnit.
   */
  public final OccurrenceCharacterIterator getCharacters(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    Engine engine = target.getEngine();
    long environmentReference = engine.getNativeReference();
    long targetReference = target.getNativeReference();
    // The interface reference found here is passed with a function index to select which native
    // function runs.
    long interfaceReference = Library.getInterface(environmentReference, targetReference, IFACE);
    GetScoreSearchUnitOccurrenceCharacterIteratorParameters parameters = new GetScoreSearchUnitOccurrenceCharacterIteratorParameters();
    parameters.engine.set(environmentReference);
    parameters.target.set(targetReference);
    long returnValue = Library.invokePointerInterfaceFunction(environmentReference, interfaceReference, GET_CHARACTERS, parameters);
    if (returnValue == 0L) {
      Library.getError(environmentReference);
    }
    // Checked only when assertions are enabled: the native object's type must equal the id the
    // factory is asked to build, the same id ServiceInitializer registers for
    // OccurrenceCharacterIterator.
    assert (VO_INKSEARCH_T.VO_OccurrenceCharacterIterator.getValue() == Library.getType(environmentReference, returnValue));
    return (OccurrenceCharacterIterator)EngineObjectFactory.create(engine, VO_INKSEARCH_T.VO_OccurrenceCharacterIterator.getValue(), returnValue);
  }

  /**
   * For example, if the first call reports a count of 3, a 3-element array is made, elements is
   * pointed at result[0], and the second call writes the three entries; a count of zero skips the
   * second call and returns an empty array.
   */
  public final voInputRangeElement[] getInputRange(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long environmentReference = target.getEngine().getNativeReference();
    long targetReference = target.getNativeReference();
    long interfaceReference = Library.getInterface(environmentReference, targetReference, IFACE);
    GetInputRangeParameters parameters = new GetInputRangeParameters();
    parameters.engine.set(environmentReference);
    parameters.target.set(targetReference);
    voInputRange inputRange = new voInputRange();
    // Starting from zero means the count read after the first call comes only from the native
    // side.
    inputRange.count.set(0L);
    parameters.range.set(inputRange);
    // first call reports the element count, second call fills the elements
    if (!Library.invokeBooleanInterfaceFunction(environmentReference, interfaceReference, GET_INPUT_RANGE, parameters)) {
      Library.getError(environmentReference);
    }
    // The native count is a long and is narrowed to int to size the array.
    voInputRangeElement[] result = voInputRangeElement.newArray((int)inputRange.count.get());
    // Guard keeps result[0] from being read on an empty array.
    if (result.length > 0) {
      inputRange.elements.set(result[0]);
      if (!Library.invokeBooleanInterfaceFunction(environmentReference, interfaceReference, GET_INPUT_RANGE, parameters)) {
        Library.getError(environmentReference);
      }
    }
    return result;
  }

  /**
   * Decodes the label as UTF-8 after the same count-then-fill exchange that getInputRange uses;
   * unlike the two-argument overload, this one leaves the charset parameter unset.
   */
  public final String getLabel(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long environmentReference = target.getEngine().getNativeReference();
    long targetReference = target.getNativeReference();
    long interfaceReference = Library.getInterface(environmentReference, targetReference, IFACE);
    GetLabelParameters parameters = new GetLabelParameters();
    parameters.engine.set(environmentReference);
    parameters.target.set(targetReference);
    voString result_ = new voString();
    result_.byteCount.set(0L);
    parameters.string.set(result_);
    // first call reports the byte count, second call fills the bytes
    if (!Library.invokeBooleanInterfaceFunction(environmentReference, interfaceReference, GET_LABEL, parameters)) {
      Library.getError(environmentReference);
    }
    // The byte count from the first call sizes the buffer, and bytes is pointed at its first
    // element so that the second call writes into it.
    Int8[] bytes = Int8.newArray((int)result_.byteCount.get());
    result_.bytes.set(bytes[0]);
    if (!Library.invokeBooleanInterfaceFunction(environmentReference, interfaceReference, GET_LABEL, parameters)) {
      Library.getError(environmentReference);
    }
    
    // Every Java platform must support UTF-8, so the catch is not expected to run; if it did,
    // control would fall through to the AssertionError below.
    try {
      return new String(Int8.toByteArray(bytes), "UTF-8");
    } catch (UnsupportedEncodingException e) {  }
    throw new AssertionError("unreachable code");
  }
  
  /**
   * Returns the label's raw bytes without decoding them. Both null arguments are rejected first,
   * and Library.checkEngine then runs on the target and charset before any native reference is
   * read.
   */
  public final byte[] getLabel(EngineObject target, Charset sourceCharset) throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (sourceCharset == null) {
      throw new NullPointerException("invalid charset: null is not allowed");
    }
    Library.checkEngine(target, sourceCharset);
    long environmentReference = target.getEngine().getNativeReference();
    long targetReference = target.getNativeReference();
    long charsetReference = sourceCharset.getNativeReference();
    long interfaceReference = Library.getInterface(environmentReference, targetReference, IFACE);
    GetLabelParameters parameters = new GetLabelParameters();
    parameters.engine.set(environmentReference);
    parameters.target.set(targetReference);
    // This is the only difference from the one-argument overload: the charset reference stays in
    // the parameters for both calls.
    parameters.charset.set(charsetReference);
    voString result_ = new voString();
    result_.byteCount.set(0L);
    parameters.string.set(result_);
    if (!Library.invokeBooleanInterfaceFunction(environmentReference, interfaceReference, GET_LABEL, parameters)) {
      Library.getError(environmentReference);
    }
    Int8[] bytes = Int8.newArray((int)result_.byteCount.get());
    result_.bytes.set(bytes[0]);

    if (!Library.invokeBooleanInterfaceFunction(environmentReference, interfaceReference, GET_LABEL, parameters)) {
      Library.getError(environmentReference);
    }
    return Int8.toByteArray(bytes);
  }  

  
  /**
   * The native short result is widened to int; -1 is treated as failure and any other value is
   * returned unchanged.
   */
  public final int getQueryIndex(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long environmentReference = target.getEngine().getNativeReference();
    long targetReference = target.getNativeReference();
    long interfaceReference = Library.getInterface(environmentReference, targetReference, IFACE);
    GetQueryIndexParameters parameters = new GetQueryIndexParameters();
    parameters.engine.set(environmentReference);
    parameters.target.set(targetReference);
    // GetQueryIndexParameters has the same engine and target fields as the shared parameter class,
    // but it is a separate type.
    int returnValue = Library.invokeShortInterfaceFunction(environmentReference, interfaceReference, GET_QUERY_INDEX, parameters);
    if (returnValue == -1) {
      Library.getError(environmentReference);
    }
    return returnValue;
  }

  /**
   * Any negative score, not only -1, is treated as failure; zero and positive scores are returned
   * as they are.
   */
  public final float getScore(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long environmentReference = target.getEngine().getNativeReference();
    long targetReference = target.getNativeReference();
    long interfaceReference = Library.getInterface(environmentReference, targetReference, IFACE);
    GetScoreSearchUnitOccurrenceCharacterIteratorParameters parameters = new GetScoreSearchUnitOccurrenceCharacterIteratorParameters();
    parameters.engine.set(environmentReference);
    parameters.target.set(targetReference);
    float returnValue = Library.invokeFloatInterfaceFunction(environmentReference, interfaceReference, GET_SCORE, parameters);
    if (returnValue < 0.0F) {
      Library.getError(environmentReference);
    }
    return returnValue;
  }

  /**
   * Follows the same pattern as getQueryIndex but keeps the short type; -1 marks failure.
   */
  public final short getSearchUnit(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long environmentReference = target.getEngine().getNativeReference();
    long targetReference = target.getNativeReference();
    long interfaceReference = Library.getInterface(environmentReference, targetReference, IFACE);
    GetScoreSearchUnitOccurrenceCharacterIteratorParameters parameters = new GetScoreSearchUnitOccurrenceCharacterIteratorParameters();
    parameters.engine.set(environmentReference);
    parameters.target.set(targetReference);
    short returnValue = Library.invokeShortInterfaceFunction(environmentReference, interfaceReference, GET_SEARCH_UNIT, parameters);
    if (returnValue == -1) {
      Library.getError(environmentReference);
    }
    return returnValue;
  }

  /**
   * Parameter block for both getLabel overloads: string points at the voString whose byteCount and
   * bytes carry over between the two calls, and only the charset overload sets charset.
   */
  private static final class GetLabelParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer string = new ParameterList.Pointer();

    public GetLabelParameters() {}
  }

  /**
   * Carries only engine and target, which is all that getCharacters, getScore and getSearchUnit
   * pass.
   */
  private static final class GetScoreSearchUnitOccurrenceCharacterIteratorParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();

    public GetScoreSearchUnitOccurrenceCharacterIteratorParameters() {}
  }

  /**
   * range points at the voInputRange that getInputRange reuses for both of its calls.
   */
  private static final class GetInputRangeParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Pointer range = new ParameterList.Pointer();

    public GetInputRangeParameters() {}
  }
  private static final class GetQueryIndexParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();

    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();

    public GetQueryIndexParameters() {}
  }
  /**
   * Remaining function indices. IFACE comes from a method call on VO_INKSEARCH_I, so unlike these
   * it is not a compile-time constant.
   */
  private static final int GET_SEARCH_UNIT = 6;
  private static final int GET_CHARACTERS = 7;
  private static final int GET_QUERY_INDEX = 8;
  private static final int IFACE = com.evtatec.internal.inksearch.VO_INKSEARCH_I.VO_IOccurrenceIterator.getValue();
}
