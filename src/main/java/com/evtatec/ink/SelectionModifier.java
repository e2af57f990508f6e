/*
 * Four selection-combining modes as type-safe enum constants; private constructors stop other
 * instances being made.
 */
package com.evtatec.ink;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class SelectionModifier extends TypeSafeEnum {
	/**
	 * Fixed serialization version for this enum type.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final SelectionModifier SET = new SelectionModifier();
	public static final SelectionModifier UNION = new SelectionModifier();
	public static final SelectionModifier INTERSECTION = new SelectionModifier();
	public static final SelectionModifier DIFFERENCE = new SelectionModifier();
	
	private SelectionModifier() {}
	
	private SelectionModifier(int value) {
		super(value);
	}
}
