/*
 * A derivative node whose single operand is the function; the variable and the order are kept in
 * fields outside the operand array. copy also deep-copies the variable, and floatValue is known
 * only for a constant function. build writes either the parser form or the user's d/dx notation,
 * depending on whether format or toText asked for it. A static field holds the derivative the
 * current solution is working on.
 */
package math.expr;

/**
 * The derivative of a function with respect to a variable, of order 1 to 4. Operand 0 is the
 * function; the variable (which may be null) is kept beside it.
 */
public class Differentiation extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    /** The derivative being worked on by the current solution; cleared when a new one starts. */
    public static Differentiation cached;

    private Expression variable;
    /**
     * Defaults to 1; setOrder and withOrder accept any int, and build writes the order only when
     * it is above 1.
     */
    private int order = 1;

    public Differentiation(Expression variable, Expression function) {
        super(new Expression[]{function});
        this.variable = variable;
    }

    public Variable getVariable() {
        // A variable of another kind reads as null here, although build still writes it.
        return variable instanceof Variable ? (Variable) variable : null;
    }

    @Override
    public Expression getFunction() {
        return operands[0];
    }

    public Expression getExpression() {
        return operands[0];
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Expression withOrder(int order) {
        // Changes this node in place, not a copy, and returns it for chaining.
        this.order = order;
        return this;
    }

    /** Deep copy; the variable is copied too. */
    @Override
    public Differentiation copy() {
        // The base copy clones fields shallowly, so without the next lines the copy would share
        // its variable node with the original.
        Differentiation c = (Differentiation) super.copy();
        if (variable != null)
            c.variable = variable.copy();
        return c;
    }

    /** The derivative of a constant is 0; otherwise it has no value until worked out. */
    @Override
    public float floatValue() {
        // isConstant rules out variables and named constants, so d/dx(5) is 0 while d/dx(x^2) is
        // NaN.
        return operands[0].isConstant() ? 0 : Float.NaN;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.DIFFERENTATION;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    /** DIFFERENTATION(x,f), with the order after the name when above 1; read back as dif(x,f). The
     * user reads d/dx(f) (format, toText). */
    private String build(boolean fmt) {
        if (fmt || isText()) {
            String n = order > 1 ? "^" + order : "";
            // For order 2, a variable written x and the function x^3, this gives "d^2/dx^2(x^3)";
            // with no variable, "x" is written.
            return (negative ? "-" : "") + "d" + n + "/d" + (variable != null ? text(variable, fmt) : "x") + n + "(" + text(operands[0], fmt) + ")";
        }
        // The parser form is the kind's text, then the order only when it is above 1 (order 3 adds
        // "3"), then a bracket holding the variable and a comma when there is a variable, and then
        // the function.
        String s = ExpressionType.DIFFERENTATION + (order > 1 ? Integer.toString(order) : "") + "(";
        if (variable != null)
            s += text(variable, fmt) + ",";
        s += text(operands[0], fmt) + ")";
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
