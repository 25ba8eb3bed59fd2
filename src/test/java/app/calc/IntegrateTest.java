package app.calc;

import com.nortario.apps.mm.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import math.expr.Expression;

import static app.calc.DifferentiateTest.at;
import static app.calc.DifferentiateTest.solve;
import static org.junit.Assert.assertEquals;

/** SOLVE on an integral (the integral templates), run as SolveTask runs it. */
@RunWith(RobolectricTestRunner.class)
public class IntegrateTest {

    @Before
    public void start() {
        StartApp.launch();
    }

    /** ∫₁³ x² dx = 26/3; ∫₀² x dx = 2; ∫ 2x dx = x². */
    @Test
    public void integratesTheKeyboardInput() throws Exception {
        assertEquals("26/3", solve("integral(x^2,x,1,3)").toString());
        assertEquals("2", solve("integral(x,x,0,2)").toString());
        assertEquals("x^2", solve("integral(2x,x)").toString());
    }

    /** Constant, reversed and infinite bounds, and an antiderivative by the chain rule. */
    @Test
    public void definiteIntegralBounds() throws Exception {
        assertEquals(6, solve("integral(3,x,0,2)").floatValue(), 1e-5);
        assertEquals(-26 / 3f, solve("integral(x^2,x,3,1)").floatValue(), 1e-4);
        assertEquals(1, solve("integral((1)/(x^2),x,1,inf)").floatValue(), 1e-5);
        // Both bounds infinite and no root in between: split at 0, not one limit over both bounds.
        assertEquals(Math.PI / 2, solve("integral((e^x)/(1+e^(2x)),x,-inf,inf)").floatValue(), 1e-4);
        Expression f = solve("integral(e^(2x),x)");
        assertEquals((Math.exp(2) - 1) / 2, at(f, 1) - at(f, 0), 1e-4);
    }

    @Test
    public void substitutionAndANegativeBound() throws Exception {
        assertEquals("8", solve("integral((x^2-4)/(x-2),x,1,3)").toString());
        assertEquals(2 / 3f, solve("integral(x^2,x,-1,1)").floatValue(), 1e-4);
        // An absolute value is split at the roots of its operand that lie between the bounds.
        assertEquals("4", solve("integral(|x-2|,x,0,4)").toString());
        assertEquals("4", solve("integral(|x^2-4|,x,1,3)").toString());
        // The keyboard's random example (u = e^(-t)): the result differentiates back to the integrand.
        Expression f = solve("integral((e^(-t)ln(1+e^(-t)))/(1+e^(-t)),t)");
        for (double t : new double[]{-1, 0.5, 2}) {
            double g = Math.exp(-t) * Math.log(1 + Math.exp(-t)) / (1 + Math.exp(-t));
            assertEquals(f + " at " + t, g, (at(f, t + 0.01) - at(f, t - 0.01)) / 0.02, 1e-3);
        }
    }
}
