/*
 * Editable span text for one statement, with an optional pane link. It adds helpers that skip null
 * strings, append translated messages and append an expression's text form.
 */
package math.base;

import android.text.SpannableStringBuilder;

import app.solve.StepSequence;
import math.expr.Expression;

public class StatementText extends SpannableStringBuilder
{
    private StatementPane pane;

    public StatementText()
    {
        super();
    }

    /**
     * The String overload goes through appendText, so null yields empty text. CharSequence
     * arguments use the next constructor and go straight to the parent class.
     */
    public StatementText(String text)
    {
        this();
        appendText(text);
    }

    public StatementText(CharSequence text)
    {
        super(text);
    }

    public StatementPane getPane()
    {
        return pane;
    }

    public void insertText(int offset, String text)
    {
        insert(offset, text);
    }

    public final void appendText(String text)
    {
        // Null is ignored, so callers can append optional pieces without checking.
        if (text != null)
            super.append(text);
    }

    public final void appendTranslated(String key, boolean removeQuotes, boolean appendColon)
    {
        appendText(Messages.translate(key, removeQuotes, appendColon));
    }

    public void setPane(StatementPane pane)
    {
        this.pane = pane;
    }

    /**
     * A null expression adds nothing. A NullPointerException from toText is logged with
     * StepSequence.label, and the text stays unchanged.
     */
    public void appendExpression(Expression expression)
    {
        if (expression != null)
        {
            try
            {
                appendText(expression.toText());
            }
            catch (NullPointerException e)
            {
                Logger.logError("append", StepSequence.label + " | " + e.getMessage());
            }
        }
    }

}
