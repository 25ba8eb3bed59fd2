package app.calc;

import com.nortario.apps.mm.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.calc.DifferentiateTest.solve;
import static org.junit.Assert.assertEquals;

/** SOLVE on a limit (the limit template), run as SolveTask runs it. */
@RunWith(RobolectricTestRunner.class)
public class LimitTest {

    @Before
    public void start() {
        StartApp.launch();
    }

    /** The random examples: x→2 of (x²−4)/(x−2) is 4; x→7⁺ of (3x−21)/(x²−x−42) is 3/13. */
    @Test
    public void limitsOfTheExamples() throws Exception {
        assertEquals("4", solve("lim(x_>2,(x^2-4)/(x-2))").toString());
        assertEquals("3/13", solve("lim(x_>7+,(3x-21)/(x^2-x-42))").toString());
    }

    /** One-sided, infinite and negative points (the template writes -3 as _3), sin(u)/u, the squeeze, L'Hôpital. */
    @Test
    public void limitRules() throws Exception {
        assertEquals("∞", solve("lim(x_>0+,(1)/(x))").toString());
        assertEquals("-∞", solve("lim(x_>0-,(1)/(x))").toString());
        // The side of a denominator that goes to 0 is its sign beside the point.
        assertEquals("∞", solve("lim(x_>7+,(1)/(x-7))").toString());
        assertEquals("-∞", solve("lim(x_>7-,(1)/(x-7))").toString());
        assertEquals("-∞", solve("lim(x_>2-,(1)/(x^2-4))").toString());
        assertEquals("2", solve("lim(x_>∞,(2x+1)/(x-3))").toString());
        assertEquals("-6", solve("lim(x_>_3,(x^2-9)/(x+3))").toString());
        assertEquals(-0.5f, solve("lim(x_>_2,(1)/(x))").floatValue(), 1e-6);
        assertEquals("1/2", solve("lim(x_>0,(1-cos(x))/(x^2))").toString());
        // The cosine limit before it leaves no trace in the sine limit.
        assertEquals("0", solve("lim(x_>0,(cos(x)-1)/(x))").toString());
        assertEquals("1", solve("lim(x_>0,(sin(x))/(x))").toString());
        assertEquals("-3", solve("lim(x_>0,-(sin(3x))/(x))").toString());
        assertEquals("0", solve("lim(x_>0,xsin((1)/(x)))").toString());
        assertEquals("1", solve("lim(x_>0,(e^(x)-1)/(x))").toString());
        assertEquals("ln(2)", solve("lim(x_>0,(2^(x)-1)/(x))").toString());
        assertEquals("0", solve("lim(x_>∞,(ln(x+1))/(x))").toString());
        assertEquals("1", solve("lim(x_>0,x^x)").toString());
        assertEquals(0, solve("lim(x_>0,xln(x))").floatValue(), 0);
        assertEquals("e", solve("lim(x_>∞,(1+(1)/(x))^(x))").toString());
    }

    @Test
    public void limitsThroughPowers() throws Exception {
        assertEquals(0.25f, solve("lim(x_>4,(sqrt(x)-2)/(x-4))").floatValue(), 1e-6);
        assertEquals("0", solve("lim(x_>∞,(x^(2))/(e^(x)))").toString());
        // The Help screen's limits tutorial: the root over the sum is raised to its order.
        assertEquals("1/3", solve("lim(x_>∞,(root(2,x^2-x))/(3x-1))").toString());
        // arccoth(∞) + 1/2 is 1/2, kept as it is rather than cut to an integer before squaring.
        assertEquals("1/4", solve("lim(x_>∞,(arccoth(x)+(1)/(2))^2)").toString());
    }
}
