/*
 * Static lookups that turn floats back into exact expressions: exactValue for values of trig
 * functions, and ruleFor for angles given by inverse functions. Both compare the magnitude with
 * ExpressionCompare.nearlyEqual, return the first candidate that matches, and put the sign of the
 * input back on the result.
 */
package mm.rules.trig;

import algebra.solver.ExpressionCompare;
import math.expr.IntegerConstant;
import math.expr.Pi;
import math.expr.Expression;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Root;

/**
 * Exact values of trigonometric functions and of their inverses. A float that lies within
 * rounding of a known exact value is matched to it, so sin(pi/6) gives 1/2 rather than
 * 0.49999997.
 */
public final class TrigRules {

    private static final double SQRT2 = Math.sqrt(2);
    private static final double SQRT3 = Math.sqrt(3);

    private TrigRules() {
    }

    /**
     * The exact form of a value that trig functions take at multiples of pi/6 and pi/4: 0, 1/2,
     * √2/2, √3/2, 1, √3/3, √3, 2√3/3, √2 and 2, with either sign. Returns null when v is none of
     * them.
     */
    public static Expression exactValue(float v) {
        // Zero is returned before the sign is applied, so it is never marked negative.
        double a = Math.abs(v);
        Expression e;
        if (ExpressionCompare.nearlyEqual(a, 0))
            return new IntegerConstant(0);
        else if (ExpressionCompare.nearlyEqual(a, 0.5))
            e = new Quotient(new IntegerConstant(1), new IntegerConstant(2));
        else if (ExpressionCompare.nearlyEqual(a, SQRT2 / 2))
            e = new Quotient(new Root(new IntegerConstant(2)), new IntegerConstant(2));
        else if (ExpressionCompare.nearlyEqual(a, SQRT3 / 2))
            e = new Quotient(new Root(new IntegerConstant(3)), new IntegerConstant(2));
        else if (ExpressionCompare.nearlyEqual(a, 1))
            e = new IntegerConstant(1);
        else if (ExpressionCompare.nearlyEqual(a, SQRT3 / 3))
            e = new Quotient(new Root(new IntegerConstant(3)), new IntegerConstant(3));
        else if (ExpressionCompare.nearlyEqual(a, SQRT3))
            e = new Root(new IntegerConstant(3));
        else if (ExpressionCompare.nearlyEqual(a, 2 * SQRT3 / 3))
            e = new Quotient(new Product(new IntegerConstant(2), new Root(new IntegerConstant(3))), new IntegerConstant(3));
        else if (ExpressionCompare.nearlyEqual(a, SQRT2))
            e = new Root(new IntegerConstant(2));
        else if (ExpressionCompare.nearlyEqual(a, 2))
            e = new IntegerConstant(2);
        else
            return null;
        // -0.8660254 gives √3/2 marked negative.
        return e.setNegative(v < 0);
    }

    /**
     * The exact angle for a value of an inverse trig function: k·pi/n for n = 1, 2, 3, 4, 6 and
     * 0 &lt; k &lt; n·2 in lowest terms (pi/6, pi/4, pi/3, pi/2, 2pi/3, 3pi/4, 5pi/6, pi ...), or
     * 0, with either sign. Returns null when v is none of them.
     */
    public static Expression ruleFor(float v) {
        double a = Math.abs(v);
        if (ExpressionCompare.nearlyEqual(a, 0))
            return new IntegerConstant(0);
        // Denominators of the multiples of π that are matched; k runs up to 2n − 1, so only angles
        // below 2π are found.
        int[] dens = {1, 2, 3, 4, 6};
        for (int n : dens) {
            for (int k = 1; k < 2 * n; k++) {
                // Fractions not in lowest terms are skipped, so 2π/2 is never built and π comes
                // from n = 1.
                if (gcd(k, n) != 1)
                    continue;
                // 2.0943952 matches k = 2 and n = 3, giving 2π/3; π/2 is found at n = 2 before the
                // larger denominators are tried.
                if (ExpressionCompare.nearlyEqual(a, k * Math.PI / n)) {
                    Expression angle = k == 1 ? new Pi() : new Product(new IntegerConstant(k), new Pi());
                    if (n != 1)
                        angle = new Quotient(angle, new IntegerConstant(n));
                    return angle.setNegative(v < 0);
                }
            }
        }
        return null;
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm: gcd(4, 6) = gcd(6, 4) = gcd(4, 2) = gcd(2, 0) = 2.
        return b == 0 ? a : gcd(b, a % b);
    }
}
