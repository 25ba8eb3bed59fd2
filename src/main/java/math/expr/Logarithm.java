/*
 * Holds a base and an argument and computes the value in double by change of base,
 * ln(argument)/ln(base); floatValue narrows that result. The text form picks ln, log or
 * two-argument log from the base.
 */
package math.expr;

/**
 * A logarithm: operand 0 is the base, operand 1 the argument. Base e is the natural
 * logarithm ln, base 10 the common logarithm log.
 */
public class Logarithm extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    public Logarithm(Expression base, Expression argument) {
        super(new Expression[]{base, argument});
    }

    public Expression getBase() {
        return operands[0];
    }

    public Expression getArgument() {
        return operands[1];
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public double doubleValue() {
        // With base 2 and argument 8 this gives ln 8 / ln 2 = 3. A base of 1 makes the divisor
        // zero, and a negative argument or base gives NaN from Math.log.
        double r = Math.log(operands[1].doubleValue()) / Math.log(operands[0].doubleValue());
        return negative ? -r : r;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.LOGARITHM;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    private String build(boolean fmt) {
        String s;
        // A positive E base prints ln(...) and an INTEGER base 10 prints log(...) with one
        // argument. Every other base, including -e or a decimal 10.0, is written out as
        // log(base,argument).
        if (operands[0].getType() == ExpressionType.E && !operands[0].isNegative())
            s = "ln(" + argText(operands[1], fmt) + ")";
        else if (operands[0].getType() == ExpressionType.INTEGER && operands[0].intValue() == 10)
            s = "log(" + argText(operands[1], fmt) + ")";
        else
            s = "log(" + text(operands[0], fmt) + "," + argText(operands[1], fmt) + ")";
        return negative ? "-" + s : s;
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
