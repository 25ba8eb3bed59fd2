/*
 * Rewrites a sum by running the evaluator over it twice, first in mode 1 and then in mode 2, and
 * wraps the final expression as a single factoring step. factorOut acts only in the evaluator's
 * alternate setting, and only when some term is a product with at least two variable-bearing
 * factors, one of them a sum. The static running flag is raised during the evaluator calls, so a
 * nested attempt through applyTo returns null instead of recursing.
 */
package algebra.factor;

import java.util.ArrayList;

import app.solve.Evaluator;
import app.solve.Factorable;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Sum;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

//
// Factor a sum containing a product of several variable factors,
// one of which is a sum
//
public class FactorOutCommon extends BaseStep implements Factorable, StepFactory {
    /**
     * Shared by all instances; it is true while factorOut collects steps and is cleared on each
     * return after being set.
     */
    public static boolean running = false;
    private Expression factored;

    public FactorOutCommon() {
    }

    public FactorOutCommon(Expression input, Expression factored) {
        super(input);
        this.factored = factored;
    }

    public static FactorOutCommon factorOut(Sum sum, Evaluator ev) {
        if (!ev.isAlternate() || running) {
            return null;
        }
        boolean applicable = false;
        for (int i = 0; i < sum.getOperandCount(); i++) {
            Expression term = sum.getOperand(i);
            if (isFactorable(term)) {
                applicable = true;
                break;
            }
        }
        if (!applicable) {
            return null;
        }
        running = true;
        ArrayList<Step> nsteps = new ArrayList<>();

        ev.setMode(1);
        // collectSteps is read as returning the resulting expression at index 0 and a list of
        // steps at index 1; a null result aborts the factoring.
        Object [ ] cf = ev.collectSteps(sum, 0);
        if (cf == null) {
            running = false;
            return null;
        }
        Expression factoredExpr = (Expression) cf[0];
        nsteps.addAll((ArrayList<Step>)cf[1]);

        ev.setMode(2);
        // The second pass works on the expression produced by the first pass.
        cf = ev.collectSteps(factoredExpr, 0);
        if (cf == null) {
            running = false;
            return null;
        }
        factoredExpr = (Expression) cf[0];
        nsteps.addAll((ArrayList<Step>)cf[1]);
        running = false;
        return new FactorOutCommon(sum.copy(), factoredExpr);
    }

    //
    // Is this term a product with two or more factors containing a
    // variable, at least one of which is a sum
    //
    public static boolean isFactorable(Expression term) {
        if (term.getType() != ExpressionType.PRODUCT) {
            return false;
        }
        // Does the product also include a sum
        boolean hassum = false;
        // Counts the factors that contain a variable: x*(x+1) has two, one of them a sum, so it
        // qualifies, while 3*(x+1) has only one.
        byte nvars = 0;
        for (int j = 0; j < term.getOperandCount(); j++) {
            if (term.getOperand(j).containsType(ExpressionType.VARIABLE)) {
                if (term.getOperand(j).getInnerExpression().getType() == ExpressionType.SUM) {
                    hassum = true;
                }
                nvars++;
            }
        }
        return nvars > 1 && hassum;
    }

    @Override
    public Expression computeResult() {
        return factored;
    }

    public FactorOutCommon applyTo(StepContext ctxt) {
        Expression input = ctxt.getExpression();
        if (input.getType() != ExpressionType.SUM) {
            return null;
        }
        return factorOut((Sum) input, ctxt.getEvaluator());
    }

    @Override
    public Step apply(StepContext ctxt) {
        return applyTo(ctxt);
    }

    @Override
    public StatementText describe() {
        StatementText output = new StatementText();
        output.appendTranslated("Factor out", false, true);
        return output;
    }
}
