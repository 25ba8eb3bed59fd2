/*
 * Builds a two-part solving step that multiplies an equation by a denominator and then simplifies
 * the product. create asks MultiplyByDenominator for the multiplication and passes its result to
 * SimplifyStep. A step is built only when both parts succeed; otherwise create returns null.
 * createFrom and apply let a stateless instance serve as a factory for a StepContext.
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

public class ClearDenominator extends CompositeStep2 implements StepFactory {

	private Expression denominator;

	public ClearDenominator() {
		super();
	}

	private ClearDenominator(Expression input, EquationStepBase multiply,
			Step simplify) {
		super(input, new Step[2]);
		subSteps[0] = multiply;
		subSteps[1] = simplify;
		// The multiplied term is kept only so that describe can name the denominator being
		// removed.
		denominator = multiply.getTerm();
	}

	public static ClearDenominator create(Equation equation,
			Variable unknown, Evaluator evaluator) {
		try {
			ClearDenominator result = null;

			MultiplyByDenominator multiply = MultiplyByDenominator.create(
					equation, unknown);
			// A null multiply step means no side qualified, and a null simplify step means nothing
			// could be simplified after multiplying (e.g. on a timeout): either way create returns
			// null.
			if (multiply != null) {
				SimplifyStep simplify = SimplifyStep.create(
						multiply.getResult(), evaluator);

				if (simplify != null) {
					result = new ClearDenominator(equation, multiply, simplify);
				}
			}
			return result;
		} catch (StepException e) {
			return null;
		}
	}

	public ClearDenominator createFrom(StepContext context)
			throws InvalidInputException {
		Expression equation = context.getExpression();
		// Only equations qualify; any other expression gives null rather than an exception.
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
		explanation.appendTranslated("Get rid of the denominator", false, true);
		explanation.appendExpression(denominator);
		explanation.appendTranslated("in the equation", true, true);
		explanation.appendExpression(super.firstInput);
		return explanation;
	}
}
