/*
 * An angle in degrees that reuses Constant's unsigned magnitude and sign flag. Only the DEGREE
 * kind, visitor dispatch and a degree sign added to the text differ from Constant.
 */
package math.expr;

/**
 * An angle in degrees, written with a degree sign (30°). Trig functions turn it into radians.
 */
public class Decimal extends Constant {

    private static final long serialVersionUID = 1L;

    public Decimal(float degrees) {
        super(degrees);
    }

    public Decimal(int degrees) {
        super(degrees);
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.DEGREE;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    protected String symbolText() {
        // For example, 30 is written "30°", with the number part coming from numberText.
        return super.symbolText() + "\u00b0";
    }
}
