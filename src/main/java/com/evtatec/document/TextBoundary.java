/*
 * Defines four fixed text granularities (CHAR, WORD, LINE, FIELD) that TextInspector.expand takes
 * as its granularity and expansion-level arguments.
 */
package com.evtatec.document;

import com.evtatec.internal.engine.TypeSafeEnum;

public class TextBoundary extends TypeSafeEnum {

	private static final long serialVersionUID = 1L;

	/**
	 * Character Boundary
	 */
	public static final TextBoundary CHAR = new TextBoundary();
	/**
	 * Word boundary
	 */
	public static final TextBoundary WORD = new TextBoundary();
	/**
	 * Line boundary
	 */
	public static final TextBoundary LINE = new TextBoundary();
	/**
	 * Field boundary
	 */
	public static final TextBoundary FIELD = new TextBoundary();

	/**
	 * Private, so the four constants above are the only instances; each is built through this
	 * no-argument form.
	 */
	private TextBoundary() {
	}

	private TextBoundary(int id) {
		super(id);
	}
}
