/*
 * Gets the URL of the object at the current iterator position and returns it as a Java string.
 * getUrl calls the same native function twice with one parameter list. The first call, with no
 * buffer, reports the length in byteCount. A native buffer of that size is then allocated, and the
 * second call fills it. The bytes are finally decoded as UTF-8.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class IObjectIteratorInvoker
{

/*#
interface IObjectIterator
//
// Iterator over objects.
//
#*/

  private static final int IFACE = VO_DOCUMENT_I.VO_IObjectIterator.getValue();

  /**
   * Function index that selects the get-url function of the iterator interface.
   */
  private static final int
    GET_URL = 3;


  /*#
    string get_url();
    //
    // Get the url of the current object.
    //
    // Return the url of the current object.
  #*/

  public final String getUrl(EngineObject self)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final voString data = new voString();
    // byteCount starts at 0 and no buffer pointer is set, which is how the first call asks only
    // for the length.
    data.byteCount.set(0L);
    final GetUrlParameters params = new GetUrlParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.charset.set(0L);
    params.string.set(data);
    
    String url_;

    // first call only retrieves the byte count of the url
    if (!Library.invokeBooleanInterfaceFunction(
           engine, iface, GET_URL, params)) {
      Library.getError(engine);
    }

    // For a 12-byte URL, the first call leaves byteCount at 12; a 12-element native buffer is then
    // allocated and the second call fills it.
    final int byteCount = (int)data.byteCount.get();

    // An empty URL skips both the allocation and the second call, and returns "".
    if (byteCount == 0) {
      url_ = "";
    } else {
      final Int8[] bytes = Int8.newArray(byteCount);
      data.bytes.set(bytes[0]);

      // second call fills the allocated buffer
      if (!Library.invokeBooleanInterfaceFunction(
             engine, iface, GET_URL, params)) {
        Library.getError(engine);
      }
      try {
        // The native bytes are copied into a Java byte array and decoded as UTF-8.
        url_ = new String(Int8.toByteArray(bytes), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError("Non comforming JVM");
      }
    }

    return url_;
  }

  private static final class GetUrlParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer       string  = new Pointer();
  }

};
