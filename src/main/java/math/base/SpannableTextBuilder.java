/*
 * Render step that adds one text piece as a view to the renderer's container.
 */
package math.base;

import android.text.SpannableString;

import mm.component.ExpressionTextView;

class SpannableTextBuilder extends RenderBuilder
{
    final ExpressionRenderer renderer;
    String text;
    private TextRange range;

	SpannableTextBuilder(ExpressionRenderer state, String text, TextRange range)
	{
		super(state);
		this.renderer = state;
		this.text = text;
		this.range = range;
	}

	@Override
	public void run()
	{
		SpannableString spannableString = new SpannableString(text);

		// Nothing is added without a container. In statement mode the text becomes an editable
		// StatementPane that takes the next statementIndex; otherwise it becomes an
		// ExpressionTextView carrying the range id, so range must be non-null there. Unlike
		// TextBuilder, this step neither writes renderer.text nor advances renderer.position.
		if (renderer.container != null)
			if (renderer.statementMode)
				renderer.container.addView(new StatementPane(renderer.context, spannableString.toString(), renderer.statementIndex++, renderer.container.getNewFontSize()));
			else
				renderer.container.addView(new ExpressionTextView(renderer.context, spannableString, range.getId(), renderer.container.getNewFontSize()));
	}
}
