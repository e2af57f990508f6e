/*
 * Reads the current entry of a native layout item iterator and turns it into a Java LayoutItemData
 * subtype. getData resolves the interface and has the native side fill a voLayoutItemData struct.
 * It then branches on the struct's type tag to build strokes, object or guide data, converting
 * native UTF-8 string pointers into Java strings.
 */
package com.evtatec.internal.document;

import com.evtatec.document.LayoutGuideData;
import com.evtatec.document.LayoutItemData;
import com.evtatec.document.LayoutObjectData;
import com.evtatec.document.LayoutStrokesData;
import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.Rectangle;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class ILayoutItemIteratorInvoker
{

/*#
interface ILayoutItemIterator
//
// This iterator interface allows access to the layout content.
//
#*/

  private static final int IFACE = VO_DOCUMENT_I.VO_ILayoutItemIterator.getValue();

  /**
   * Function index that selects the get-data function of the iterator interface.
   */
  private static final int
    GET_DATA = 3;


  /*#
    LayoutItemData get_data();
    //
    // Get data of current item.
    //
    // Return data of current item.
  #*/

  @SuppressWarnings("unchecked")
  public final LayoutItemData getData(EngineObject self)
  {
    final long engine = self.getEngine().getNativeReference();
    final long object = self.getNativeReference();
    final long iface  = Library.getInterface(
      engine, object, IFACE
    );
    // The native side fills this struct through the data pointer; its type field then chooses
    // which group of fields is read below.
    final voLayoutItemData data = new voLayoutItemData();
    final GetDataParameters params = new GetDataParameters();
    params.engine.set(engine);
    params.target.set(object);
    params.data.set(data);
    if (!Library.invokeBooleanInterfaceFunction(
           engine, iface, GET_DATA, params)) {
      Library.getError(engine);
    }
    LayoutItemData res_;
    // item type: 1 = strokes, 2 = object, 3 = guide
    switch ((int)data.type.get()) {
    case 1:
      final long tagId = data.data.strokes.tagId.get();
      // A zero pointer becomes null for the pen and font ids; the tag id is read directly as a
      // number.
      final String penId = data.data.strokes.penId.get() == 0 ? null : Library.voNewStringUTF(data.data.strokes.penId.get()),
                   fontId = data.data.strokes.fontId.get() == 0 ? null : Library.voNewStringUTF(data.data.strokes.fontId.get());
      res_ = new LayoutStrokesData(tagId, penId, fontId);
      break;
    case 2:
      // url is converted without a zero check, while transformId and mimeType become null when
      // their pointer is 0.
      final String url = Library.voNewStringUTF(data.data.object.url.get());
      final Rectangle rect = data.data.object.rect.toRectangle();
      final String transformId = data.data.object.transformId.get() == 0 ? null : Library.voNewStringUTF(data.data.object.transformId.get());
      final String mimeType = data.data.object.mimeType.get() == 0 ? null : Library.voNewStringUTF(data.data.object.mimeType.get());
      res_ = new LayoutObjectData(url, rect, transformId, mimeType);
      break;
    case 3:
      // Both guide strings are converted without a zero check.
      final String guideId = Library.voNewStringUTF(data.data.guide.guideId.get());
      final String penId_ = Library.voNewStringUTF(data.data.guide.penId.get());
      res_ = new LayoutGuideData(guideId, penId_);
      break;
    default:
      // A tag other than 1, 2 or 3 ends in AssertionError, so a partly built item is never
      // returned.
      throw new AssertionError("Unknown item type returned by native side");
    }
    return res_;
  }

  /**
   * engine and target are the handles sent with every call; data points at the voLayoutItemData to
   * fill.
   */
  private static final class GetDataParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final Pointer       data    = new Pointer();
  }

};
