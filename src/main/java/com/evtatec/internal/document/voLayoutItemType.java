/*
 * Lists the three layout-item kinds as type-safe constants.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Define an enumeration for C code use
 * 
 *
 */
class voLayoutItemType extends TypeSafeEnum {
  private static final long serialVersionUID = 1L;
  /**
   * Only STROKES passes an explicit value, 1; OBJECT and GUIDE use the no-argument constructor,
   * which leaves their values to TypeSafeEnum.
   */
  public final static voLayoutItemType STROKES = new voLayoutItemType(1);
  public final static voLayoutItemType OBJECT = new voLayoutItemType();
  public final static voLayoutItemType GUIDE = new voLayoutItemType();
  
  private voLayoutItemType() { }
  
  private voLayoutItemType(int value) {
    super(value);
  }
}
