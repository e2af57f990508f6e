package com.evtatec.music;

import com.evtatec.engine.Charset;
import com.evtatec.engine.Engine;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.internal.music.IMusicAnnotationInvoker;

/**
 * Annotation element.
 * <p><b>Remark:</b></p>
 * <ul>
 *   <li>An annotation is represented by a <i>text symbol</i>,
 *   or a <i>symbol registered with an annotation name</i> in the alphabet.
 *   </li>
 * </ul>
 */
public final class MusicAnnotation extends MusicElement
{
	/**
	 * A single invoker is shared by all annotations. Every call passes the element it acts on.
	 */
	private static final IMusicAnnotationInvoker iMusicAnnotationInvoker = new IMusicAnnotationInvoker();
	
	MusicAnnotation(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
	
	/**
	 * Annotation label.
	 * @return The label.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final String getLabel() throws IllegalStateException
	{
		// This overload decodes the label to a String, so it needs no charset and declares no
		// InvalidObjectException.
		return iMusicAnnotationInvoker.getLabel(this);
	}
	
	/**
	 * Annotation label.
	 * @param charset The character encoding to be used for decoding the stored symbol label.
	 * @return The label.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final byte[] getLabel(Charset charset) throws NullPointerException, IllegalStateException, InvalidObjectException
	{
		// This overload returns raw bytes in the requested charset. A null charset is declared to
		// throw NullPointerException.
		return iMusicAnnotationInvoker.getLabel(this, charset);
	}
}
