package app.solve;

import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;

import com.e.a.node.ActionTreeNode;
import com.e.a.node.ViewTreeNode;
import com.e.a.tree.TreeAdapter;
import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import algebra.steps.ClearDenominator;
import algebra.steps.FlipSignStep;
import algebra.steps.Substitute;
import math.base.ExpressionParser;
import math.base.VariableSolver;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.NumberFilter;
import math.expr.SolutionSet;
import math.expr.Variable;
import mm.ui.ExpressionScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** SOLVE of an equation, inequality or range, and the rules the solver rests on. */
@RunWith(RobolectricTestRunner.class)
public class SolveEquationTest {

    static Expression parse(String s) throws Exception {
        return new ExpressionParser(s).parse();
    }

    /**
     * What SOLVE computes (KeyboardFragment.applyVariableChoice, SolveTask): the chosen variable
     * (or the first one) stays a variable, the others become symbols, and the variable is passed
     * on only for an equation or a range. Returns the result the chooser shows, or null.
     */
    static Expression solve(String input, String variable) throws Exception {
        Expression e = parse(input);
        Variable v = variable != null ? new Variable(variable) : (Variable) e.findFirst(ExpressionType.VARIABLE);
        e = VariableSolver.replaceNonMatchingVariable(e, v == null ? "nan" : v.getName());
        boolean solve = e.getType() == ExpressionType.EQUATION || e.getType() == ExpressionType.RANGE;
        List<?> found = StepSequence.findSteps(e, solve ? v : null, null);
        return found.isEmpty() ? null : ((StepSequence) found.get(0)).advance();
    }

    @Test
    public void solvesEquationsInequalitiesAndRanges() throws Exception {
        assertEquals("x=2", solve("2x+3=7", null).toString());
        assertEquals("x=3 or x=2", solve("x^2-5x+6=0", null).toString());
        assertEquals("x<1", solve("3x-1<2", null).toString());
        assertEquals("0<x<2", solve("1<2x+1<5", null).toString());
        assertEquals("x=3-y", solve("x+y=3", "x").toString());
        // A decimal below a thousandth is written without an exponent before it becomes a fraction.
        assertEquals("x=4000", solve("0.00025x=1", null).toString());
        // Any |u| is above a negative number.
        assertEquals("x>-3 or x<3", solve("|x|>-3", null).toString());
        // arcsin(1) is worked out to its exact angle.
        assertEquals("x=π/2", solve("1-sin(x)=0", null).toString());
        assertEquals(NumberFilter.ALLNUMBERS, ((SolutionSet) solve("x+1=x+1", null)).getFilter());
        assertEquals(NumberFilter.NONUMBERS, ((SolutionSet) solve("x=x+1", null)).getFilter());
    }

