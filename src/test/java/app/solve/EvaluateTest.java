package app.solve;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.CalculateStep;
import math.base.ExpressionParser;

import static app.solve.SimplifyFactorTest.simplified;
import static org.junit.Assert.assertEquals;

/** SOLVE of a number, a logarithm or a trig value; the rules beneath. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

    @Test
    public void evaluatesLogsAndTrig() throws Exception {
        assertEquals("1", simplified("log(10,2)+log(10,5)"));
        assertEquals("x+3⋅ln(x)", simplified("ln(x^3e^x)"));
        assertEquals("sqrt(3)", simplified("tan(240°)"));
        assertEquals("-0.4812118", simplified("-arccsch(2)"));
    }

    /** A root or a 1/x in a natural logarithm becomes a factor in front of it. */
    @Test
    public void naturalLogarithms() throws Exception {
        assertEquals("(ln(y))/2", simplified("ln(sqrt(y))"));
        assertEquals("-ln(x)", simplified("ln(1/x)"));
        assertEquals("1/4", simplified("log(4,sqrt(2))"));
    }

    /** Degrees give exact values where there is one, else the angle in radians. */
    @Test
    public void degrees() throws Exception {
        assertEquals("1/2", simplified("sin(30°)"));
        assertEquals("cos(π/9)", simplified("cos(20°)"));
    }

    /** A calculation keeps the plain numbers beside the parts it works out. */
    @Test
    public void calculationKeepsNumbers() throws Exception {
        assertEquals("4+3=7", CalculateStep.create(new ExpressionParser("2*2+3=7").parse()).advance().toString());
        assertEquals("3.1415927<4", simplified("π<4"));
        assertEquals(0.8333333f, CalculateStep.create(new ExpressionParser("1/2+1/3").parse()).advance().floatValue(), 1e-6f);
        // tan of an exact angle keeps its value, as the check of tan(x)=1 for x=π/4 works it out.
        assertEquals(1f, new ExpressionParser("tan(0.7853982)").parse().floatValue(), 1e-6f);
    }
}
