package com.nortario.apps.mm;

/**
 * List item built from a single string passed to the superclass.
 */
public class TextItem extends com.e.a.node.ViewTreeNode {

	public TextItem(String text) {
		super(text);
	}

	/**
	 * Returns the inherited text, so anything rendering items by toString shows it.
	 */
	@Override
	public String toString() {
		return text;
	}
}
