/*
 * Builds a two-part step that subtracts one term from both sides of an equation and simplifies the
 * result. create first picks the term with findTerm. It then simplifies the subtraction's result
 * while the static SinCosProductRule.disabled flag is set. A step is returned only when both parts
 * succeed. createFrom and apply let a stateless instance serve as a factory for a StepContext.
 */
package algebra.steps;

import algebra.factor.SinCosProductRule;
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
import math.expr.Sum;
import math.expr.Variable;

public class MoveTerm extends CompositeStep2 implements StepFactory {

	private Expression term;

	public MoveTerm() {
		super();
	}

	public MoveTerm(Equation equation, EquationStepBase subtract,
			Step simplify) {
		super(equation, new Step[2]);
		subSteps[0] = subtract;
		subSteps[1] = simplify;
		term = subtract.getTerm();
	}

	/**
	 * Picks the first candidate in this order: on a left sum, the first term that fails
	 * isInsideAbsOrRoot (subtracted from side 0). Otherwise, on a right sum, the first term that
	 * passes it, or a whole non-sum right side that passes (both from side 1). Returns null if
	 * there is none.
	 */
	private static SubtractFromBothSides findTerm(Equation equation,
			Variable unkown) {
		Expression left = equation.getOperand(0);
		Expression right = equation.getOperand(1);
		if (left.getType() == ExpressionType.SUM) {
			for (Expression factor : ((Sum) left).getTerms()) {
				if (!EquationStepBase.isInsideAbsOrRoot(factor, unkown)) {
					return new SubtractFromBothSides(equation, factor, 0);
				}
			}
		}
		if (right.getType() == ExpressionType.SUM) {
			for (Expression factor : ((Sum) right).getTerms()) {
				if (EquationStepBase.isInsideAbsOrRoot(factor, unkown)) {
					return new SubtractFromBothSides(equation, factor, 1);
				}
			}
		} else if (right.getType() != ExpressionType.SUM) {
			if (EquationStepBase.isInsideAbsOrRoot(right, unkown))
				return new SubtractFromBothSides(equation, right, 1);
		}

		return null;
	}

	public static MoveTerm create(Equation equation, Variable unkown,
			Evaluator evaluator) {
		if (evaluator.isUnsolved(equation)) {
			SubtractFromBothSides subtract = findTerm(equation, unkown);
			// Because && binds tighter than ||, a logarithm term is moved only when the evaluator
			// reports neither side as unsolved; any other term needs just the non-null check.
			if ((subtract != null)
					&& (subtract.term.getType() != ExpressionType.LOGARITHM
					|| !evaluator.isUnsolved(equation.getLeft())
					&& !evaluator.isUnsolved(equation.getRight())))
				try {
					Expression result = subtract.getResult();
					// The flag is static and shared, so it is reset in finally even when
					// SimplifyStep.create throws; otherwise the rule would stay off for every
					// later simplification.
					SinCosProductRule.disabled = true;
					SimplifyStep simplify;
					try {
						simplify = SimplifyStep.create(result, evaluator);
					} finally {
						SinCosProductRule.disabled = false;
					}
					if (simplify != null)
						return new MoveTerm(equation, subtract, simplify);
				} catch (StepException e) {
				}
		}
		return null;
	}

	public MoveTerm createFrom(StepContext context)
			throws InvalidInputException {
		Expression equation = context.getExpression();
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
		explanation.appendTranslated("MoveTerm1", false, true);
		explanation.appendTranslated("Therefore", false, true);
		explanation.appendTranslated("move the term", false, true);
		explanation.appendExpression(term);
		explanation.appendTranslated("to the other side of equation", true,
				true);
		explanation.appendExpression(super.firstInput);
		return explanation;
	}
}
