/*
 * Forwards field and guide operations on a native content object to the engine's IContent
 * interface. Each public method gets the engine reference, the target handle and the interface
 * pointer through Library.getInterface. It then fills one of the private ParameterList subclasses
 * and invokes an interface function by its slot index. Each result is checked against that call's
 * failure value: false, a 0 pointer or a negative count. On failure, Library.getError is called
 * for the engine. Strings are passed as UTF-8 voString structures, and nothing is kept between
 * calls except the constants.
 */
package com.evtatec.internal.document;

import com.evtatec.document.ContentFieldType;
import com.evtatec.document.GuideData;
import com.evtatec.document.GuideType;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

/**
 * Internal declaration.
 */

public final class IContentInvoker
{
  /**
   * Interface identifier given to Library.getInterface; every method resolves the interface again
   * for its target instead of caching the pointer.
   */
  private static final int IFACE = com.evtatec.internal.document.VO_DOCUMENT_I.VO_IContent.getValue();

  /**
   * Slot indices that select which function of the IContent interface each invoke call runs.
   */
  private static final int GET_GUIDES = 7;
  private static final int GET_GUIDE = 6;
  private static final int ADD_GUIDE = 5;
  private static final int GET_FIELD_AT = 4;
  private static final int GET_FIELD_COUNT = 3;
  private static final int REMOVE_FIELD = 2;
  private static final int GET_FIELD = 1;
  private static final int ADD_NEW_FIELD = 0;

  /**
   * Encodes id as UTF-8 and packs the guide's type and purpose, plus its line data for the two
   * line-set types. It then invokes ADD_GUIDE and calls Library.getError on a false result.
   */
  public final void addGuide(final EngineObject target, final String id, final GuideData data)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final voString $id = new voString();
    try
    {
      // byteCount holds the encoded length, not the character count: "é" encodes to 2 bytes, so
      // byteCount is 2 while id.length() is 1.
      final byte[] bytes = id.getBytes("UTF-8");
      // An empty id encodes to zero bytes, so the bytes pointer is left unset and only a byteCount
      // of 0 is passed.
      if (bytes.length > 0)
      {
        $id.bytes.set(Int8.newArray(bytes)[0]);
      }
      $id.byteCount.set(bytes.length);
    }
    catch (final UnsupportedEncodingException e)
    {
      // Every Java platform is required to support UTF-8, so this branch is treated as unreachable
      // instead of being declared to callers.
      throw new AssertionError("Non conforming JVM");
    }

    final voGuideData $data = new voGuideData();
    $data.type.set(data.getType().getValue());
    $data.purpose.set(data.getPurpose().getValue());
    // Only the horizontal and vertical line-set types copy payload into the data union; any other
    // GuideType sends just type and purpose.
    if (data.getType() == GuideType.HORIZONTAL_LINE_SET)
    {
      $data.data.horizontalLineSet.copyFrom(data.getHorizontalLineSet());
    }
    else if (data.getType() == GuideType.VERTICAL_LINE_SET)
    {
      $data.data.verticalLineSet.copyFrom(data.getVerticalLineSet());
    }


