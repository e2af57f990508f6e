/*
 * Forwards layout operations from a Java EngineObject to a native interface and returns their
 * results. Every public method follows the same steps: it takes the engine and object handles,
 * resolves the interface with IFACE, fills one of the private ParameterList subclasses, and calls
 * Library with the function index of that operation. Failures show up in three ways, depending on
 * the call: a false boolean, a negative count, or a zero pointer. Each of these hands the engine
 * to Library.getError. String ids travel as UTF-8 bytes in a voString. Pen, font, rectangle and
 * transform values travel in native structs.
 */
package com.evtatec.internal.document;

import com.evtatec.document.FontData;
import com.evtatec.document.PenData;
import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.Rectangle;
import com.evtatec.geometry.Transform;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.NativeUtils;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voRectangle;
import com.evtatec.internal.geometry.voTransform;

import java.io.UnsupportedEncodingException;

public final class ILayoutInvoker
{

  /**
   * Interface identifier taken once from VO_DOCUMENT_I; each method passes it to
   * Library.getInterface to get the handle for this interface on the target object.
   */
  private static final int IFACE = VO_DOCUMENT_I.VO_ILayout.getValue();

  /**
   * Function indices passed to the invoke calls; each value selects one native function of the
   * interface, so each constant must stay paired with its method, and a duplicated value would
   * send two methods to the same native function.
   */
  private static final int
    GET_VIEWPORT = 0,
    SET_VIEWPORT = 1,
    GET_LAYER_COUNT = 2,
    GET_LAYER = 3,
    GET_LAYERS = 4,
    ADD_LAYER = 5,
    GET_PEN_COUNT = 6,
    GET_PEN = 7,
    GET_PENS = 8,
    ADD_PEN = 9,
    GET_TRANSFORM = 10,
    GET_FONT_COUNT = 11,
    GET_FONT = 12,
    GET_FONTS = 13,
    ADD_FONT = 14;

  /*#
    virtual float32':float':float':float' getViewport() = get_viewport();
    //
    // Get the viewport rectangle of the layout.
    //
    // Return a Rectangle that defines the display area of the layout.
  #*/

  @SuppressWarnings("unchecked")
  public final Rectangle getViewport(EngineObject self)
  {
    // Both the engine handle and the object handle are needed twice: first to resolve the
    // interface, then as the engine and target fields of the parameter list.
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    // The native side writes the rectangle into this struct through the rect pointer, so
    // toRectangle is only called once the invoke has returned.
    final voRectangle viewport = new voRectangle();
    final GetSetViewportParameters params = new GetSetViewportParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.rect.set(viewport);
    // A false result passes the engine to Library.getError; the return below runs only if that
    // call returns normally.
    if (!Library.invokeBooleanInterfaceFunction(
           engine, iface, GET_VIEWPORT, params)) {
      Library.getError(engine);
    }
    return viewport.toRectangle();
  }

  /*#
    void set_viewport(
      in float32':_over:float':_over:float':_over:float' viewport
    );
    //
    // Set the viewport rectangle of the layout.
    //
    // PARAMETERS:
    // * viewport (in): Rectangle that defines the display area of the layout.
    //
  #*/

