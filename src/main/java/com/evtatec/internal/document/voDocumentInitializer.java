/*
 * Groups a charset pointer, two voString values embedded with inner() for a file name and a
 * temporary directory name, and two unsigned 8-bit flags into one Structure.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.voString;

public final class voDocumentInitializer extends Structure
{
  public final Structure.OpaquePointer charset = new Structure.OpaquePointer();
  
  public final voString fileName = inner(new voString());
  
  public final voString temporaryDirectoryName = inner(new voString());
  
  /**
   * createDirectory and overwrite are one-byte unsigned fields rather than Java booleans, so
   * callers set them as numbers.
   */
  public final Structure.UInt8 createDirectory = new Structure.UInt8();
  
  public final Structure.UInt8 overwrite = new Structure.UInt8();
  
  public voDocumentInitializer()
  {
    // structure base: does nothing
  }
}
