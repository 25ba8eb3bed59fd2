/*
 * Divides a quotient's numerator by its denominator in the manner of polynomial long division, to
 * find an expression that factors out of both. findFactor repeatedly divides the leading numerator
 * term by the leading denominator term, subtracts that quotient times the denominator, and
 * evaluates the remainder until it stops changing; a zero remainder means the division is exact.
 * createFactor wraps both sides as sums, can decline while reordering or sum simplification still
 * applies, and wraps the result in a step. applyTo feeds it a quotient from the step context with
 * returnnumerator false.
 */
package algebra.factor;

import java.util.ArrayList;

import app.solve.Evaluator;
import app.solve.Factorable;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import algebra.solver.ExpressionDivision;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

//
// Factor common factors in the numerator and denominator by division.
//
public class FactorFromQuotient extends BaseStep implements Factorable, StepFactory {
    /**
     * With returnnumerator false, this is the found quotient times the denominator sum; with true,
     * the quotient plus the remainder over the denominator.
     */
    private Expression factor;

    public FactorFromQuotient() {
    }

    private FactorFromQuotient(Expression input, Expression factor) {
        super(input);
        this.factor = factor;
    }
    
    /**
     * Find term that can be factored from both numerator and denominator
     *
     * @param num Numerator
     * @param denom Denominator
     * @param ev Evaluator
     * @param returnnumerator Include rest of numerator in result sum
     * @return Factor or null
     */
    public static Expression findFactor(Expression num, Expression denom,
                                        Evaluator ev, boolean returnnumerator) {
        if (num.containsType(ExpressionType.INFINITY) || denom.containsType(ExpressionType.INFINITY)) {
            return null;
        }
        Expression n = num.copy();
        int numterms = n.getOperandCount();
        ArrayList<Expression> factor = new ArrayList<>();
        // At most numterms + 4 division rounds run, which bounds the loop when the remainder never
        // reaches zero.
        for (int i = 0; i < (numterms + 4); i++) {
            Expression t = null;
            try {
                // Without returnnumerator, a numerator that is not a sum is never divided, so t
                // stays null and the first round ends the loop.
                if (n.getType() == ExpressionType.SUM || returnnumerator) {
                    if (n.getType() != ExpressionType.SUM) {
                        n = new Sum(new Expression[] {n});
                    }
                    t = ExpressionDivision.divideExpressions(n.getOperand(0), denom.getOperand(0));
                    // If the first term is a constant, try the second term
                    if (t == null && n.getOperand(0).containsType(ExpressionType.CONSTANT)) {
                        t = ExpressionDivision.divideExpressions(n.getOperand(1), denom.getOperand(0));
                    }
                    if (t != null) {
                        factor.add(t);
                    }
                }
            } catch (Exception e) {
                // Any exception during division makes the search give up with null, discarding
                // partial factors.
                return null;
            }
            if (t == null) {
                break;
            }
            // Subtract the factor times the denominator from the
            // numerator
            Product ctimess = new Product(t, denom);
            // Negating the product makes n + ctimess equal the numerator minus t times the
            // denominator, i.e. the long-division remainder.
            ctimess.negate();
            // We don't simplify here
            n = new Sum(n, ctimess);
            // Try to cancel this out by evaluating until nothing changes
            while (true) {
                // Mode 1 is set only around this evaluation and then restored, so the caller's
                // mode is kept.
                int nreals = ev.getMode();
                ev.setMode(1);
                Step evstep = ev.evaluate(n.copy());
                ev.setMode(nreals);
                // A null or carry-down step means evaluation made no further progress, so n is
                // this round's final remainder.
                if (evstep == null || evstep instanceof CarryDownStep) {
                    // Everything cancelled
                    if (n instanceof IntegerConstant &&
                        ((IntegerConstant)n).intValue() == 0) {
                        // Example: 2x + 4 over x + 2; if dividing 2x by x gives 2 and 2x + 4 - 2(x
                        // + 2) evaluates to 0, then 2 is returned alone.
                        if (factor.size() == 1) {
                            return factor.get(0);
                        }
                        // Several partial quotients are added into one sum and simplified through
                        // SimplifySum; if advancing fails, the unsimplified sum is returned.
                        Expression sfactor = new Sum(factor.toArray(new Expression[factor.size()]));
                        Step ssum = SimplifySum.buildSum((Sum)sfactor.copy(), ev);
                        if (ssum != null) {
                            try {
                                sfactor = ssum.advance().copy();
                            } catch (StepException e) {
                                // Keep the unsimplified sum
                            }
                        }
                        return sfactor;
                    }
                    // A nonzero remainder that no longer changes ends evaluation; the outer loop
                    // then tries another division round on it.
                    break;
                }
                try {
                    n = evstep.advance();
                } catch (StepException e) {
                    break;
                }
            }
        }
        // For an inexact division, returnnumerator still yields the quotient plus the remainder
        // over the denominator; without it, the result is null.
        if (returnnumerator) {
            if (factor.size() == 0) {
                return null;
            }
            Expression f;
            if (factor.size() == 1) {
                f = (Expression)factor.get(0);
            } else {
                f = new Sum(factor.toArray(new Expression[0]));
            }
            return new Sum(f, new Quotient(n, denom));
        }
        return null;
    }

