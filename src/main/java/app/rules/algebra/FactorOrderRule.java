/*
 * Builds a step that reorders the factors of a product and moves all factor signs onto the
 * product. create works on the copy returned by factor.copy(): it clears each factor's sign while
 * flipping a running parity, sorts the unsigned factors with ExpressionComparator, and sets the
 * parity as the copy's sign. apply and matchProduct pass only PRODUCT expressions to create, and
 * computeResult returns the prepared copy.
 */
package app.rules.algebra;

import algebra.solver.ExpressionComparator;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sorts the factors of a product; the signs of the factors are
 * moved to the product itself.
 */
public class FactorOrderRule extends BaseStep implements StepFactory {

	private Product sorted;

	public FactorOrderRule(){}

	private FactorOrderRule(Product f, Product sorted){
		super(new Expression[1]);
		operands[0] = f;
		this.sorted = sorted;
	}

	public static FactorOrderRule create(Product factor){
		Product product = (Product) factor.copy();
        List<Expression> ordList = new ArrayList<>();
		// Parity starts as the product's own sign and flips once per negative factor, e.g.
		// -((-a)*b*(-c)) starts true, flips twice and stays negative.
		boolean parity = product.isNegative();
        for (Expression expr : product.getFactors()) {
			ordList.add(expr);
			if (expr.isNegative())
				parity = !parity;
			expr.setNegative(false);
		}
		Expression[] expArr = ordList.toArray(new Expression[ordList.size()]);
        Arrays.sort(expArr, new ExpressionComparator());
		product.setFactors(expArr);
		product.setNegative(parity);
		// No step is offered when sorting and sign moving leave the text and sign unchanged, which
		// stops the rule from matching the same product forever.
		if (factor.toString().equals(product.toString()) && (factor.isNegative() == product.isNegative()))
				return null;
		return new FactorOrderRule(factor, product);
	}

	@Override
	public Expression computeResult() {
		return this.sorted;
	}

	public FactorOrderRule matchProduct(StepContext context) {
		Expression exp = context.getExpression();
		if (exp.getType() != ExpressionType.PRODUCT)
			return null;
		Product p = (Product)exp;
		return create(p);
	}

	@Override
	public Step apply(StepContext c) {
		return matchProduct(c);
	}

	@Override
	public StatementText describe(){
		StatementText text = new StatementText();
		text.appendTranslated("Order factors for", false, true);
		text.appendExpression(operands[0]);
		return text;
	}
}
