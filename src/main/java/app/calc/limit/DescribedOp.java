package app.calc.limit;

import app.model.BaseStep;
import math.base.Messages;
import math.base.StatementText;
import math.expr.Expression;

/**
 * Subclass for transform operations with names to be looked up in dictionary.
 */
class DescribedOp extends BaseStep {

    private final Expression target;
    private final String description;
    private final Expression hint;

    public DescribedOp(Expression lastResult, Expression newResult, String description, Expression hint) {
        super(lastResult);
        target = newResult;
        this.description = description;
        this.hint = hint;
    }

    /**
     * Describes an operation dependent on a hint. If neither a text nor a hint
     * is given we assume that a generic simplification has taken place.
     *
     * @param text description text
     * @param hint as expression
     * @return generic description or hint.
     */
    protected static StatementText describeHint(String text, Expression hint) {
        StatementText s = new StatementText();
        // No text and no hint means a generic simplification.
        if ((text == null || text.isEmpty()) && hint == null) {
            s.appendTranslated("Simplify", false, true);
        } else {
            // Text that already starts with the translated "Multiply top and bottom by" is
            // appended verbatim; other text goes through translation.
            if (text == null || !text.startsWith(Messages.getMessage("Multiply") + Messages.getMessage("top and bottom by", true, true))) {
                if (text != null && !text.isEmpty()) {
                    s.appendTranslated(text, true, false);
                }
            } else {
                s.appendText(text);
            }
        }
        // A hint follows the text, prefixed by "Use".
        if (hint != null) {
            s.appendTranslated("Use", false, true);
            s.appendExpression(hint);
        }
        return s;
    }

    @Override
    protected Expression computeResult() {
        return target.copy();
    }

    @Override
    public StatementText describe() {
        return describeHint(description, hint);
    }

}
