/*
 * Rewrites a quotient whose numerator or denominator is itself a quotient as a product: the
 * numerator times the inverted denominator. tryCreate accepts only such nested quotients.
 * computeResult calls buildProduct, which builds the product from copies of the parts.
 */
package algebra.fractions;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Product;
import math.expr.Quotient;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

public class MultiplyByInverse extends BaseStep implements StepFactory {
	public MultiplyByInverse() {
	}

	private MultiplyByInverse(Quotient base) {
		super(base);
	}

	public static MultiplyByInverse tryCreate(Quotient q) {
		// Returns null unless at least one child is a quotient.
		return q.getChild(0).getType() != ExpressionType.QUOTIENT
		&& q.getChild(1).getType() != ExpressionType.QUOTIENT ? null : new MultiplyByInverse(q);
	}

	@Override
	public Expression computeResult() {
		return this.buildProduct();
	}

	public MultiplyByInverse fromAction(StepContext ctx) {
        Expression expr = ctx.getExpression();
        MultiplyByInverse solver = null;
		if (expr.getType() == ExpressionType.QUOTIENT) {
			solver = MultiplyByInverse.tryCreate((Quotient)expr);
		}

        return solver;
	}

	@Override
	public Step apply(StepContext ctx) {
		return this.fromAction(ctx);
	}

    @Override
    public StatementText describe() {
        StatementText msg = new StatementText();
        msg.appendTranslated("Multiply numerator by inverse of the denominator", false, false);

        return msg;
    }

	public Product buildProduct() {
		Quotient q = (Quotient)this.operands[0];
		Expression numerator = q.getNumerator().copy();
		Expression denominator;
		if (q.getDenominator().getType() == ExpressionType.QUOTIENT) {
			Quotient q2 = (Quotient)q.getDenominator();
			// A quotient denominator is inverted by swapping its parts and keeping its sign. For
			// example a/(b/c) becomes a*(c/b).
			denominator = new Quotient(q2.getDenominator().copy(), q2.getNumerator().copy());
			denominator.setNegative(q2.isNegative());
		} else {
			// If only the numerator is a quotient, the denominator d becomes 1/d. For example
			// (a/b)/d gives (a/b)*(1/d).
			denominator = new Quotient(new IntegerConstant(1), q.getDenominator().copy());
		}

		Product product = new Product(numerator, denominator);
		// The outer quotient's sign is XOR-ed with the sign the new product reports.
		product.setNegative(q.isNegative() ^ product.isNegative());
		return product;
	}
}
