/*
 * Renders a chain of operands joined by a word that each subclass supplies; it has no numeric
 * value, and its plain and formatted text differ only in how the joining word is produced.
 */
package math.expr;

/**
 * An expression with several results joined by a word: "and" (Conjunction) or "or"
 * (Disjunction).
 */
public abstract class Junction extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    protected Junction(Expression[] parts) {
        super(parts);
    }

    /** The joining word as written in text. */
    protected abstract String word();

    /** A junction has no single value. */
    @Override
    public float floatValue() {
        return Float.NaN;
    }

    private String build(boolean fmt) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < operands.length; i++) {
            // The word goes only between operands, never before the first. Formatted output, or a
            // node whose isText() is true, takes the word from Messages with both flags true.
            // Plain output pads the raw word with single spaces, giving a and b.
            if (i > 0)
                b.append(fmt || isText() ? math.base.Messages.get(word(), true, true) : " " + word() + " ");
            b.append(text(operands[i], fmt));
        }
        return b.toString();
    }

    @Override
    public String toString() {
        return build(false);
    }

    @Override
    public String format() {
        return build(true);
    }
}
