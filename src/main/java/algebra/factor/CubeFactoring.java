/*
 * Recognizes a two-term sum of cubes and rewrites it with a³ ± b³ = (a ± b)(a² ∓ ab + b²).
 * tryCreate takes the cube root of each term's magnitude, storing a positive one as firstCube and
 * the signed other as secondCube. It builds the step only when both roots exist and the evaluator
 * still reports them unsolved. computeResult then reads those two fields.
 */
package algebra.factor;

import app.model.BaseStep;
import app.model.RootSimplifier;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.Factorable;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Constant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Sum;

public class CubeFactoring extends BaseStep implements Factorable, StepFactory {

	private Expression firstCube;
	private Expression secondCube;

	public CubeFactoring() {
	}

	private CubeFactoring(Expression input, Expression firstCube, Expression secondCube) {
		super(input);
		this.firstCube = firstCube;
		this.secondCube = secondCube;
	}

	public static CubeFactoring tryCreate(Sum input, Evaluator evaluator) {
		if(input.getTermCount() != 2)
			return null;
		if (input.getTerm(0) instanceof Constant && input.getTerm(1) instanceof Constant)
			return null;

		Expression firstCube = null;
		Expression secondCube = null;

		// find cubes
		for (int i = 0; i < 2; i++) {
			Expression currentTerm = input.getTerm(i);
			Expression cubedRoot = RootSimplifier.simplifyNthRoot(currentTerm.copy().markNegative(false), 3,
					CubeFactoring.class.toString());
			if (cubedRoot == null)
				return null;
			// A negative term, or whichever term comes second, becomes secondCube with its sign
			// kept. Two negative terms both land here, which leaves firstCube null so the check
			// below rejects the sum.
			if (currentTerm.isNegative() || firstCube != null) {
				secondCube = cubedRoot.markNegative(currentTerm.isNegative());
			} else
				firstCube = cubedRoot;
		}

		if (firstCube == null || secondCube == null || !evaluator.isUnsolved(firstCube) || !evaluator.isUnsolved(secondCube))
			return null;

		return new CubeFactoring(input, firstCube, secondCube);
	}

	@Override
	public Expression computeResult() {
		Expression[] cubeExpressions = new Expression[3];
		cubeExpressions[0] = new Power(firstCube.copy(), new IntegerConstant(2));
		cubeExpressions[1] = new Product(firstCube.copy(), secondCube.copy().markNegative(false));
		cubeExpressions[2] = new Power(secondCube.copy().markNegative(false), new IntegerConstant(2));
		// The middle term's sign is the opposite of secondCube's. For x³ - 8 with roots x and -2
		// it stays positive, giving (x + -2)(x² + x·2 + 2²).
		cubeExpressions[1].markNegative(!secondCube.isNegative());
		return new Product(new Sum(firstCube, secondCube), new Sum(cubeExpressions));
	}

	public CubeFactoring applyTo(StepContext context) {
		Expression e = context.getExpression();
		if (e.getType() != ExpressionType.SUM)
			return null;
		return tryCreate((Sum) e, context.getEvaluator());
	}

	@Override
	public Step apply(StepContext context) {
		return applyTo(context);
	}

	@Override
	public StatementText describe() {
		StatementText res = new StatementText();
		if(secondCube.isNegative())
			res.appendTranslated("Factor difference of two cubes", false, true);
		else
			res.appendTranslated("Factor sum of two cubes", false, true);
		res.appendExpression(operands[0]);
		return res;
	}

}
