/*
 * Multiplies the numerator and denominator of a quotient by the same factor, building a new
 * quotient of two products. The constructor used decides the order: the list-first form places the
 * factor in front, giving (k*a)/(k*b), and the other two place it behind, giving (a*k)/(b*k).
 */
package app.model;

import java.util.List;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.Product;
import math.expr.Quotient;

public class DistributeFactor extends BaseStep {	
	private Expression factor;
	
	private boolean distribute = false;
	
	public DistributeFactor(List factorList, Quotient quotient) {
		super(quotient);
		// Several factors are wrapped into one product and a single factor is used as is; an empty
		// list makes get(0) throw.
		if (factorList.size() > 1) this.factor = new Product((Expression[]) factorList.toArray(new Expression[0]));
		else factor = (Expression) factorList.get(0); 
		distribute = true;
	}
	
	public DistributeFactor(Quotient quotient, List factorList) {
		super(quotient);
		if (factorList.size() > 1) this.factor = new Product((Expression[]) factorList.toArray(new Expression[0]));
		else factor = (Expression) factorList.get(0); 
	}

	public DistributeFactor(Quotient quotient, Expression factor) {
		super(quotient);
		this.factor = factor;
	}

	@Override
	public Expression computeResult() {
		return buildDistributed();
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
	
	public Quotient buildDistributed() {
		Quotient quot = (Quotient) operands[0];
		Product n;
		Product d;
		if (distribute) {
			n = new Product(factor.copy(), quot.getOperand(0).copy());
			d = new Product(factor.copy(), quot.getOperand(1).copy());
		}
		else {
			n = new Product(quot.getOperand(0).copy(), factor.copy());
			d = new Product(quot.getOperand(1).copy(), factor.copy());			
		}
		// The original quotient's sign is kept on the new quotient.
		quot = (Quotient) new Quotient(n, d).setNegated(operands[0].isNegated());
		quot.setStep(this);
		return quot;
	}
}
