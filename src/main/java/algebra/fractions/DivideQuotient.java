/*
 * Evaluates a quotient of numbers whose result follows directly from a zero on one side. tryCreate
 * builds the step in two cases: a non-zero numeric numerator over an integer constant zero, or a
 * constant zero numerator over a non-zero evaluable denominator. fromAction and apply send a
 * context expression through tryCreate, and computeResult hands off to evaluate.
 */
package algebra.fractions;

import app.solve.StepContext;
import math.base.Messages;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Constant;
import math.expr.Quotient;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

public class DivideQuotient extends BaseStep implements StepFactory {
	public DivideQuotient() {
	}

	private DivideQuotient(Expression numerator, Expression denominator) {
		super(new Expression[2]);
		operands[0] = numerator;
		operands[1] = denominator;
	}

	public static DivideQuotient tryCreate(Quotient q) {
		Expression numerator = q.getNumerator();
		Expression denominator = q.getDenominator();
		DivideQuotient s = null;
		// The first alternative has a zero denominator, so evaluate throws for it. The second, for
		// example 0/5, evaluates to 0.
		if (
			denominator.isInteger() && denominator instanceof Constant 
			&& numerator.isNumeric() && numerator.floatValue() != 0.0F && denominator.floatValue() == 0.0F

			|| (numerator instanceof Constant && denominator.isEvaluable()
			&& numerator.floatValue() == 0.0F && denominator.floatValue() != 0.0F && q.isEvaluable())
		) {
			s = new DivideQuotient(numerator, denominator);
            // The hidden flag stores the quotient's own sign; evaluate reads it to flip a non-zero
            // integer result.
            s.setHidden(q.isNegative());
		}

		return s;
	}

	@Override
	public Expression computeResult() throws StepException {
		return this.evaluate();
	}

	public DivideQuotient fromAction(StepContext ctx) {
        Expression expr = ctx.getExpression();
        DivideQuotient solver = null;
		if (expr.getType() == ExpressionType.QUOTIENT) {
			solver = DivideQuotient.tryCreate((Quotient)expr);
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
        msg.appendTranslated("Divide", false, true);
        msg.appendExpression(this.operands[0]);
        msg.appendTranslated("by", true, true);
        msg.appendExpression(this.operands[1]);

        return msg;
    }

	public IntegerConstant evaluate() throws StepException {
		IntegerConstant c;
		// A zero numerator returns 0 without reading the denominator, so the cast below runs only
		// in the other case.
		if (this.operands[0].floatValue() == 0.0F) {
			c = new IntegerConstant(0);
		} else {
			int den = ((IntegerConstant)this.operands[1]).getIntValue();
			// This is reached by the first tryCreate case, whose denominator is zero, so it throws
			// a StepException with a translated message.
			if (den == 0) {
		        throw new StepException(Messages.translate("Cannot divide by zero", false, false));
			}

			int value = ((IntegerConstant)this.operands[0]).getIntValue() / den;
            if (this.hidden) {
                value *= -1;
            }
            c = new IntegerConstant(value);
		}

		return c;
	}
}
