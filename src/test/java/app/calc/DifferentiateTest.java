package app.calc;

import com.nortario.apps.mm.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.DoubleUnaryOperator;

import app.solve.Step;
import app.solve.StepSequence;
import math.base.ExpressionParser;
import math.expr.Constant;
import math.expr.LimitExpression;
import math.expr.Expression;

import static org.junit.Assert.assertEquals;

/** SOLVE on a derivative, run as SolveTask runs it; the chooser shows the first result. */
@RunWith(RobolectricTestRunner.class)
public class DifferentiateTest {

    /** The engine reads the app's context (texts, the chooser's screens), so the app runs. */
    @Before
    public void start() {
        StartApp.launch();
    }

    /** The keyboard's input through StepSequence.findSteps; the first sequence's result, or null. */
    static Expression solve(String input) throws Exception {
        List<?> sequences = StepSequence.findSteps(new ExpressionParser(input).parse(), null, null);
        return sequences.isEmpty() ? null : ((Step) sequences.get(0)).advance();
    }

    /** The value of e with every variable set to x. */
    static double at(Expression e, double x) {
        return LimitExpression.evaluateAt(e, Constant.valueOf((float) x));
    }

    /** The result of the input equals f at a few points (any equivalent form passes). */
    static void check(String input, DoubleUnaryOperator f) throws Exception {
        Expression result = solve(input);
        for (double x : new double[]{0.3, 0.7, 2.5}) {
            assertEquals(input + " = " + result + " at " + x, f.applyAsDouble(x), at(result, x), 1e-3 * Math.max(1, Math.abs(f.applyAsDouble(x))));
        }
    }

    /** d/dx x² = 2x; the random example d/dx x²·arcsin x = 2x·arcsin x + x²/√(1−x²). */
    @Test
    public void differentiatesTheKeyboardInput() throws Exception {
        assertEquals("2⋅x", solve("dif(x,x^2)").toString());
        Expression d = solve("dif(x,x^2arcsinx)");
        for (double x : new double[]{-0.5, 0.3, 0.8}) {
            assertEquals(2 * x * Math.asin(x) + x * x / Math.sqrt(1 - x * x), at(d, x), 1e-4);
        }
    }

    /** Chain, product and quotient rules, constant factors, higher order and prime notation. */
    @Test
    public void derivativeRules() throws Exception {
        check("dif(x,e^(2x))", x -> 2 * Math.exp(2 * x));
        check("dif(x,sin(x^2))", x -> 2 * x * Math.cos(x * x));
        check("dif(x,-(sin(x))^3)", x -> -3 * Math.pow(Math.sin(x), 2) * Math.cos(x));
        // The hyperbolic chain rule leaves the inner derivative without a variable.
        check("dif(x,sinh(2x))", x -> 2 * Math.cosh(2 * x));
        check("dif(x,xe^x)", x -> (x + 1) * Math.exp(x));
        check("dif(x,(x+1)/(x-1))", x -> -2 / ((x - 1) * (x - 1)));
        check("dif(x,sin(x)/x)", x -> (x * Math.cos(x) - Math.sin(x)) / (x * x));
        check("dif(x,(x^2)/(3))", x -> 2 * x / 3);
        check("dif(x,(5)/(x^3))", x -> -15 / Math.pow(x, 4));
        check("dif(t,(1)/(t))", t -> -1 / (t * t));
        check("dif2(x,x^3)", x -> 6 * x);
        check("dif(x^2+3x)", x -> 2 * x + 3);
    }

    @Test
    public void fractionalExponents() throws Exception {
        check("dif(x,root(3,x))", x -> Math.cbrt(x) / (3 * x));
    }
}
