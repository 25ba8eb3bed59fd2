/*
 * Multiplies a product by a factor and divides its last operand by the same factor, which leaves
 * its value unchanged.
 */
package app.model;

import java.util.List;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.Product;
import math.expr.Quotient;

public class MultiplyByFactor extends BaseStep {
	private Expression factor;

	public MultiplyByFactor(Product product, List factorList) {
		super(product);
		if (factorList.size() > 1) this.factor = new Product((Expression[]) factorList.toArray(new Expression[0]));
		else factor = (Expression) factorList.get(0); 
	}

	@Override
	public Expression computeResult() {
		return buildMultiplied();
	}

	@Override
	public StatementText describe() {
		StatementText st = new StatementText();
		st.appendTranslated("Multiply", false, true);
		st.appendExpression(operands[0]);
		st.appendTranslated("top and bottom by", true, true);
		st.appendExpression(factor);
		return st;
	}
	
	public Product buildMultiplied() {
		// This works on a copy with its sign cleared: for a*b and factor k, b becomes b/k, the
		// whole is wrapped as k*(a*(b/k)), and the original sign is then restored on the outer
		// product.
		Product prod = (Product) operands[0].copy();
		prod.setNegated(false);
		prod.setOperand(prod.getOperandCount() - 1, new Quotient(prod.getOperand(prod.getOperandCount() - 1), factor));
		prod = new Product(factor.copy(), prod);
		prod.setNegated(operands[0].isNegated());
		prod.setStep(this);
		return prod;
	}
}
