/*
 * Builds a quotient from copies of a numerator and a denominator, with the result's sign taken
 * from the exact flag.
 */
package app.calc.limit;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import app.model.BaseStep;

public class ReturnQuotient extends BaseStep
{
	private final boolean exact;

	public ReturnQuotient(Expression num, Expression denom, boolean exact)
	{
		super(new Expression[2]);
		operands[0] = num;
		operands[1] = denom;
		this.exact = exact;
	}

	@Override
	protected Expression computeResult()
	{
		Expression num = operands[0].copy();
		Expression denom = operands[1].copy();
		Expression ret = new Quotient(num, denom);
		return ret.setNegative(exact);
	}

	@Override
	public StatementText describe()
	{
		StatementText text = new StatementText();
		// A denominator of integer 1 means an expression was wrapped as expr/1, as SimplifyLimit
		// does for sums and products, so the text says it can be written as a quotient.
		if( operands[1].getType() == ExpressionType.INTEGER
				&& operands[1].intValue() == 1 )
		{
			text.appendExpression(operands[0]);
			text.appendTranslated("can_be_written_as_a_quotient", true, false);
		} else
		{
			text.appendTranslated("ReturnQuotient", false, true);
			text.appendExpression(operands[0]);
			text.appendTranslated("and", true, true);
			text.appendExpression(operands[1]);
		}
		return text;
	}

}
