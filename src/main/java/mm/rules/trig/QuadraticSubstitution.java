/*
 * Solves an equation by replacing a recurring term with a fresh variable, solving the result with
 * the quadratic formula and substituting the term back. apply passes an equation from the step
 * context to trySubstitute. trySubstitute chains a substitute step, an optional formatting step, a
 * quadratic formula step and a back-substitution, then wraps them in one composite step. A failed
 * precondition or a StepException yields null instead of a step.
 */
package mm.rules.trig;

import java.util.ArrayList;
import java.util.List;

import app.schedule.Chained;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Relation;
import math.expr.Variable;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import algebra.steps.QuadraticFormatStep;
import algebra.steps.QuadraticFormula;
import algebra.steps.Substitute;

public class QuadraticSubstitution extends CompositeStep2 implements Chained, StepFactory
{
    public static boolean quadraticEnabled = false;

    public QuadraticSubstitution()
    {
        super();
    }


    public QuadraticSubstitution(final Equation equation, final Step[] steps)
    {
        super(equation, steps);
    }

    public static Step trySubstitute(final Equation equation, final Evaluator ctx)
    {
        // Only equalities are handled; any other relation gives no step.
        if (equation.getRelation() != Relation.EQ)
        {
            return null;
        }

        final Expression rightHandSide = equation.findSubstitutionTerm();
        // Gives up when no substitution term is found, or when matchesType accepts the type of the
        // term that was found.
        if (rightHandSide == null || equation.matchesType(rightHandSide.getType()))
        {
            return null;
        }
        // The fresh variable is u, or z when the first variable found in the equation is itself
        // named u, so the two do not share a name.
        Variable newVar = new Variable("u");
        final Variable trigVariable = (Variable) equation.findFirst(ExpressionType.VARIABLE);
        if (trigVariable == null)
        {
            return null;
        } else if (trigVariable.getName().equals("u"))
        {
            newVar = new Variable("z");
        }

        try
        {
            final List<Step> elemSteps = new ArrayList<>();
            // The substitute gets the equation's domain before any step is built with it.
            newVar.setDomain(equation.getDomain());
            // newVal = trigFun
            final Substitute basicSubstitute = new Substitute(equation, rightHandSide , newVar);
            elemSteps.add(basicSubstitute);
            final Step formatted = QuadraticFormatStep.create((Equation) basicSubstitute.getResult(),newVar, ctx);
            if(formatted != null) elemSteps.add(formatted);

            // Reading the result of the last step added works whether or not the formatting step
            // was appended.
            final Step quadForm = QuadraticFormula.create((Equation) elemSteps.get(elemSteps.size()-1).getResult(),newVar,ctx);
            // Without a quadratic formula step the whole chain is dropped, so a bare substitution
            // is never returned from here.
            if(quadForm == null) return null;
            elemSteps.add(quadForm);
            // Back-substitution replaces the fresh variable in the quadratic formula's result with
            // the original term.
            elemSteps.add(new Substitute(elemSteps.get(elemSteps.size()-1).getResult(),newVar,rightHandSide));
            return new QuadraticSubstitution(equation,elemSteps.toArray(new Step[0]));
        } catch (final StepException e)
        {
            return null;
        }
    }


    @Override
    public Step apply(final StepContext ctx)
    {
        final Expression exp = ctx.getExpression();
        return exp.getType() != ExpressionType.EQUATION ? null : QuadraticSubstitution.trySubstitute((Equation) exp, ctx.getEvaluator());
    }

    @Override
    public StatementText describe()
    {
        final StatementText text = new StatementText();
        text.appendTranslated("Substitute trig function to solve using quadratic formula", false, false);
        return text;
    }
}
