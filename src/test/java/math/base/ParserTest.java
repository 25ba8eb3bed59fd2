/*
 * Parses keyboard-style text with ExpressionParser and checks the node types it builds, the fields
 * the solver reads from them, the round trip through toString, the error messages for malformed
 * input and the localised step text. Each check goes through parse, which builds a fresh parser
 * for every string, so no parser state carries from one case to the next. The app is launched
 * before every test. The last test changes the static message language and sets it back to English
 * when it ends.
 */
package math.base;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import math.expr.Decimal;
import math.expr.Differentiation;
import math.expr.Equation;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.Integral;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Range;
import math.expr.Root;
import math.expr.trig.Sine;
import math.expr.trig.TrigFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The text the keyboard's views write (readExpression) read back by ExpressionParser. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Before
    public void start() {
        // Every test starts from a launched app, and functionArgumentsAndPowers also builds a
        // KeyboardFragment and reads its key symbols.
        StartApp.launch();
    }

    static Expression parse(String s) throws ParseException {
        return new ExpressionParser(s).parse();
    }

    /** Each template's text gives the node the engine dispatches on. */
    @Test
    public void keyboardTextParsesIntoItsNodes() throws Exception {
        assertTrue(parse("(x+1)/(x-1)") instanceof Quotient);
        assertTrue(parse("x^(2)") instanceof Power);
        assertTrue(parse("root(3,x)") instanceof Root);
        assertTrue(parse("log(2,x)") instanceof Logarithm);
        assertTrue(parse("2x+3=7") instanceof Equation);
        assertTrue(parse("1<2x+1<5") instanceof Range);
        // The degree sign is handled while parsing: the sine's only child, once unwrapped, is a
        // Decimal node.
        assertTrue(((Sine) parse("sin(30°)")).getChild(0).unwrap() instanceof Decimal);
        // Both spellings of the approach point, '_>_2' here and '_>-2' below, are expected to give
        // the point −2, compared as floats with zero tolerance.
        LimitExpression limit = (LimitExpression) parse("lim(x_>_2,x^(2))");
        assertEquals(-2, limit.getPoint().floatValue(), 0);
        assertEquals(-2, ((LimitExpression) parse("lim(x_>-2,x)")).getPoint().floatValue(), 0);
        // With four arguments (integrand, variable, lower bound, upper bound) the integral is
        // definite; with only the integrand and the variable it is not.
        assertTrue(((Integral) parse("integral(x^(2),x,1,3)")).isDefinite());
        assertFalse(((Integral) parse("integral(2x,x)")).isDefinite());
        // The digit after 'dif' sets the order and the first argument names the variable, so this
        // gives t with order 2.
        Differentiation d = (Differentiation) parse("dif2(t,t^(3))");
        assertEquals("t", d.getVariable().getName());
        assertEquals(2, d.getOrder());
    }

    /** A bracketed argument ends the function; a divisor that is a power's base waits for it. */
    @Test
    public void functionArgumentsAndPowers() throws Exception {
        // The closing bracket ends sin's argument, so 'sin(x)/x' reads as (sin x)/x and not as
        // sin(x/x).
        Quotient q = (Quotient) parse("sin(x)/x");
        assertTrue(q.getNumerator() instanceof Sine);
        assertTrue(parse("ln(x)/x") instanceof Quotient);
        // The divisor waits for its exponent, so 1/(x-2)^2 is 1 over (x-2)^2 and not (1/(x-2))^2.
        assertTrue(((Quotient) parse("1/(x-2)^2")).getDenominator() instanceof Power);
        // An exponent written right after the function name applies to the whole function, so
        // sin^(2)(x) is a power of sin x and stays in the denominator.
        assertTrue(((Quotient) parse("1/sin^(2)(x)")).getDenominator() instanceof Power);
        assertTrue(((Power) parse("sin(x)^(2)")).getBase() instanceof Sine);
        // Writing a variable right after a closed function gives a product, which toString prints
        // with the ⋅ sign.
        assertEquals("sin(x)⋅y", parse("sin(x)y").toString());
        // The long-press popups offer arc and hyperbolic functions: each must read as one function.
        KeyboardFragment keyboard = new KeyboardFragment();
        for (int key : new int[]{R.id.keyboard_button_sin, R.id.keyboard_button_cos, R.id.keyboard_button_tan,
                R.id.keyboard_button_cot, R.id.keyboard_button_sec, R.id.keyboard_button_csc}) {
            for (String symbol : keyboard.getSymbolsFor(key)) {
                // Each popup symbol, followed by an argument and a closing bracket, must parse to
                // a single TrigFunction. The symbol itself is the failure message.
                assertTrue(symbol, parse(symbol + "x)") instanceof TrigFunction);
            }
        }
    }

    /** Favorites store toString() with "->", INTEGRAL and DIFFERENTATION renamed, and read it back. */
    @Test
    public void toStringReadsBack() throws Exception {
        // Each string must survive parse, toString, the favorites renaming and a second parse. The
        // check compares the two toString results and not the input, so a spelling such as 'sin x'
        // without brackets may print differently, as long as both results print the same.
        for (String s : new String[]{"sin(x)/x", "1/(x-2)^2", "(x^2-4)/(x-2)", "lim(x_>_2,x^2+1)",
                "lim(x_>7+,(3x-21)/(x^2-x-42))", "integral(x^2,x,1,3)", "integral(2x,x)", "dif(x,x^2arcsinx)",
                "dif(x^2)", "root(3,x)+log(2,x)", "tan(240°)", "1-sin x=0", "|x-1|<2", "e^(-t)ln(1+e^(-t))", "1/3-(-1)/3"}) {
            String saved = parse(s).toString().replace("->", "_>").replace("INTEGRAL", "integral")
                    .replace("DIFFERENTATION", "dif");
            assertEquals(s, parse(s).toString(), parse(saved).toString());
        }
    }

    /** Malformed input is refused with a message the error dialog shows. */
    @Test
    public void parseErrors() {
        // Each pair is an input and the start of the message its ParseException must carry. The
        // last four inputs end in an operator or leave an empty slot, and all four give the
        // empty-term warning.
        String[][] cases = {{"", "You must enter a math expression"}, {"2/", "Missing denominator for division"},
                {"x^", "Missing exponent"}, {"(x+1", "Unmatched parentheses found"}, {"|x", "Unmatched absolute value"},
                {"x<1<2<3", "Too many equation or inequality signs"}, {"root(12,x)", "Please input a number 1 to 9"},
                {"2$", "Unknown character"}, {"^2", "Exponent has no base"}, {"lim(2_>1,x)", "Variable expected"},
                {"x+", "Warning, empty term"}, {"x+*", "Warning, empty term"}, {"x\u2264", "Warning, empty term"},
                {"lim(x_>,x)", "Warning, empty term"}};
        for (String[] c : cases) {
            try {
                // fail throws an AssertionError, which the catch below does not take, so an input
                // that does parse fails the test and shows the node it gave.
                fail(c[0] + " gave " + parse(c[0]));
            } catch (ParseException e) {
                // startsWith lets a message carry more detail after the expected text; the input
                // and the actual message form the failure message.
                assertTrue(c[0] + ": " + e.getMessage(), e.getMessage().startsWith(c[1]));
            }
        }
    }

    /** Step texts write derivatives, integrals and "or" as the worksheet does; toString stays the parser's. */
    @Test
    public void stepTextsWriteWhatTheWorksheetDraws() throws Exception {
        // The language is a static setting that toText reads; German makes the localised 'oder'
        // stand apart from toString's fixed 'or'.
        Messages.setLanguage(Language.DE);
        math.expr.Expression e = new math.expr.Disjunction(new math.expr.Expression[] {
                new ExpressionParser("dif(x,x^2)=0").parse(), new ExpressionParser("integral(x,x,1,3)=4").parse() });
        // toText writes the derivative as d/dx(...) and the definite integral as ∫ with its lower
        // and upper bounds and dx.
        assertEquals("d/dx(x^2)=0 oder \u222b_1^3 x dx=4", e.toText());
        assertEquals("DIFFERENTATION(x,x^2)=0 or INTEGRAL(x,x,1,3)=4", e.toString());
        // English is set back so that later tests see English messages.
        Messages.setLanguage(Language.EN);
    }
}
