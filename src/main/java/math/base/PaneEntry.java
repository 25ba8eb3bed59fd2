/*
 * Plain holder pairing a statement pane and its text with an index, tied to a fixed parent pane.
 */
package math.base;

class PaneEntry
{
	public StatementText text;
	public StatementPane pane;
	public int index;
	final StatementPane parentPane;

	PaneEntry(StatementPane parentPane)
	{
		this.parentPane = parentPane;
	}
}
