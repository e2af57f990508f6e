package com.evtatec.engine;

/**
 * An engine object that other objects, such as resources, can be attached to.
 */
public interface IAttachTarget extends IEngineObject
{
  /**
   * Attaches object to this one.
   */
  void attach(EngineObject object);

  /**
   * Detaches object from this one.
   */
  void detach(EngineObject object);

  /**
   * Returns the object attached at index.
   */
  EngineObject getAttachedAt(int index);

  /**
   * Returns the number of objects attached.
   */
  int getAttachedCount();
}
