package com.evtatec.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Denotes the type of a pointer registered with registerPointer().
 */

public final class PointerType extends TypeSafeEnum
{
	/**
	 * Fixed so serialized PointerType values stay readable. Change it only if the serialized form
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unknown pointer type.
	 */
	public static final PointerType	UNKNOWN = new PointerType();

	/**
	 * Cursor device.
	 */
	public static final PointerType	CURSOR = new PointerType();

	/**
	 * Pen device.
	 */
	public static final PointerType	PEN = new PointerType();

	/**
	 * Eraser device.
	 */
	public static final PointerType	ERASER = new PointerType();

	/**
	 * Touch device.
	 */
	public static final PointerType	TOUCH = new PointerType();
}
