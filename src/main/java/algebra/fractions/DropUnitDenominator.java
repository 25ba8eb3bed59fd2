/*
 * Turns a quotient whose denominator is the constant 1 or -1 into its numerator. tryCreate returns
 * null for any other denominator. computeResult copies the numerator and applies the combined
 * sign. fromAction and apply feed it quotients from the step context.
 */
package algebra.fractions;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Constant;
import math.expr.Quotient;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

public class DropUnitDenominator extends BaseStep implements StepFactory {
	public DropUnitDenominator() {
	}

	private DropUnitDenominator(Expression base) {
		super(base);
	}

	public static DropUnitDenominator tryCreate(Quotient q) {
		return !(q.getChild(1) instanceof Constant) || q.getChild(1).getValue() != 1 && q.getChild(1).getValue() != -1 ? null : new DropUnitDenominator(q);
	}

	@Override
	public Expression computeResult() {
		Expression expr = this.operands[0].getChild(0).copy();
		// Negates when exactly one of the denominator and the whole quotient is negative. For
		// example x/(-1) gives -x, while -(x/(-1)) gives x.
		expr.negateIf(this.operands[0].getChild(1).isNegative() ^ this.operands[0].isNegative());
		return expr;
	}

	public DropUnitDenominator fromAction(StepContext ctx) {
        Expression expr = ctx.getExpression();
        DropUnitDenominator solver = null;
		if (expr.getType() == ExpressionType.QUOTIENT) {
			solver = DropUnitDenominator.tryCreate((Quotient)expr);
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
        msg.appendTranslated("Drop denominator of one", false, false);
        return msg;
    }
}
