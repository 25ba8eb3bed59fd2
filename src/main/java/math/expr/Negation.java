/*
 * Represents plus-minus over a single operand, which is stored as the + branch. The numeric value
 * reports that branch only, and the text form puts ± in front of the operand's own text.
 */
package math.expr;

/**
 * Plus-minus: ±x stands for both x and -x.
 */
public class Negation extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    public Negation(Expression operand) {
        super(new Expression[]{operand});
    }

    public Expression getOperand() {
        return operands[0];
    }

    /** The + branch; its negation is the - branch. */
    public Expression getBranch() {
        return operands[0];
    }

    /** The value of the + branch. */
    @Override
    public float floatValue() {
        // Only the + branch is evaluated, so ±3 gives 3.
        return operands[0].floatValue();
    }

    /** ± has no single sign. */
    @Override
    public boolean isPositive() {
        return false;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.PLUSMINUS;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // Only ± and the operand's text are written; the node's own negative flag does not appear.
        return "\u00b1" + operands[0].toString();
    }

    @Override
    public String format() {
        return "\u00b1" + operands[0].format();
    }
}
