/*
 * Reduces a quotient by factoring a common factor out of both sides and then cancelling it.
 * tryCreate builds a FactorOutCommon sub-step and advances it to get the factored quotient. It
 * then asks SimplifyQuotient for the cancelling sub-step. The step exists only when both sub-steps
 * can be built.
 */
package algebra.fractions;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import app.model.Step;
import app.model.StepFactory;
import app.model.CompositeStep2;
import algebra.solver.Simplifier;

public class ReduceFraction extends CompositeStep2 implements StepFactory {
	public ReduceFraction() {
	}

	private ReduceFraction(Quotient q, Step[] subSteps) {
		super(q, subSteps);
	}

	public static ReduceFraction tryCreate(Quotient q, Evaluator evaluator) {
		ReduceFraction s;
        // Quotients that contain infinity get no step.
        if (q.contains(ExpressionType.INFINITY)) {
            s = null;
        } else if (Simplifier.isRedundant(q.getChild(0), q.getChild(1))) {
            s = null;
            try {
                Step[] subSteps = new Step[2];
                subSteps[0] = new FactorOutCommon(q);
                // Advancing here produces the factored quotient the second sub-step needs. Any
                // exception, including a failed cast, leaves s null.
                Quotient q2 = (Quotient)subSteps[0].advance();
                subSteps[1] = SimplifyQuotient.tryCreate(q2);
                // SimplifyQuotient returns null when it finds nothing to cancel or move, and then
                // no step is offered.
                if (subSteps[1] != null) {
                    s = new ReduceFraction(q, subSteps);
                }
            }
            catch (Exception e) {
                // the fraction is left unreduced
            }
        } else {
            s = null;
        }
		return s;
	}

	public ReduceFraction fromAction(StepContext ctx) {
        Expression expr = ctx.getExpression();
        ReduceFraction solver = null;
		if (expr.getType() == ExpressionType.QUOTIENT) {
			solver = ReduceFraction.tryCreate((Quotient)expr, ctx.getEvaluator());
		}

        return solver;
	}

	@Override
	public Step apply(StepContext ctx) {
		return this.fromAction(ctx);
	}

    @Override
    public StatementText describe() {
        StatementText cmt = new StatementText();
        cmt.appendTranslated("Reduce", false, true);
        cmt.appendExpression(this.firstInput);
        cmt.appendTranslated("by factoring out and canceling common factors", true, false);
        return cmt;
    }
}