    //
    // Handles both single sum and full quotient reduction
    //
    public static FactorFromQuotient createFactor(Expression num, Expression denom,
                                                  Evaluator ev, boolean returnnumerator) {
        Expression n = num.copy();
        Expression d = denom.copy();
        // With returnnumerator, single expressions become one-term sums so that the sum-only check
        // below passes.
        if (returnnumerator) {
            if (n.getType() != ExpressionType.SUM) {
                n = new Sum(new Expression[] {n});
            }
            if (d.getType() != ExpressionType.SUM) {
                d = new Sum(new Expression[] {d});
            }
        }
        if (n.getType() != ExpressionType.SUM || d.getType() != ExpressionType.SUM) {
            return null;
        }
        // For a plain quotient (returnnumerator false), the step is withheld while either side can
        // still be reordered or the numerator's like terms can be combined, so those steps run
        // first.
        Sum ns = (Sum)n.copy();
        Sum ds = (Sum)d.copy();
        // Only proceed if no reorder or sum simplification applies first
        if (!returnnumerator &&
            (ReorderStep.reorder((Sum)ns.copy()) != null ||
             ReorderStep.reorder((Sum)ds.copy()) != null ||
             SimplifySum.buildSum((Sum)ns.copy(), ev) != null)) {
            return null;
        }
        Expression factor = FactorFromQuotient.findFactor(n.copy(), ds, ev, returnnumerator);
        if (factor != null) {
            // With a single-term denominator, unwrap the denominator
            // of the last term
            if (d.getOperandCount() == 1) {
                // With a single-term denominator, a trailing quotient term has its denominator
                // replaced by that denominator's first operand.
                Expression last = factor.getOperand(factor.getOperandCount() - 1);
                Expression nlast;
                if (last.getType() == ExpressionType.QUOTIENT) {
                    nlast = new Quotient (last.getOperand(0), last.getOperand(1).getOperand(0));
                } else {
                    nlast = last;
                }
                factor.setOperand(factor.getOperandCount() - 1, nlast);
            }
            // Without returnnumerator, the result is factor times denominator, which rewrites the
            // numerator in factored form.
            Expression nf = returnnumerator ? factor.copy() : new Product(factor.copy(), ds);
            return new FactorFromQuotient(num, nf);
        }
        return null;
    }

    @Override
    public Expression computeResult() {
        return factor.copy();
    }

    public FactorFromQuotient applyTo(StepContext ctxt) {
        Expression input = ctxt.getExpression();
        if (input.getType() != ExpressionType.QUOTIENT) {
            return null;
        }
        return createFactor(((Quotient)input).getNumerator(), ((Quotient)input).getDenominator(), ctxt.getEvaluator(), false);
    }

    @Override
    public Step apply(StepContext ctxt) {
        return applyTo(ctxt);
    }

    @Override
    public StatementText describe() {
        StatementText output = new StatementText();
        output.appendTranslated("Factor out", false, true);
        output.appendExpression(factor);
        output.appendTranslated("from", true, true);
        output.appendExpression(operands[0]);
        return output;
    }
}
