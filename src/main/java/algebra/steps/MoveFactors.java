/*
 * Builds a two-part solving step that divides away left-side factors and then simplifies the
 * result. create runs DivideBothSides and passes its result to SimplifyStep. It returns a step
 * only when both parts succeed and null otherwise. createFrom and apply let a stateless instance
 * serve as a factory for a StepContext.
 */
package algebra.steps;

import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Variable;

public class MoveFactors extends CompositeStep2 implements StepFactory {

	/**
	 * The unknown, kept only for the wording in describe.
	 */
	private Variable variable;

	public MoveFactors() {
		super();
	}

	private MoveFactors(Equation input, EquationStepBase divide,
			Step simplify, Variable variable) {
		super(input, new Step[2]);
		subSteps[0] = divide;
		subSteps[1] = simplify;
		this.variable = variable;
	}

	public static MoveFactors create(Equation equation,
			Variable unknown, Evaluator evaluator) {

		// Only when the right hand side doesn't match and no infinity appears
		if (!EquationStepBase.isInsideAbsOrRoot(equation.getRight(), unknown)
				&& !equation.contains(ExpressionType.INFINITY)) {
			// A StepException from either part falls through to the final null, like any case
			// where no step applies.
			try {
				EquationStepBase divide = DivideBothSides.create(
						equation, unknown);
				if (divide != null) {
					SimplifyStep simplify = SimplifyStep.create(
							divide.getResult(), evaluator);
					if (simplify != null)
						return new MoveFactors(equation, divide,
								simplify, unknown);
				}
			} catch (StepException e) {
			}
		}
		return null;
	}

	public MoveFactors createFrom(StepContext context)
			throws InvalidInputException {
		Expression equation = context.getExpression();
		// Expressions that are not equations give null.
		if (equation.getType() == ExpressionType.EQUATION) {
			return create((Equation) equation, context.getVariable(),
					context.getEvaluator());
		} else {
			return null;
		}
	}

	@Override
	public Step apply(StepContext context) throws InvalidInputException {
		return createFrom(context);
	}

	@Override
	public StatementText describe() {
		StatementText explanation = new StatementText();
		explanation.appendTranslated("Move factors not having", false, true);
		explanation.appendExpression(variable);
		explanation.appendTranslated("from the left side of equation", true,
				true);
		explanation.appendExpression(super.firstInput);
		return explanation;
	}
}
