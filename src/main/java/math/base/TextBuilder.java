/*
 * Render step for one plain text piece. It adds a view to the renderer's container when there is
 * one, inserts the text into the renderer's StatementText at the current position, and advances
 * that position.
 */
package math.base;

import mm.component.ExpressionTextView;

public class TextBuilder extends RenderBuilder
{
	final ExpressionRenderer renderer;
	String text;
	int position;

	public TextBuilder(ExpressionRenderer state, String text)
	{
		super(state);
		this.renderer = state;
		this.text = text;
		// -1 marks a piece with no range; with the other constructor, a null pos leaves position
		// at the int default 0.
		this.position = -1;
	}

	public TextBuilder(ExpressionRenderer state, String text, TextRange pos)
	{
		super(state);
		this.renderer = state;
		this.text = text;
		if (pos != null)
			this.position = pos.getId();
	}

	@Override
	public void run()
	{
		// In statement mode each piece becomes an editable StatementPane that takes the next
		// statementIndex; otherwise it becomes an ExpressionTextView tagged with position.
		if (renderer.container != null)
			if (renderer.statementMode)
				renderer.container.addView(new StatementPane(renderer.context, text, renderer.statementIndex++, renderer.container.getNewFontSize()));
			else
				renderer.container.addView(new ExpressionTextView(renderer.context, text, position, renderer.container.getNewFontSize()));
		if (renderer.text != null)
			renderer.text.insertText(renderer.position, text);

		// Advances even when renderer.text is null, so positions follow the rendered length.
		// Example: position 3 and text "-" insert at 3 and leave 4.
		renderer.position += text.length();
	}
}