  @SuppressWarnings("unchecked")
  public final void setViewport(EngineObject self, Rectangle viewport)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    // The Java rectangle is copied into a native struct so that its address can be passed; this is
    // the same parameter shape as getViewport, but here the rectangle is read instead of written.
    final voRectangle viewport_ = new voRectangle();
    viewport_.copyFrom(viewport);
    final GetSetViewportParameters params = new GetSetViewportParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.rect.set(viewport_);
    if (!Library.invokeBooleanInterfaceFunction(
           engine, iface, SET_VIEWPORT, params)) {
      Library.getError(engine);
    }
  }

  /*#
    int32 get_layer_count();
    //
    // Get the count of layers in the layout.
    //
    // Returns the number of layers in the layout.
  #*/

  public final int getLayerCount(EngineObject self)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engine);
    params.target.set(object);
    // Counts come back as an int. Only a negative value is treated as failure, so zero is returned
    // like any other count.
    final int ret = Library.invokeIntInterfaceFunction(
      engine, iface, GET_LAYER_COUNT, params
    );
    if (ret < 0) {
      Library.getError(engine);
    }
    return ret;
  }

  /*#
    'iLayer' get_layer(
      in 'string' id;
     );
    //
    // Get a specific layer in a layout given its id.
    //
    // PARAMETERS:
    //   id (in): String id of the layer.
    //
    // Return The specified layer.
  #*/

  @SuppressWarnings("unchecked")
  public final long getLayer(EngineObject self, String id)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    // The id lookups (getLayer, getPen, getFont) all use this parameter shape and return the raw
    // native pointer as a long without wrapping it.
    final DefaultWithStringParameters params = new DefaultWithStringParameters();
    params.engine.set(engine);
    params.target.set(object);
    // charset is set to 0 in every call that passes a string id; the id bytes themselves are
    // always UTF-8 encoded.
    params.charset.set(0L);
    final voString string = new voString();
    try {
      // The id is encoded to UTF-8 and copied into a native byte array, and the first element is
      // stored as the data pointer. For "abc" byteCount is 3, and for "é" it is 2. For an empty id
      // the pointer stays unset and byteCount is 0. A null id throws NullPointerException here,
      // before any native call.
      final byte[] id_utf8 = id.getBytes("UTF-8");
      if (id_utf8.length > 0) {
        string.bytes.set(Int8.newArray(id_utf8)[0]);
      }
      string.byteCount.set(id_utf8.length);
    } catch (UnsupportedEncodingException e) {
      // The Java platform requires every JVM to support UTF-8, so this branch is treated as
      // unreachable.
      throw new AssertionError("Non conforming JVM");
    }
    params.string.set(string);
    final long ret = Library.invokePointerInterfaceFunction(
      engine, iface, GET_LAYER, params
    );
    // For pointer results, 0 is the failure signal; any other value is returned as is.
    if (ret == 0) {
      Library.getError(engine);
    }
    return ret;
  }

  /*#
    'iLayerIterator' get_layers();
    //
    // Get an iterator over all layers in the layout.
    //
    // Return  Iterator over all layers.
  #*/

  public final long getLayers(EngineObject self)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engine);
    params.target.set(object);
    // Returns an iterator handle, with 0 as the failure signal, as in the single-item lookups.
    final long ret = Library.invokePointerInterfaceFunction(
      engine, iface, GET_LAYERS, params
    );
    if (ret == 0) {
      Library.getError(engine);
    }
    return ret;
  }

  /*#
    void add_layer(
      'string':in' id
     );
    //
    // Adds a layer to the layout.
    //
    // PARAMETERS:
    //  id (in): String id of the layer.
    //
  #*/

  public final void addLayer(EngineObject self, String id_)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    // Same UTF-8 encoding as getLayer, only done before the parameter list is built; nothing is
    // sent until the invoke call, so the order makes no difference.
    final voString id = new voString();
    try {
      final byte[] id_utf8 = id_.getBytes("UTF-8");
      if (id_utf8.length > 0) {
        id.bytes.set(Int8.newArray(id_utf8)[0]);
      }
      id.byteCount.set(id_utf8.length);
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }
    final DefaultWithStringParameters params = new DefaultWithStringParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.charset.set(0L);
    params.string.set(id);
    if (!Library.invokeBooleanInterfaceFunction(
           engine, iface, ADD_LAYER, params)) {
      Library.getError(engine);
    }
  }

  /*#
    int32 get_pen_count();
    //
    // Get the count of pens in the layout.
    //
    // Returns the number of pens.
  #*/

  public final int getPenCount(EngineObject self)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engine);
    params.target.set(object);
    // Same count protocol as getLayerCount: a negative result goes to getError, and zero or more
    // is returned.
    final int ret = Library.invokeIntInterfaceFunction(
      engine, iface, GET_PEN_COUNT, params
    );
    if (ret < 0) {
      Library.getError(engine);
    }
    return ret;
  }

  /*#
    'PenData' get_pen(
     in 'string' id
     );
    //
    // Get the pen associated to an id.
    //
    // PARAMETERS:
    //   id (in): String id of the pen.
    //
    // Return The specified pen.
  #*/

  @SuppressWarnings("unchecked")
  public final long getPen(EngineObject self, String id)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final DefaultWithStringParameters params = new DefaultWithStringParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.charset.set(0L);
    final voString string = new voString();
    try {
      final byte[] id_utf8 = id.getBytes("UTF-8");
      if (id_utf8.length > 0) {
        string.bytes.set(Int8.newArray(id_utf8)[0]);
      }
      string.byteCount.set(id_utf8.length);
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }
    params.string.set(string);
    final long ret = Library.invokePointerInterfaceFunction(
      engine, iface, GET_PEN, params
    );
    if (ret == 0) {
      Library.getError(engine);
    }
    return ret;
  }

  /*#
    'PenDataIterator' get_pens();
    //
    // Get an iterator over the pens used in the layout.
    //
    // Return Iterator over pens.
  #*/

  public final long getPens(EngineObject self)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engine);
    params.target.set(object);
    final long ret = Library.invokePointerInterfaceFunction(
      engine, iface, GET_PENS, params
    );
    if (ret == 0) {
      Library.getError(engine);
    }
    return ret;
  }

  /*#
     void add_pen(
       'string':in' id;
       'PenData' pen
     );
    //
    // Add a pen to the layout.
    //
    // PARAMETERS:
    // * pen (in): PenData to add to the layout.
    // * id  (in): String id of the pen.
    //
  #*/

  public void addPen(EngineObject self, String id_, PenData pen)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final voString id = new voString();
    try {
      final byte[] id_utf8 = id_.getBytes("UTF-8");
      if (id_utf8.length > 0) {
        id.bytes.set(Int8.newArray(id_utf8)[0]);
      }
      id.byteCount.set(id_utf8.length);
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }
    // brush and smoothing are converted to C strings only when they are non-null; otherwise those
    // struct fields are left unset. width and color are always copied.
    final voPenData2 penData = new voPenData2();
    if (pen.getBrush() != null)
    {
      final Int8[] brush_ = NativeUtils.toCStr(pen.getBrush());
      penData.brush.set(brush_[0]);
    }
    if (pen.getSmoothing() != null)
    {
      final Int8[] smoothing_ = NativeUtils.toCStr(pen.getSmoothing());
      penData.smoothing.set(smoothing_[0]);
    }
    penData.width.set(pen.getWidth());
    penData.color.set(pen.getColor());
    // AddParameters carries both the id string and a pointer to the data struct; addFont reuses
    // the same shape with a font struct in place of the pen struct.
    final AddParameters params = new AddParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.charset.set(0L);
    params.id.set(id);
    params.data.set(penData);
    if (!Library.invokeBooleanInterfaceFunction(
           engine, iface, ADD_PEN, params)) {
      Library.getError(engine);
    }
  }

  /*#
    int32 get_font_count();
    //
    // Get the count of fonts used by the layout.
    //
    // Returns the number of fonts used.
  #*/

  public final int getFontCount(EngineObject self)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engine);
    params.target.set(object);
    // Same count protocol as getLayerCount and getPenCount.
    final int ret = Library.invokeIntInterfaceFunction(
      engine, iface, GET_FONT_COUNT, params
    );
    if (ret < 0) {
      Library.getError(engine);
    }
    return ret;
  }

  /*#
    'ILayoutFont' get_font(
      'string':in' id
    );
    //
    // Get a layout font associated with a specific id.
    //
    // PARAMETERS:
    //   id (in): Identifier of the font to retrieve.
    //
    // Return the specified font.
  #*/

  @SuppressWarnings("unchecked")
  public final long getFont(EngineObject self, String id)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final DefaultWithStringParameters params = new DefaultWithStringParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.charset.set(0L);
    final voString string = new voString();
    try {
      final byte[] id_utf8 = id.getBytes("UTF-8");
      if (id_utf8.length > 0) {
        string.bytes.set(Int8.newArray(id_utf8)[0]);
      }
      string.byteCount.set(id_utf8.length);
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }
    params.string.set(string);
    final long ret = Library.invokePointerInterfaceFunction(
      engine, iface, GET_FONT, params
    );
    if (ret == 0) {
      Library.getError(engine);
    }
    return ret;
  }

  /*#
    'ILayoutFontIterator' get_fonts();
    //
    // Get an iterator over the fonts of the layout.
    //
    // Return an iterator over the fonts.
  #*/

  public final long getFonts(EngineObject self)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engine);
    params.target.set(object);
    // Iterator handle over fonts; 0 is the failure signal.
    final long ret = Library.invokePointerInterfaceFunction(
      engine, iface, GET_FONTS, params
    );
    if (ret == 0) {
      Library.getError(engine);
    }
    return ret;
  }

  /*#
    void add_font(
      'string':in' id;
      'FontData' font
    );
    //
    // Add a font to this layout.
    //
    // PARAMETERS:
    // * id (in): Name of the font
    // * font (in): Definition of the font
    //
  #*/

  public void addFont(EngineObject self, String id_, FontData font)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final voString id = new voString();
    try {
      final byte[] id_utf8 = id_.getBytes("UTF-8");
      if (id_utf8.length > 0) {
        id.bytes.set(Int8.newArray(id_utf8)[0]);
      }
      id.byteCount.set(id_utf8.length);
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }
    // family, style and variant are converted to C strings only when they are non-null. weight,
    // size and lineHeight are always copied, whatever their values.
    final voFontData2 _font = new voFontData2();
    if (font.getFamily() != null)
    {
      final Int8[] family_ = NativeUtils.toCStr(font.getFamily());
      _font.family.set(family_[0]);
    }
    _font.weight.set(font.getWeight());
    _font.size.set(font.getSize());
    _font.lineHeight.set(font.getLineHeight());
    if (font.getStyle() != null)
    {
      final Int8[] style_ = NativeUtils.toCStr(font.getStyle());
      _font.style.set(style_[0]);
    }
    if (font.getVariant() != null)
    {
      final Int8[] variant_ = NativeUtils.toCStr(font.getVariant());
      _font.variant.set(variant_[0]);
    }
    final AddParameters params = new AddParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.charset.set(0L);
    params.id.set(id);
    params.data.set(_font);
    if (!Library.invokeBooleanInterfaceFunction(
           engine, iface, ADD_FONT, params)) {
      Library.getError(engine);
    }
  }

  /*#
    'Transform' get_transform(
     in  'string' id
     );
    //
    // Get the Transform associated with an id.
    //
    // PARAMETERS:
    //   id (in): Identifier of the transform.
    //
    // Return  Transform.
  #*/

  @SuppressWarnings("unchecked")
  public final Transform getTransform(EngineObject self, String id_)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    final voString id = new voString();
    try {
      final byte[] id_utf8 = id_.getBytes("UTF-8");
      if (id_utf8.length > 0) {
        id.bytes.set(Int8.newArray(id_utf8)[0]);
      }
      id.byteCount.set(id_utf8.length);
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }
    // Unlike the other id lookups, this one has the native side fill a struct and reports success
    // as a boolean. The result is therefore a Java Transform value built after the call, not a
    // handle.
    final voTransform transform = new voTransform();
    final GetTransformParameters params = new GetTransformParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.charset.set(0L);
    params.id.set(id);
    params.transform.set(transform);
    if (!Library.invokeBooleanInterfaceFunction(
           engine, iface, GET_TRANSFORM, params)) {
      Library.getError(engine);
    }
    return transform.toTransform();
  }

  /**
   * Smallest parameter set, holding only the engine and target handles; the count and iterator
   * calls use it.
   */
  private static final class DefaultParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Adds a charset value and a pointer to a voString id; the single-item lookups and addLayer use
   * it.
   */
  private static final class DefaultWithStringParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer       string  = new Pointer();
  }

  /**
   * Shared by getViewport and setViewport. rect points at the voRectangle that the native side
   * fills or reads.
   */
  private static final class GetSetViewportParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer       rect   = new Pointer();
  }

  /**
   * Used by addPen and addFont: id points at the voString, and data points at the pen or font
   * struct.
   */
  private static final class AddParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer       id      = new Pointer();
    final Pointer       data    = new Pointer();
  }

  /**
   * Used by getTransform: id points at the voString, and transform points at the voTransform that
   * the native side fills.
   */
  private static final class GetTransformParameters extends ParameterList
  {
    final OpaquePointer engine      = new OpaquePointer();
    final OpaquePointer target      = new OpaquePointer();
    final OpaquePointer charset     = new OpaquePointer();
    final Pointer       id          = new Pointer();
    final Pointer       transform   = new Pointer();
  }

};
