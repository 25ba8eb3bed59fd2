/*
 * Adds the terms of a sum containing a quotient into one quotient over the lowest common
 * denominator, recording each stage as a sub-step. combine runs LcdAdjust, then simplifies each
 * adjusted term, then merges all terms with AddTermsStep. In the evaluator's alternate setting it
 * then evaluates the numerator repeatedly while isUnsolved reports false. Each stage's step is
 * advanced and its result feeds the next stage.
 */
package algebra.factor;

import java.util.ArrayList;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import math.expr.Sum;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepFactory;

public class LcdCombine extends CompositeStep2 implements StepFactory {

    /**
     * combine returns null while this is true; nothing in this class sets it.
     */
    public static boolean running = false;
    
    public LcdCombine() {
    }

    private LcdCombine(Sum sum, Step [] steps) {
        super(sum, steps);
    }

    public static LcdCombine combine(Sum sum, Evaluator ev) {
        if (running || sum.containsType(ExpressionType.INFINITY)) {
            return null;
        }
        int nterms = sum.getOperandCount();
        for (int i = 0; i < nterms; i++) {
            if (sum.getOperand(i).getType() == ExpressionType.QUOTIENT) {
                // A quotient with a literal zero denominator stops the search with null before any
                // combining.
                if (sum.getOperand(i).getOperand(1).isNumber() && sum.getOperand(i).getOperand(1).getValue() == 0) {
                    return null;
                }
                // The first quotient term found triggers combining the whole sum; later terms are
                // not inspected.
                try {
                    ArrayList<Step> steps = new ArrayList<>();
                    steps.add(new LcdAdjust(sum));
                    Sum sum2 = (Sum)steps.get(0).advance();
                    Step [ ] substeps = new Step[nterms];
                    for (int j = 0; j < nterms; j++) {
                        // Terms with nothing to simplify get a carry-down step, so every position
                        // in the sum has a sub-step.
                        Step ssum = SimplifyStep.create(sum2.getOperand(j), ev, true);
                        if (ssum == null) {
                            ssum = new CarryDownStep(sum2.getOperand(j));
                        }
                        substeps[j] = ssum;
                    }
                    steps.add(new SimplifySum(sum2, substeps));
                    Sum sum3 = (Sum)steps.get(1).advance();
                    // Merge all of the quotients into one
                    steps.add(new AddTermsStep(sum3.getOperands()));
                    // The cast assumes AddTermsStep yields a quotient; any exception here is
                    // caught below and gives null.
                    Quotient quot = (Quotient)steps.get(2).advance();
                    if (ev.isAlternate()) {
                        int nreals = ev.getMode();
                        ev.setMode(1);
                        try {
                        // Each pass evaluates the numerator and carries the denominator down; mode
                        // 1 is in force for the loop and is restored in finally, even on
                        // exceptions.
                        while (!ev.isUnsolved(quot.getNumerator())) {
                            Step [ ] numsteps = {ev.evaluate(quot.getNumerator()), new CarryDownStep(quot.getDenominator())};
                            Step qq = new SimplifyStep(quot, numsteps);
                            steps.add(qq);
                            quot = (Quotient)steps.get(steps.size()-1).advance();
                        }
                        } finally {
                            ev.setMode(nreals);
                        }
                    }
                    return new LcdCombine(sum, steps.toArray(new Step[0]));
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public LcdCombine applyTo(StepContext ctxt) {
        Expression input = ctxt.getExpression();
        if (input.getType() != ExpressionType.SUM) {
            return null;
        }
        return combine((Sum)input, ctxt.getEvaluator());
    }

    @Override
    public Step apply(StepContext ctxt) {
        return applyTo(ctxt);
    }

    @Override
    public StatementText describe() {
        StatementText output = new StatementText();
        output.appendTranslated("Combine the terms in", false, true);
        output.appendExpression(firstInput);
        output.appendTranslated("using the lowest common denominator (LCD)", true, false);
        return output;
    }
}
