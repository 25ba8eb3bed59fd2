package algebra.factor;

import app.model.BaseStep;
import app.model.RootSimplifier;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Factorable;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Root;
import math.expr.Sum;

/**
 * Factor sum or difference of two fourth powers
 */
public class QuarticFactorization extends BaseStep implements Factorable, StepFactory {

	private Expression firstBase, secondBase;

	public QuarticFactorization() {
	}

	private QuarticFactorization(Expression expr, Expression firstbase, Expression secondbase) {
		super(expr);
		this.firstBase = firstbase;
		this.secondBase = secondbase;
	}

	/**
	 * Factor sum and difference of two fourth powers
	 */
	public static QuarticFactorization parse(Sum sumexpr) {
		// Only two-term sums whose terms share a sign can match; a mixed-sign pair is rejected
		// here.
		if (sumexpr.size() == 2 && sumexpr.get(0).isNegative() == sumexpr.get(1).isNegative()) {
			// skip if both terms are constants
			if (sumexpr.get(0) instanceof Constant && sumexpr.get(1) instanceof Constant)
				return null;
			Expression firstbase = null;
			Expression secondbase = null;
			// loop over the two operands to check whether they are fourth powers;
			// the first positive term gives the first base, the other term the second base
			for (int i = 0; i < 2; i++) {
				Expression o = sumexpr.get(i);
				// The fourth root is taken of a copy with the sign cleared; a null result means
				// the term is no fourth power and ends the match.
				Expression fourth = RootSimplifier.simplifyNthRoot(o.copy().setNegative(false), 4, QuarticFactorization.class.toString());
				if (fourth == null)
					return null;
				// A negative term, or the second positive one, becomes the second base and keeps
				// its sign.
				if (o.isNegative() || firstbase != null) {
					secondbase = fourth.setNegative(o.isNegative());
				} else {
					firstbase = fourth;
				}
			}
			// if both are negative, there is no first base
			if (firstbase == null || secondbase == null)
				return null;
			return new QuarticFactorization(sumexpr, firstbase, secondbase);
		}
		return null;
	}

	/**
	 * Factor sum/difference of two fourth powers
	 */
	@Override
	public Expression computeResult() {
		// The second base's sign is cleared before squaring, so the last square stays positive
		// even for a negative second base.
		Expression[] operands = new Expression[] { new Power(firstBase.copy(), new IntegerConstant(2)),
				new Product(new Root(new IntegerConstant(2)), firstBase.copy(), secondBase.copy()).setNegative(true),

				new Power(secondBase.copy().setNegative(false), new IntegerConstant(2)) };
		// The second factor repeats the first with the middle term made positive, so the product
		// is (a² + b²)² − 2a²b² = a⁴ + b⁴; with a = b = 1 that gives (2 − √2)(2 + √2) = 2.
		return new Product(new Sum(operands), new Sum(operands[0].copy(), operands[1].copy().setNegative(false), operands[2].copy()));
	}

	public QuarticFactorization parseFrom(StepContext s) {
		final Expression e = s.getExpression();
		if (e.getType() != ExpressionType.SUM)
			return null;
		return parse((Sum) e);
	}

	@Override
	public Step apply(StepContext s) {
		// Yields null when the expression is no matching sum.
		return parseFrom(s);
	}

	@Override
	public StatementText describe() {
		StatementText res = new StatementText();
		if (secondBase.isNegative())
			res.appendTranslated("Factor difference of two quartics", false, true);
		else
			res.appendTranslated("Factor sum of two quartics", false, true);
		res.appendExpression(operands[0]);
		return res;
	}

}
