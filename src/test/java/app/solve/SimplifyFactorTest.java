package app.solve;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import math.base.ExpressionParser;
import math.expr.Expression;

import static org.junit.Assert.assertEquals;

/** SOLVE with no variable to solve for simplifies and factors; the rules beneath. */
@RunWith(RobolectricTestRunner.class)
public class SimplifyFactorTest {

    /** The results of the sequences SOLVE offers (simplify, then factor) when no variable is chosen. */
    static List<String> results(String input) throws Exception {
        List<String> out = new ArrayList<>();
        for (Object s : StepSequence.findSteps(new ExpressionParser(input).parse(), null, null)) {
            out.add(s.getClass().getSimpleName() + ":" + ((StepSequence) s).advance());
        }
        return out;
    }

    static String simplified(String input) throws Exception {
        List<String> r = results(input);
        return r.get(0).substring(r.get(0).indexOf(':') + 1);
    }

    @Test
    public void simplifiesAndFactors() throws Exception {
        assertEquals("[FactorStep:x+2]", results("(x^2-4)/(x-2)").toString());
        assertEquals("[FactorStep:(x+2)⋅(x+3)]", results("x^2+5x+6").toString());
        assertEquals("[SimplifyStep:5/6]", results("1/2+1/3").toString());
        assertEquals("2", simplified("4/2"));
    }

    /** Like terms add up, whatever their form; nested sums and brackets are merged first. */
    @Test
    public void likeTerms() throws Exception {
        assertEquals("4⋅x", simplified("x+3x"));
        assertEquals("2⋅x^2", simplified("5x^2-3x^2"));
        assertEquals("5⋅π", simplified("2pi+3pi"));
        assertEquals("5⋅sqrt(3)", simplified("sqrt(12)+sqrt(27)"));
        assertEquals("-1", simplified("x-(x+1)"));
        assertEquals("x+6", simplified("2(x+3)-x"));
        // Numbers in a nested product are multiplied with the outer ones.
        assertEquals("6⋅x", simplified("2(3x)"));
        assertEquals("4⋅x^2+4⋅x+1", simplified("(2x+1)^2"));
        assertEquals("x^2+2⋅x+1", simplified("(-(x+1))^2"));
        // Exponents that are not whole add up without being cut off.
        assertEquals("x", simplified("x^(1/2)*x^(1/2)"));
    }

    /** Fractions are reduced, and their signs kept, whichever side carries the minus. */
    @Test
    public void fractionsAndSigns() throws Exception {
        assertEquals("3/2", simplified("6/4"));
        assertEquals("3/2", simplified("(-6)/(-4)"));
        assertEquals("-x/2", simplified("(-2x)/4"));
        assertEquals("x/2", simplified("-x/(-2)"));
        assertEquals("-6⋅x", simplified("x*(-2)*3"));
        assertEquals("6", simplified("-(2*(-3))"));
        assertEquals("-2/5", simplified("1/5-3/5"));
        assertEquals("(2⋅x)/3", simplified("x/3-(-x)/3"));
        assertEquals("4", simplified("6/1.5"));
        assertEquals("-sqrt(30)", simplified("-sqrt(2)*sqrt(3)*sqrt(5)"));
        // tan(2u) = sin(2u)/cos(2u), not sin(2u) alone.
        assertEquals("(cos(x)⋅2⋅sin(x))/(-(sin(x))^2+(cos(x))^2)", simplified("tan(2x)"));
    }

    /** A quotient is factored on the side that divides, and a quadratic with a leading factor. */
    @Test
    public void factoring() throws Exception {
        assertEquals("1/(x+2)", simplified("(x-2)/(x^2-4)"));
        assertEquals("x+2", simplified("(x^2+3x+2)/(x+1)"));
        assertEquals("x+1", simplified("((x-1)(x+1))/(x-1)"));
        assertEquals("(2⋅x+1)⋅(x+3)", simplified("2x^2+7x+3"));
    }
}