    final AddGuideParameters parameters = new AddGuideParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.charset.set(0L);
    parameters.id.set($id);
    parameters.data.set($data);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADD_GUIDE, parameters))
    {
      Library.getError(engine);
    }
  }

  /**
   * Packs the field type and the UTF-8 string, then invokes ADD_NEW_FIELD. The new field comes
   * back as a raw native reference in a long, without being wrapped in an EngineObject.
   */
  public final long addNewField(final EngineObject target, final ContentFieldType type, final String string)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final voString $string = new voString();
    try
    {
      final byte[] bytes = string.getBytes("UTF-8");
      if (bytes.length > 0)
      {
        $string.bytes.set(Int8.newArray(bytes)[0]);
      }
      $string.byteCount.set(bytes.length);
    }
    catch (final UnsupportedEncodingException e)
    {
      throw new AssertionError("Non conforming JVM");
    }

    final AddNewFieldParameters parameters = new AddNewFieldParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.type.set(type.getValue());
    parameters.charset.set(0L);
    parameters.string.set($string);

    // A 0 pointer is the failure value for every pointer-returning call in this class and sends
    // the engine to Library.getError.
    final long $field = Library.invokePointerInterfaceFunction(engine, iface, ADD_NEW_FIELD, parameters);
    if ($field == 0L)
    {
      Library.getError(engine);
    }
    return $field;
  }

  /**
   * Looks a field up by name with the same string packing as addNewField. It uses
   * GetRemoveFieldParameters, which has no type slot, so the lookup passes only the name.
   */
  public final long getField(final EngineObject target, final String name)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final voString $name = new voString();
    try
    {
      final byte[] bytes = name.getBytes("UTF-8");
      if (bytes.length > 0)
      {
        $name.bytes.set(Int8.newArray(bytes)[0]);
      }
      $name.byteCount.set(bytes.length);
    }
    catch (final UnsupportedEncodingException e)
    {
      throw new AssertionError("Non conforming JVM");
    }

    final GetRemoveFieldParameters parameters = new GetRemoveFieldParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.charset.set(0L);
    parameters.string.set($name);

    final long $field = Library.invokePointerInterfaceFunction(engine, iface, GET_FIELD, parameters);
    if ($field == 0L)
    {
      Library.getError(engine);
    }
    return $field;
  }

  /**
   * index is passed through without any Java-side range test; a 0 result from GET_FIELD_AT goes to
   * Library.getError like the other pointer calls.
   */
  public final long getFieldAt(final EngineObject target, final ContentFieldType type, final int index)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final GetFieldAtParameters parameters = new GetFieldAtParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.type.set(type.getValue());
    parameters.index.set(index);

    final long $field = Library.invokePointerInterfaceFunction(engine, iface, GET_FIELD_AT, parameters);
    if ($field == 0L)
    {
      Library.getError(engine);
    }
    return $field;
  }

  /**
   * Zero is a valid count here; only a negative result counts as failure. For example, -1 leads to
   * Library.getError while 0 is returned normally.
   */
  public final int getFieldCount(final EngineObject target, final ContentFieldType type)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final GetFieldCountParameters parameters = new GetFieldCountParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.type.set(type.getValue());

    final int count = Library.invokeIntInterfaceFunction(engine, iface, GET_FIELD_COUNT, parameters);
    if (count < 0)
    {
      Library.getError(engine);
    }
    return count;
  }

  /**
   * Uses the same id encoding as addGuide, but builds the parameter block first. The voString is
   * set into it only after its bytes and byteCount are filled, so the order has no effect.
   */
  public final long getGuide(final EngineObject target, final String id)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final GetGuidesParameters parameters = new GetGuidesParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.charset.set(0L);
    final voString $id = new voString();
    try
    {
      final byte[] bytes = id.getBytes("UTF-8");
      if (bytes.length > 0)
      {
        $id.bytes.set(Int8.newArray(bytes)[0]);
      }
      $id.byteCount.set(bytes.length);
    }
    catch (final UnsupportedEncodingException e)
    {
      throw new AssertionError("Non conforming JVM");
    }
    parameters.id.set($id);

    final long $guide = Library.invokePointerInterfaceFunction(engine, iface, GET_GUIDE, parameters);
    if ($guide == 0L)
    {
      Library.getError(engine);
    }
    return $guide;
  }

  /**
   * Needs only engine and target, so it uses DefaultParameters, and it returns the raw pointer
   * produced by GET_GUIDES.
   */
  public final long getGuides(final EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);

    final long $guides = Library.invokePointerInterfaceFunction(engine, iface, GET_GUIDES, parameters);
    if ($guides == 0L)
    {
      Library.getError(engine);
    }
    return $guides;
  }

  /**
   * Shares GetRemoveFieldParameters with getField. REMOVE_FIELD reports success as a boolean, so
   * nothing is returned.
   */
  public final void removeField(final EngineObject target, final String name)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final voString $name = new voString();
    try
    {
      final byte[] bytes = name.getBytes("UTF-8");
      if (bytes.length > 0)
      {
        $name.bytes.set(Int8.newArray(bytes)[0]);
      }
      $name.byteCount.set(bytes.length);
    }
    catch (final UnsupportedEncodingException e)
    {
      throw new AssertionError("Non conforming JVM");
    }
    final GetRemoveFieldParameters parameters = new GetRemoveFieldParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.charset.set(0L);
    parameters.string.set($name);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, REMOVE_FIELD, parameters))
    {
      Library.getError(engine);
    }
  }

  /**
   * Argument block for ADD_GUIDE. The handles go in as opaque pointers; the id and the guide data
   * go in as pointers to the structures built in addGuide.
   */
  private static final class AddGuideParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer id = new Pointer();
    final Pointer data = new Pointer();
  }

  /**
   * Argument block for ADD_NEW_FIELD, the only field call that carries both a type and a string.
   */
  private static final class AddNewFieldParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 type = new Int32();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer string = new Pointer();
  }

  /**
   * Minimal block of engine and target, used only by getGuides.
   */
  private static final class DefaultParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Carries the field type together with the index, so the index is read within that type.
   */
  private static final class GetFieldAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 type = new Int32();
    final Int32 index = new Int32();
  }

  private static final class GetFieldCountParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 type = new Int32();
  }

  /**
   * Despite its name, used only by getGuide, carrying a single id.
   */
  private static final class GetGuidesParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer id = new Pointer();
  }

  /**
   * Shared by getField and removeField, since both pass only a name.
   */
  private static final class GetRemoveFieldParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer string = new Pointer();
  }
}
