/*
 * Removes square roots from a quotient's denominator in two sub-steps. First MultiplyTopBottom
 * multiplies top and bottom by those roots, then a SimplifyStep simplifies the result. tryCreate
 * builds both up front: it advances the first sub-step to get the quotient the second one works
 * on. It returns null when the step does not apply or when building it throws a StepException.
 */
package algebra.fractions;

import java.util.ArrayList;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Root;
import app.model.PerfectRootExtraction;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.model.CompositeStep2;

public class RationalizeDenominator extends CompositeStep2 implements StepFactory {
    /**
     * Shared by every caller; while it is true, tryCreate returns null.
     */
    public static boolean disabled = false;

    public RationalizeDenominator() {
    }

    private RationalizeDenominator(Quotient q, Step[] steps) {
        super(q, steps);
    }

    public static RationalizeDenominator tryCreate(Quotient q, Evaluator evaluator) {
        RationalizeDenominator s;
        if (disabled) {
            s = null;
        } else if (q.hasRationalDenominator()) {
            s = null;
        } else {
            ArrayList<Root> roots = new ArrayList<Root>();
            // A denominator that is not a product is treated as a single factor, so √2 and 3·√2 go
            // through the same loop.
            Expression[] factors = q.getDenominator().getType() == ExpressionType.PRODUCT ? ((Product)q.getDenominator()).getFactors() : new Expression[]{q.getDenominator()};
            for (Expression element : factors) {
                // Factors that are not roots are skipped and stay in place.
                if (element.getType() != ExpressionType.ROOT) continue;
                // only square roots that cannot be simplified are handled
                if (PerfectRootExtraction.createExtraction(((Root)element).getRadicand(), ((Root)element).getIndex().intValue()) != null || ((Root)element).getIndex().getType() != ExpressionType.INTEGER || ((Root)element).getIndex().intValue() != 2) {
                    // One unsuitable root, for example a cube root, rejects the whole quotient
                    // rather than being skipped.
                    return null;
                }
                roots.add((Root)element);
            }
            s = null;
            if (!roots.isEmpty()) {
                try {
                    Step[] subSteps = new Step[2];
                    subSteps[0] = new MultiplyTopBottom(q, roots);
                    // The first sub-step is advanced here so that its output quotient can be
                    // passed to SimplifyStep.create.
                    Expression expr = subSteps[0].advance();
                    Quotient q2 = (Quotient)expr;
                    SimplifyStep simplify = SimplifyStep.create(q2, evaluator, true);
                    subSteps[1] = simplify;
                    s = new RationalizeDenominator(q, subSteps);
                }
                catch (StepException e) {
                    // the denominator is left as it is
                }
            }
        }
        // Null also results when the denominator has no root factor at all.
        return s;
    }

    public RationalizeDenominator fromAction(StepContext ctx) {
        Expression expr = ctx.getExpression();
        RationalizeDenominator solver = null;
        if (expr.getType() == ExpressionType.QUOTIENT) {
            solver = RationalizeDenominator.tryCreate((Quotient)expr, ctx.getEvaluator());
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
        cmt.appendTranslated("Get rid of square root in denominator of", false, true);
        cmt.appendExpression(this.firstInput);
        return cmt;
    }
}
