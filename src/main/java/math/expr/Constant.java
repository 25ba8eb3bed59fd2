/*
 * A plain number literal that holds an unsigned float magnitude plus the inherited negative flag,
 * and the factories that choose between it and IntegerConstant. create and of return an
 * IntegerConstant for whole values that fit an int and a Constant otherwise. getDecimal and
 * getNumber read the signed value through the inherited floatValue, while magnitude gives the
 * unsigned field. numberText writes floats without an exponent or a trailing ".0" for the
 * literal's text.
 */
package math.expr;

import java.math.BigDecimal;

/**
 * A number literal with a decimal value. It is also the base of the other literal kinds, so
 * {@code instanceof Constant} means "a plain number". The value is kept without its sign; the
 * sign is the negative flag.
 */
public class Constant extends NumericConstant {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the magnitude only; the float constructor never stores a negative value here.
     */
    private float number;

    protected Constant() {
    }

    public Constant(float value) {
        // For example, -2.5 stores number 2.5 with negative true; -0.0 gives number 0.0 with
        // negative false, because -0.0 < 0 is false.
        number = Math.abs(value);
        negative = value < 0;
    }

    /**
     * Builds the literal read from the digits before and after the point; fracPart is empty
     * or starts with the point. Whole numbers that fit an int become an integer literal.
     */
    public static Constant create(String intPart, String fracPart) {
        if (fracPart == null || fracPart.isEmpty()) {
            try {
                // Integer.parseInt rejects digits beyond the int range, so "3000000000" falls back
                // to a float literal, which keeps only about seven significant digits.
                return new IntegerConstant(Integer.parseInt(intPart));
            } catch (NumberFormatException e) {
                return new Constant(Float.parseFloat(intPart));
            }
        }
        // The two parts are joined before parsing, so "3" and ".25" give 3.25.
        return new Constant(Float.parseFloat(intPart + fracPart));
    }

    /** A literal of value f: an integer literal when f is whole and fits an int. */
    public static Constant of(float f) {
        // NaN and infinity are ruled out before the int cast, and the bound keeps out values that
        // the cast would clamp, so 4.0f gives IntegerConstant 4 and 4.5f gives a Constant.
        if (!Float.isNaN(f) && !Float.isInfinite(f) && f == (int) f && Math.abs(f) < Integer.MAX_VALUE)
            return new IntegerConstant((int) f);
        return new Constant(f);
    }

    public static Expression valueOf(float f) {
        return of(f);
    }

    @Override
    protected float magnitude() {
        return number;
    }

    /** The value with its sign. */
    public float getDecimal() {
        // Signed value through the inherited floatValue, unlike magnitude, which returns the
        // unsigned field.
        return floatValue();
    }

    public float getNumber() {
        return floatValue();
    }

    /** True when the number carries a one-sided marker, shown as a raised + or - (2⁺). */
    public boolean isSuperscript() {
        // Only 1 and -1 count as a marker; 0 and any other value mean there is none.
        return trend == 1 || trend == -1;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.DECIMAL;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    /** Plain decimal text of a float: whole values have no ".0", and no exponent is used. */
    static String numberText(float f) {
        if (Float.isNaN(f) || Float.isInfinite(f))
            return Float.toString(f);
        // A whole float is written through long, so 3.0f gives "3"; long also covers whole values
        // beyond the int range.
        if (f == (long) f)
            return Long.toString((long) f);
        // Float.toString gives the shortest decimal for the float, so 0.1f gives "0.1" rather than
        // its binary expansion; stripTrailingZeros and toPlainString drop any exponent, so 1.0E-5f
        // gives "0.00001".
        return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
    }

    @Override
    protected String symbolText() {
        // Writes only the magnitude; the minus for the negative flag is not part of this text.
        return numberText(number);
    }
}
