/*
 * Drives the problem generator from the drawer through the GeneratedProblem screen and back.
 * generate opens the generator fragment, checks a type radio and a level radio, and presses
 * Generate. It builds the started GeneratedProblem through an ActivityController, so a test can
 * also recreate it. The expression is read from the static GeneratedProblem.problem. Solve and
 * Graph finish that screen, and comeBack replays pause and resume on MainActivity, after which the
 * requested fragment shows. The language is static too, so english resets it after every test.
 */
package com.nortario.apps.mm;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

import math.base.OperationChooserFragment;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The problem generator makes a problem of the chosen type and level; Solve and Graph open it. */
@RunWith(RobolectricTestRunner.class)
public class ProblemGeneratorTest {

    private static Fragment shown(MainActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the generator, checks two radios, presses Generate, starts the screen it asks for. */
    private static ActivityController<GeneratedProblem> generate(MainActivity a, int typeRadio, int levelRadio) {
        ((RecyclerView) a.findViewById(R.id.drawerList)).getChildAt(3).performClick();
        StartApp.settle();
        assertTrue(shown(a) instanceof ProblemGeneratorFragment);
        a.findViewById(typeRadio).performClick();
        a.findViewById(levelRadio).performClick();
        a.findViewById(R.id.button_generate).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Checks the target before building it, so a wrong screen fails here rather than inside
        // setup.
        assertEquals(GeneratedProblem.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GeneratedProblem.class, next).setup();
    }

    /** The user comes back from the finished GeneratedProblem screen: the main activity resumes. */
    private static void comeBack(MainActivity a) {
        // Pause then resume replays the return to MainActivity; the checks after each call show
        // the requested fragment is in the container only after this resume.
        ReflectionHelpers.callInstanceMethod(a, "performPause");
        ReflectionHelpers.callInstanceMethod(a, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back"));
        StartApp.settle();
    }

    /** Later tests expect English. */
    @After
    public void english() {
        // Messages keeps its language across tests, and the German test changes it.
        math.base.Messages.setLanguage(math.base.Language.EN);
    }

    @Test
    public void generateThenSolveAndGraph() {
        MainActivity a = StartApp.launch();
        GeneratedProblem p = generate(a, R.id.radio_button_algebra, R.id.radio_button_easy).get();
        assertEquals("Algebra - Easy", ((TextView) p.findViewById(R.id.problem_title)).getText().toString());
        assertEquals(ExpressionType.EQUATION, GeneratedProblem.problem.getType());
        String view = ((ViewGroup) p.findViewById(R.id.problem_container)).getChildAt(0).toString();
        // The problem view's text, parsed, must give the same expression as the stored problem.
        assertEquals(GeneratedProblem.problem.toString(), KeyboardFragment.parseExpression(view).toString());
        p.findViewById(R.id.problem_solve).performClick();
        assertTrue(p.isFinishing());
        comeBack(a);
        assertTrue(shown(a) instanceof OperationChooserFragment);
        // The assertion message prints the screen's text when "Show steps" is missing.
        assertTrue(StartApp.screenText(a).toString(), StartApp.screenText(a).contains("Show steps"));

        p = generate(a, R.id.radio_button_integral, R.id.radio_button_medium).get();
        assertEquals("Integral - Medium", ((TextView) p.findViewById(R.id.problem_title)).getText().toString());
        // Kept before Graph so the series title can be compared with it after the screen finishes.
        Expression integral = GeneratedProblem.problem;
        p.findViewById(R.id.problem_graph).performClick();
        assertTrue(p.isFinishing());
        comeBack(a);
        assertTrue(shown(a) instanceof GraphFragment);
        org.achartengine.model.XYMultipleSeriesDataset data = ReflectionHelpers.getField(shown(a), "dataset");
        // The first series is titled with the integral's display string.
        assertEquals(integral.toDisplayString(), data.getSeriesAt(0).getTitle());
    }

    /** Every type × level gives text that parses to an expression of that type (many draws each). */
    @Test
    public void eachTypeAndLevelGivesAParsedProblemOfThatType() {
        // Indexed by type * 3 + level, 5 types by 3 levels; an entry may name several accepted
        // types separated by spaces, for example entry 1 accepts EQUATION or QUOTIENT.
        String[] allowed = { "EQUATION", "EQUATION QUOTIENT", "EQUATION RANGE", "SINUS COSINUS TANGENT",
                "SINUS COSINUS TANGENT", "EQUATION", "LIMITEXPRESSION", "LIMITEXPRESSION", "LIMITEXPRESSION",
                "DIFFERENTATION", "DIFFERENTATION", "DIFFERENTATION", "INTEGRAL", "INTEGRAL", "INTEGRAL" };
        // A fixed seed makes the 40 draws per pair the same on every run.
        Random random = new Random(7);
        for (int type = 0; type < 5; type++) {
            for (int level = 0; level < 3; level++) {
                for (int draw = 0; draw < 40; draw++) {
                    String text = GeneratedProblem.generate(type, level, random);
                    Expression e = KeyboardFragment.parseExpression(text);
                    assertNotNull(text, e);
                    // Padding both sides with spaces makes this a whole-word match, so a type
                    // SINUS does not match inside " COSINUS ".
                    assertTrue(text + " is " + e.getType(), (" " + allowed[type * 3 + level] + " ").contains(" " + e.getType() + " "));
                    // For trigonometry at the advanced level the expression must also contain a
                    // sine, cosine or tangent somewhere inside.
                    if (type == GeneratedProblem.TRIGONOMETRY && level == GeneratedProblem.ADVANCED) {
                        assertTrue(text, e.contains(ExpressionType.SINUS) || e.contains(ExpressionType.COSINUS)
                                || e.contains(ExpressionType.TANGENT));
                    }
                    if (type == GeneratedProblem.INTEGRAL) {
                        // Integrals are definite only at the medium level.
                        assertEquals(text, level == GeneratedProblem.MEDIUM, ((Integral) e).isDefinite());
                    }
                    if (type == GeneratedProblem.LIMIT) {
                        // Limits tend to infinity only at the advanced level.
                        assertEquals(text, level == GeneratedProblem.ADVANCED,
                                ((LimitExpression) e).getPoint().getType() == ExpressionType.INFINITY);
                    }
                }
            }
        }
    }

    /** German labels still find the type and level; "New problem" keeps the type; rotation keeps the problem. */
    @Test
    public void translatedLabelsNewProblemAndRotation() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("settings_lang_key", "1").commit();
        ActivityController<GeneratedProblem> c = generate(StartApp.launch(), R.id.radio_button_lim, R.id.radio_button_advanced);
        assertEquals("Grenzwert - Fortgeschritten", ((TextView) c.get().findViewById(R.id.problem_title)).getText().toString());
        assertEquals(ExpressionType.LIMITEXPRESSION, GeneratedProblem.problem.getType());

        // New problem draws again with the same type and level, so the limit still tends to
        // infinity.
        c.get().findViewById(R.id.problem_new).performClick();
        String problem = GeneratedProblem.problem.toString();
        assertTrue(problem, problem.startsWith("lim(x->\u221e,"));
        // Recreating keeps the static problem and shows it in exactly one view, not a second copy
        // beside the first.
        c.recreate();
        assertEquals(problem, GeneratedProblem.problem.toString());
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.problem_container)).getChildCount());
    }
}
