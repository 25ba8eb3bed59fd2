package algebra.factor;

import java.util.ArrayList;
import java.util.List;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.NumericConstant;
import math.expr.Parentheses;
import math.expr.Sum;
import algebra.solver.ExpressionCompare;
import app.model.CancelStep;
import app.model.CarryDownStep;
import app.model.CompositeStep;
import app.model.RemoveParenthesesStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

/**
 * Simplifies a sum term by term. It drops zeros, evaluates terms, cancels opposite pairs, combines
 * similar terms and carries the rest down.
 */
public class SimplifySum extends CompositeStep implements StepFactory {
    
    public SimplifySum() {
    }

    public SimplifySum(Expression expr, Step [] s) {
        super(expr, s);
    }

    //
    // Find sum of two or more similar terms. Returns null if no
    // step applies.
    //
    public static SimplifySum buildSum(Sum sum, Evaluator ev) {
        int sz = sum.getOperandCount();
        boolean [] summed = new boolean[sz];
        List<Step> steps = new ArrayList<>();

        // Each pass marks at least one term as summed, so the loop ends after at most sz passes.
        while (true) {
            int j = -1;
            Expression highest = null;
            // Pick the unprocessed term with the highest priority
            for (int i = 0; i < sz; i++) {
                Expression kid = sum.getOperand(i);
                // The comparison is strict, so among equal priorities the lowest index wins.
                if (!summed[i] && (highest == null || kid.getPriority() > highest.getPriority())) {
                    j = i;
                    highest = kid;
                }
            }
            if (highest == null) {
                // See if there was at least one match
                for (Step s: steps) {
                    // If every step is a carry-down or otherwise not reversible, nothing changed
                    // and null is returned.
                    if (s.isReversible()) {
                        return new SimplifySum(sum, steps.toArray(new Step[0]));
                    }
                }
                // A sum nested without brackets (as SubtractFromBothSides builds x+1-1 from x+1)
                // is merged into this one by computeResult, which is a change too.
                for (int i = 0; i < sz; i++) {
                    if (sum.getOperand(i).getType() == ExpressionType.SUM) {
                        return new SimplifySum(sum, steps.toArray(new Step[0]));
                    }
                }
                return null;
            } else {
                summed[j] = true;
            }
            // A zero term is kept only when the sum asks to keep zero terms.
            if (highest.signum() == 0 && !sum.keepsZeroTerms()) {
                // Skip zero terms
                steps.add(new DropZeroTerm(highest));
                continue;
            }
            // Skip any plusminus zero items
            if (highest.getType() == ExpressionType.PLUSMINUS &&
                highest.getOperand(0) instanceof NumericConstant &&
                highest.getOperand(0).getValue() == 0) {
                steps.add(new DropZeroTerm(highest));
                continue;
            }
            // If this term evaluates, go ahead and do that first
            Step sub = ev.evaluate(highest);
            // An evaluation that changes the term takes precedence. Terms similar to it stay
            // unmarked for later passes.
            if (sub != null && sub.isReversible()) {
                steps.add(sub);
                continue;
            }
            // Find all terms that are similar to this one.
            // Put this one in the list too.
            List<Expression> terms = new ArrayList<Expression>();
            terms.add(highest);
            for (int i = 0; i < sz; i++) {
                Expression kid = sum.getOperand(i);
                if (!summed[i] && ExpressionCompare.isSimilar(kid, highest)) {
                    summed[i] = true;
                    terms.add(kid);
                }
            }
            if (terms.size() > 1) {
                // Scan for terms that cancel.  Only a pair of terms
                // is checked.
                if (terms.size() == 2 && !terms.get(0).containsType(ExpressionType.LIMITEXPRESSION)) {
                    Expression t1 = terms.get(0).copy();
                    t1.negate();
                    if (ExpressionCompare.isEquivalent(t1, terms.get(1))) {
                        steps.add(new CancelStep(terms.get(0), terms.get(1)));
                        continue;
                    }
                }
                // Combine the similar terms
                steps.add(new AddTermsStep(terms.toArray(new Expression[0])));
            } else if (highest.getType() == ExpressionType.PARENTHESES) {
                // Get rid of parentheses at top level
                Step nstep = new RemoveParenthesesStep((Parentheses)highest); 
                // Removing parentheses from a negative term is hidden.
                nstep.setHidden(highest.isNegative());
                steps.add(nstep);
            } else {
                // Carry the term down unchanged
                steps.add(new CarryDownStep(highest));
            }
        }
    }

    @Override
    public Expression computeResult() throws StepException {
        // With several results a new Sum is built, and with none the result is 0. A single result
        // is returned itself. Its old step becomes nextStep and it is relinked to this step.
        Expression [] collected = mergeSums(collectOperands());
        Expression output;
        if (collected.length > 1) {
            output = new Sum(collected);
        } else if (collected.length == 1) {
            nextStep = collected[0].getStep();
            collected[0].setStep(this);
            output = collected[0];
        } else {
            output = new IntegerConstant(0);
        }
        // The input sum's own sign carries over to the result.
        output.applySign(expression.isNegative());
        return output;
    }
    
    /**
     * Puts the terms of a sum among the terms (one whose brackets were just removed) at the top
     * level, each taking the sum's minus: x and -(x+1) give x, -x, -1.
     */
    private static Expression [] mergeSums(Expression [] terms) {
        List<Expression> merged = new ArrayList<>();
        for (Expression term : terms) {
            if (term.getType() == ExpressionType.SUM) {
                for (Expression inner : mergeSums(term.getOperands())) {
                    merged.add(inner.copy().applySign(term.isNegative()));
                }
            } else {
                merged.add(term);
            }
        }
        return merged.toArray(new Expression[0]);
    }

    public SimplifySum applyTo(StepContext ctxt) {
        Expression input = ctxt.getExpression();
        if (input.getType() != ExpressionType.SUM) {
            return null;
        }
        return buildSum((Sum)input, ctxt.getEvaluator());
    }

    @Override
    public Step apply(StepContext ctxt) {
        return applyTo(ctxt);
    }

    @Override
    public StatementText describe() {
        StatementText output = new StatementText();
        output.appendTranslated("Simplify the sum", false, true);
        output.appendExpression(expression);
        return output;
    }
}
