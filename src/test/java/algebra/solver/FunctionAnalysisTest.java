/*
 * Checks FunctionAnalysis end to end. analyze parses the input as the keyboard does and runs the
 * analysis, and each test compares its texts, interval lists and sign arrays. Derivatives are
 * checked by their value at a point, through at, rather than by their printed form.
 */
package algebra.solver;

import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import algebra.steps.Substitute;
import math.expr.Constant;
import math.expr.Expression;
import math.expr.ExpressionType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules behind the graph's details: parity, zeros, derivatives, domain, poles. */
@RunWith(RobolectricTestRunner.class)
public class FunctionAnalysisTest {

    /** The analysis texts are translated, so the app (and its language) is started first. */
    @Before
    public void start() {
        // Runs before every test, so each analysis has a started app.
        StartApp.launch();
    }

    static FunctionAnalysis analyze(String input) {
        FunctionAnalysis a = new FunctionAnalysis();
        a.analyze(KeyboardFragment.parseExpression(input));
        return a;
    }

    /** The value of e (in one variable) at x. */
    static float at(Expression e, float x) throws Exception {
        // The first variable found is replaced by x, the substitution is advanced once and the
        // result is read as a float; for f' = 2x at 3 that is 6.
        return new Substitute(e, e.findFirst(ExpressionType.VARIABLE), new Constant(x)).advance().floatValue();
    }

    @Test
    public void polynomials() throws Exception {
        FunctionAnalysis a = analyze("x^2-4");
        assertEquals("even", a.getParityText());
        assertEquals(" zero at x = 2, x = -2", a.describeZeros());
        assertEquals(6, at(a.getFirstDerivative(), 3), 1e-4);
        assertEquals(2, a.getSecondDerivative().floatValue(), 1e-4);
        // f' = 2x is zero only at x = 0, where f(0) = -4.
        assertEquals("x = 0  (0, -4.0)", a.describeCriticalPoints());
        // f' = 2x is negative to the left of 0 and positive to the right.
        assertArrayEquals(new boolean[] { false, true }, a.getDerivativeSigns());

        // f(-x) = -f(x) term by term; f' = 0 has two roots (x = -1 or x = 1).
        a = analyze("x^3-3x");
        assertEquals("odd", a.getParityText());
        // f(-1) = -1 + 3 = 2 and f(1) = 1 - 3 = -2.
        assertEquals("x = -1  (-1, 2.0), x = 1  (1, -2.0)", a.describeCriticalPoints());
        // f'' = 6x is zero at 0, where f(0) = 0.
        assertEquals("x = 0  (0, 0.0)", a.describeInflectionPoints());

        // The double root of 3x^2 = 0 is one critical point; -x substituted for x keeps its sign.
        a = analyze("x^3");
        assertEquals("odd", a.getParityText());
        assertEquals("x = 0  (0, 0.0)", a.describeCriticalPoints());

        // (-x)² + (-x) = x² − x matches neither f nor -f.
        assertEquals("none", analyze("x^2+x").getParityText());
        // sin(-x) = -sin(x), cos(-x) = cos(x).
        assertEquals("odd", analyze("x+sin(x)").getParityText());
        assertEquals("even", analyze("cos(x)").getParityText());
    }

    /** 1/x: odd, no zeros, 0 left out of the domain, a pole at 0, y = 0 at ±∞, f' = -1/x². */
    @Test
    public void reciprocal() throws Exception {
        FunctionAnalysis a = analyze("(1)/(x)");
        // The domain is two intervals joined by ° around the excluded 0.
        assertEquals("(-∞, 0) ° (0, ∞)", a.getIntervalText());
        assertEquals("odd", a.getParityText());
        assertEquals("", a.describeZeros());
        assertEquals("x = 0  ", a.describeDiscontinuities());
        assertEquals("y = 0  ", a.describeLimits());
        // f'(2) = -1/2² = -0.25.
        assertEquals(-0.25, at(a.getFirstDerivative(), 2), 1e-4);

        a = analyze("(x+1)/(x-1)");
        assertEquals("(-∞, 1) ° (1, ∞)", a.getIntervalText());
        assertEquals("x = 1  ", a.describeDiscontinuities());
        // Numerator and denominator have the same degree and leading coefficients 1, so the limit
        // at ±∞ is y = 1.
        assertEquals("y = 1  ", a.describeLimits());
    }

    /** ln x: the domain starts at 0, so sign 0 is that of (0, ∞): increasing, concave down. */
    @Test
    public void logarithm() {
        FunctionAnalysis a = analyze("ln(x)");
        assertEquals(" zero at x = 1", a.describeZeros());
        // The derivative has one interval, the whole domain (0, ∞).
        assertEquals("[(0, ∞)]", a.getDerivativeIntervals().toString());
        assertTrue(a.getDerivativeSigns()[0]);
        assertFalse(a.getSecondDerivativeSigns()[0]);
    }
}
