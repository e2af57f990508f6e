package com.evtatec.document;

/**
 * Visitor interface class for LayoutItemData.
 */
public interface ILayoutItemDataVisitor
{
	/**
	 * One overload per LayoutItemData subclass. Each subclass's accept selects its own overload at
	 * compile time.
	 */
	void visit(LayoutGuideData data);
	void visit(LayoutObjectData data);
	void visit(LayoutStrokesData data);
}