    /**
     * The job as a user runs it: the chooser shows the result, and "Show steps" lists the steps,
     * then the check of each solution, then the feedback card.
     */
    @Test
    public void solveOnTheKeyboardThenShowSteps() {
        MainActivity a = StartApp.launch();
        // The editor's layout is static, so an earlier test's input is cleared first.
        StartApp.focusPane(a, (android.view.ViewGroup) a.findViewById(R.id.editor));
        a.findViewById(R.id.inputeditor_clear).performClick();
        StartApp.type(a, "x^2-5x+6=0");
        a.findViewById(R.id.button_solve).performClick();
        StartApp.settle();
        assertTrue(StartApp.screenText(a).toString(), StartApp.screenText(a).contains("x = 3 or x = 2"));
        a.findViewById(R.id.oc_button_accept_radio).performClick();
        StartApp.settle();
        List<RecyclerView> lists = new ArrayList<>();
        StartApp.collect(a.findViewById(R.id.container), RecyclerView.class, lists);
        TreeAdapter rows = (TreeAdapter) lists.get(0).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (rows.getNode(i) instanceof ViewTreeNode && ((ViewTreeNode) rows.getNode(i)).text.length() > 0) {
                texts.add(((ViewTreeNode) rows.getNode(i)).text);
            }
        }
        assertTrue(texts.toString(), texts.get(0).startsWith("Use the quadratic formula"));
        assertTrue(texts.toString(), texts.get(texts.size() - 3).startsWith("Solve each part of x=(5+1)/2 or x=(5-1)/2"));
        assertEquals("The solution satisfies the original equation", texts.get(texts.size() - 1));
        assertEquals("The solution satisfies the original equation", texts.get(texts.size() - 2));
        assertTrue(rows.getNode(rows.getItemCount() - 1) instanceof ActionTreeNode);
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(a);
        host.callActivityOnStop(a);
        host.callActivityOnDestroy(a);
    }

    /** Dividing by a negative flips an inequality; -x = c is turned round by FlipSignStep only. */
    @Test
    public void signsWhenDividingOrFlipping() throws Exception {
        assertEquals("x>-2", solve("-2x<4", null).toString());
        assertEquals("x<-2", solve("-2x+1>5", null).toString());
        assertEquals("x=-2", solve("-3x=6", null).toString());
        assertEquals("x=-4", solve("-x=4", null).toString());
        // Cross multiplying: only the left quotient's minus and the denominators' turn the relation.
        assertEquals("x<-2/3", solve("(x)/(2)<-(1)/(3)", null).toString());
        assertEquals("x>2", solve("-(x)/(2)<-(x+1)/(3)", null).toString());
        assertEquals("x=-2/5", solve("(x)/(-2)=(x+1)/(3)", null).toString());
        ExpressionScreen.deadline = Long.MAX_VALUE;
        assertNull(FlipSignStep.tryCreate((Equation) parse("x=4"), new Variable("x"), new Evaluator()));
        assertEquals("x=-4", FlipSignStep.tryCreate((Equation) parse("-x=4"), new Variable("x"), new Evaluator()).advance().toString());
    }

    /** Brackets, fractions and a constant factor are cleared without going round in circles. */
    @Test
    public void bracketsAndFractions() throws Exception {
        assertEquals("x=7", solve("3(x-1)=2x+4", null).toString());
        assertEquals("x=6", solve("x/2+x/3=5", null).toString());
        assertEquals("x=3", solve("(x+1)/(x-1)=2", null).toString());
        assertEquals("x=-2", solve("2/x+1=0", null).toString());
        assertEquals("x=1", solve("x/(x+1)=1/2", null).toString());
        assertEquals("x=6", solve("x/2-x/3=1", null).toString());
        assertEquals("x=-3", solve("(x)=-(3)", null).toString());
        // Cut short by the deadline, nothing is simplified after multiplying, so no step is made.
        ExpressionScreen.deadline = 0;
        Evaluator.timedOut = true;
        assertNull(ClearDenominator.create((Equation) parse("x/(x+1)=2"), new Variable("x"), new Evaluator()));
        assertEquals("x=1 or x=-2", solve("2(x-1)(x+2)=0", null).toString());
    }

    /** Roots are taken off both sides; the root of a power keeps its radicand as the base. */
    @Test
    public void rootAndPowerEquations() throws Exception {
        assertEquals("x=9", solve("sqrt(x)=3", null).toString());
        assertEquals("x=2 or x=-2", solve("x^2=4", null).toString());
        assertEquals("x=3", solve("2^x=8", null).toString());
        assertEquals("x=100", solve("log(10,x)=2", null).toString());
        // The argument of log(2, ...) runs to its closing bracket; a root is the power 1/n.
        assertEquals("x=7", solve("log(2,x+1)=3", null).toString());
        assertEquals("x=1/4", solve("4^x=sqrt(2)", null).toString());
        // Exponents that differ by a number have no common substitution (it recursed for ever).
        assertTrue(solve("2^x=2^(x+1)", null).toString().contains("∅"));
        // An even power of x is the square of its half: x^4 = (x^2)^2.
        assertEquals("x=3 or x=2 or x=-3 or x=-2", solve("x^4-13x^2+36=0", null).toString());
    }

    /**
     * x &lt; h +- k reads |x - h| &lt; k: an inequality of degree two holds between or outside its roots,
     * and without two real roots the solver says it cannot solve it.
     */
    @Test
    public void inequalitiesOfDegreeTwo() throws Exception {
        assertEquals("x>2 or x<-2", solve("x^2>4", null).toString());
        assertEquals("-2<x<2", solve("4-x^2>0", null).toString());
        assertEquals("2<x<3", solve("x^2-5x+6<0", null).toString());
        assertEquals("2<x<3", solve("-x^2+5x-6>0", null).toString());
        for (String input : new String[] {"x^2+x+1>0", "x^2>-1"}) {
            try {
                solve(input, null);
                fail(input);
            } catch (app.model.StepException e) {
                assertEquals("Math cannot solve this type of inequality (yet)", e.getMessage());
            }
        }
    }

    /**
     * tan x + 1 = 0 is squared into sin²x = cos²x; the square identity and its reverse no longer
     * undo each other, and the check keeps -π/4 only.
     */
    @Test
    public void squaredTrigEquationEnds() throws Exception {
        assertEquals("x=π/4 or x=-π/4", solve("tan(x)+1=0", null).toString());
        ExpressionScreen.deadline = Long.MAX_VALUE;
        assertFalse(EquationCheck.create(parse("tan(x)+1=0"), parse("x=π/4"), null).isValid());
        assertTrue(EquationCheck.create(parse("tan(x)+1=0"), parse("x=-π/4"), null).isValid());
    }

    /** The check substitutes the solution into the input, a minus in front of x included. */
    @Test
    public void checkSubstitutesTheSolution() throws Exception {
        assertEquals(3f, new Substitute(parse("2-x"), new Variable("x"), parse("-1")).advance().floatValue(), 0f);
        assertEquals(2f, new Substitute(parse("x^2+x"), new Variable("x"), parse("-2")).advance().floatValue(), 0f);
        ExpressionScreen.deadline = Long.MAX_VALUE;
        Expression input = parse("x+(x+1)=5");
        assertTrue(EquationCheck.create(input, parse("x=2"), null).isValid());
        assertFalse(EquationCheck.create(input, parse("x=3"), null).isValid());
        assertNull(EquationCheck.create(input, parse("2x=4"), null));
    }

    /** Another variable is a constant: solving x+y=3 for y; with no variable nothing is solved. */
    @Test
    public void chosenVariableAndTimeout() throws Exception {
        assertEquals("y=3-x", solve("x+y=3", "y").toString());
        // The other variable keeps its sign as a constant.
        assertEquals("x=3+y", solve("x-y=3", "x").toString());
        Expression e = VariableSolver.replaceNonMatchingVariable(parse("x+y=3"), "x");
        assertEquals(ExpressionType.CONSTANT, e.getChild(0).getChild(1).getType());
        // The timeout is logged through the app, so it runs in a started app (closed after).
        org.robolectric.android.controller.ActivityController<com.nortario.apps.mm.MainActivity> app =
                org.robolectric.Robolectric.buildActivity(com.nortario.apps.mm.MainActivity.class).setup();
        ExpressionScreen.deadline = 0;
        assertEquals("CarryDownStep", new Evaluator().evaluate(parse("x+3x")).getClass().getSimpleName());
        assertTrue(Evaluator.timedOut);
        app.pause().stop().destroy();
        // A new solve starts a new time budget and clears the timeout.
        assertEquals("4⋅x", solve("x+3x", null).toString());
        assertFalse(Evaluator.timedOut);
    }
}
