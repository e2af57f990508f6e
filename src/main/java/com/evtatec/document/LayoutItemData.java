package com.evtatec.document;

/**
 * Abstract visitee class of LayoutItemData, visited through {@link ILayoutItemDataVisitor}.
 */
public abstract class LayoutItemData
{
	/**
	 * Each subclass calls the visitor overload for its own type. This gives double dispatch
	 * without instanceof checks.
	 */
	public abstract void accept(ILayoutItemDataVisitor visitor);
}
