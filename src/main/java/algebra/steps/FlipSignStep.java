/*
 * Turns a negative left side that contains the variable into its positive form.
 * MultiplyByNegOneStep multiplies both sides by −1. A SimplifyStep then resolves the left side
 * with ResolveSignStep and evaluates the right side. A third, forced simplification is added when
 * the right side comes out as a negative parenthesised expression. The original left side is kept
 * for the description, and a StepException makes the result null.
 */
package algebra.steps;

import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Variable;
import app.solve.Evaluator;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

public class FlipSignStep extends CompositeStep2 implements StepFactory {
    /**
     * The original left side, taken from the multiply step and shown by describe.
     */
    private Expression negatedTerm;

    public FlipSignStep() {
    }

    /**
     * subSteps is filled in the order the steps run: the multiplication first, then the
     * simplification.
     */
    private FlipSignStep(Equation e, MultiplyByNegOneStep multiply,
	    Step simplify) {
	super(e, new Step[2]);
	subSteps[0] = multiply;
	subSteps[1] = simplify;
	negatedTerm = multiply.getTerm();
    }

    private FlipSignStep(Equation e, MultiplyByNegOneStep multiply,
	    Step simplify, Step signs) {
	super(e, new Step[3]);
	subSteps[0] = multiply;
	subSteps[1] = simplify;
	subSteps[2] = signs;
	negatedTerm = multiply.getTerm();
    }

    public static FlipSignStep tryCreate(Equation equation, Variable variable,
	    Evaluator evaluator) {
	// only a negative left side that contains the variable is flipped
	if (!equation.getChild(0).contains(ExpressionType.VARIABLE)
		|| !equation.getChild(0).isNegative()) {
	    return null;
	}

	try {
	    final MultiplyByNegOneStep st = MultiplyByNegOneStep
		    .create(equation);
	    if (st == null) {
		return null;
	    }
	    // n1 has each side multiplied by −1, with the relation flipped.
	    final Equation n1 = (Equation) st.advance();
	    // The left side's result is the negation of the original left side, built by
	    // ResolveSignStep, while the right side goes through the evaluator.
	    final Step[] sub = new Step[] {
		    ResolveSignStep.create(n1.getChild(0), equation.getChild(0)),
		    evaluator.evaluate(n1.getChild(1)) };
	    final SimplifyStep simplifyStep = new SimplifyStep(n1, sub);
	    final Equation n2 = (Equation) simplifyStep.advance();
	    // A negated parenthesised right side gets a third, forced simplification step.
	    if (n2.getChild(1).type() == ExpressionType.PARENTHESES
		    && n2.getChild(1).isNegative()) {
		final SimplifyStep s1 = SimplifyStep.create(n2, evaluator, true);
		return new FlipSignStep(equation, st, simplifyStep, s1);
	    } else {
		return new FlipSignStep(equation, st, simplifyStep);
	    }
	} catch (final StepException e) {
	    return null;
	}

    }

    public FlipSignStep tryApply(StepContext c) throws InvalidInputException {
	final Expression exp = c.getExpression();
	if (exp.type() != ExpressionType.EQUATION) {
	    return null;
	}

	return tryCreate((Equation) exp, c.getVariable(), c.getEvaluator());
    }

    @Override
    public Step apply(StepContext c) throws InvalidInputException {
	return tryApply(c);
    }

    @Override
    public StatementText describe() {
	final StatementText s = new StatementText();
	s.appendTranslated("Flip the sign of", false, true);
	s.appendExpression(negatedTerm);
	return s;
    }

}
