/*
 * Cancels matching factors between the numerator and denominator of a quotient and moves powers
 * with negative constant exponents across the fraction bar. tryCreate splits each side into
 * factors and pairs factors that are equal or opposite as CancelSteps. It also turns suitable
 * powers into MoveExponent steps, collects the leftovers as carry-down steps and tracks an extra
 * sign flip. computeResult advances the two CarryDownOne wrappers to build the new quotient and
 * drops a denominator of 1.
 */
package algebra.fractions;

import java.util.ArrayList;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Constant;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import app.model.CancelStep;
import app.model.CarryDownStep;
import app.model.CompositeStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.rules.algebra.CarryDownFactors;
import app.rules.algebra.ProductSimplifier;
import algebra.solver.ExpressionCompare;

public class SimplifyQuotient extends CompositeStep implements StepFactory {
    /**
     * Builds the new numerator from its step list; with an empty list its description reads as
     * carrying down a one.
     */
    private ProductSimplifier numeratorStep;
    private ProductSimplifier denominatorStep;
    /**
     * Extra sign flip found in tryCreate, applied after the signs of the original quotient and its
     * sides are combined.
     */
    private boolean negate = false;

    public SimplifyQuotient() {
    }

    /**
     * The cancel steps become the composite's sub-steps, but the resulting numerator and
     * denominator come only from the two wrappers.
     */
    private SimplifyQuotient(Expression expression, CancelStep[] canceling, Step[] nSteps, Step[] dSteps, boolean negate) {
        super.expression = expression;
        super.subSteps = canceling;
        this.numeratorStep = new CarryDownOne(expression.getChild(0), nSteps, true);
        this.denominatorStep = new CarryDownOne(expression.getChild(1), dSteps, false);
        this.negate = negate;
    }

    public static SimplifyQuotient tryCreate(Quotient q) {
        SimplifyQuotient rslt = null;
        if (q.isReduced()) {
            return null;
        }
        // A side that is not a product counts as one factor, so x/x and (2·x)/x go through the
        // same loops.
        Expression[][] factors = new Expression[2][];
        int i = 0;
        while (i < 2) {
            if (q.getChild(i).getType() == ExpressionType.PRODUCT) {
                factors[i] = ((Product)q.getChild(i)).getFactors();
            } else {
                factors[i] = new Expression[1];
                factors[i][0] = q.getChild(i);
            }
            ++i;
        }
        ArrayList<CancelStep> canceling = new ArrayList<CancelStep>();
        ArrayList<Step> nSteps = new ArrayList<Step>();
        ArrayList<Step> dSteps = new ArrayList<Step>();
        ArrayList<Expression> nFactors = new ArrayList<Expression>();
        ArrayList<Expression> dFactors = new ArrayList<Expression>();
        int nSize = factors[0].length;
        int dSize = factors[1].length;
        // Flags mark factors that were cancelled or moved, and only unflagged ones are carried
        // down; a denominator factor is paired at most once.
        boolean[] nUsed = new boolean[nSize];
        boolean[] dUsed = new boolean[dSize];
        boolean canBeSimplified = false;
        boolean nRemoved = false;
        boolean negate = false;
        int i2 = 0;
        while (i2 < nSize) {
            Expression nFactor = factors[0][i2];
            int i3 = 0;
            while (i3 < dSize) {
                Expression dFactor = factors[1][i3];
                // Finds the first unused denominator factor that canPair accepts. The break below
                // stops after one match, so in x·x/x one x cancels and the other stays.
                if (dUsed[i3] || !SimplifyQuotient.canPair(nFactor, dFactor)) {
                    ++i3;
                    continue;
                }
                canceling.add(new CancelStep(nFactor, dFactor));
                nUsed[i2] = true;
                dUsed[i3] = true;
                // When the quotient itself is not negative, this toggles the extra sign if one
                // side is a single negative parenthesised factor and the other side has several
                // factors.
                if (!q.isNegative() && (factors[1].length == 1 && dFactor.isNegative() && dFactor.getType() == ExpressionType.PARENTHESES && factors[0].length != 1
                        || factors[0].length == 1 && nFactor.isNegative() && nFactor.getType() == ExpressionType.PARENTHESES && factors[1].length != 1)) {
                    if (negate) {
                        negate = false;
                    } else {
                        negate = true;
                    }
                }
                Expression nFactor1 = nFactor.copy();
                Expression dFactor1 = dFactor.copy();
                if (nFactor.getType() == ExpressionType.PARENTHESES) {
                    nFactor1 = nFactor.getChild(0);
                }
                if (dFactor.getType() == ExpressionType.PARENTHESES) {
                    dFactor1 = dFactor.getChild(0);
                }
                // After the parentheses are peeled, a pair that is not equivalent matched only up
                // to a sign. When neither side of q is negative, that flips the result.
                if (!ExpressionCompare.isEquivalent(nFactor1, dFactor1)
                        && (!q.getNumerator().isNegative() || !q.getDenominator().isNegative())
                        && !q.getNumerator().isNegative() && !q.getDenominator().isNegative()) {
                    canBeSimplified = true;
                    negate = !negate;
                } else {
                    canBeSimplified = true;
                }
                break;
            }
            // a numeric negative exponent in the numerator moves to the denominator
            if (!nUsed[i2] && nFactor.getType() == ExpressionType.RAISEDEXPRESSION) {
                Power power = (Power)nFactor;
                if (power.getExponent() instanceof Constant && power.getExponent().isNegative()) {
                    // The power is added to dSteps because MoveExponent's output, the power with
                    // its exponent negated, joins the denominator. For example x^-2·y/z becomes y
                    // over z and x^2.
                    dSteps.add(new MoveExponent(power));
                    nUsed[i2] = true;
                    // A negative power that is the whole numerator hands its sign to the result.
                    if (nSize == 1 && power.isNegative()) {
                        negate = !negate;
                    }
                    // A single negative denominator flips the sign again. The sign flips once more
                    // if the numerator is a product with a factor that matches the denominator
                    // once both signs are dropped. Every branch sets nRemoved, which the
                    // denominator loop reads.
                    if (dSize == 1 && q.getDenominator().isNegative()) {
                        if (negate) {
                            negate = false;
                        } else {
                            negate = true;
                        }
                        if (q.getNumerator().getType() == ExpressionType.PRODUCT) {
                            int i4 = 0;
                            while (i4 < q.getNumerator().getChildCount()) {
                                if (ExpressionCompare.isStructurallyEqual(q.getNumerator().getChild(i4).copy().setNegative(false), q.getDenominator().copy().setNegative(false))) {
                                    canBeSimplified = true;
                                    negate = !negate;
                                    nRemoved = true;
                                    break;
                                }
                                ++i4;
                            }
                        }
                        canBeSimplified = true;
                        nRemoved = true;
                    } else {
                        nRemoved = true;
                        canBeSimplified = true;
                    }
                }
            }
            if (!nUsed[i2]) {
                nFactors.add(nFactor);
            }
            ++i2;
        }
        int i5 = 0;
        while (i5 < dSize) {
            Expression dFactor = factors[1][i5];
            // Mirror of the numerator case: a negative constant exponent in the denominator is
            // moved up through a MoveExponent step in nSteps.
            if (!dUsed[i5] && dFactor.getType() == ExpressionType.RAISEDEXPRESSION) {
                Power power = (Power)dFactor;
                if (power.getExponent() instanceof Constant && power.getExponent().isNegative()) {
                    nSteps.add(new MoveExponent(power));
                    canBeSimplified = true;
                    dUsed[i5] = true;
                    if (dSize == 1 && power.isNegative()) {
                        negate = !negate;
                    }
                    // Flips again if a numerator power was moved and the denominator is a single
                    // negative term. It also flips if none was moved and the numerator is a single
                    // negative term.
                    if (nRemoved && q.getDenominator().isNegative() && (q.getDenominator().getType() != ExpressionType.PRODUCT || q.getDenominator().getChildCount() == 1) || !nRemoved && q.getNumerator().isNegative() && (q.getNumerator().getType() != ExpressionType.PRODUCT || q.getNumerator().getChildCount() == 1)) {
                        negate = !negate;
                        canBeSimplified = true;
                    }
                }
            }
            if (!dUsed[i5]) {
                dFactors.add(dFactor);
            }
            ++i5;
        }
        // Without a cancellation or a moved power, no step is made.
        if (canBeSimplified) {
            // Each step list holds the moved powers first, then one carry-down step for what is
            // left. A side with nothing left has an empty list, which CarryDownOne describes as a
            // one.
            if (nFactors.size() == 1) {
                nSteps.add(new CarryDownStep((Expression)nFactors.get(0)));
            } else if (nFactors.size() > 1) {
                nSteps.add(new CarryDownFactors((Expression[])nFactors.toArray(new Expression[0])));
            }
            if (dFactors.size() == 1) {
                dSteps.add(new CarryDownStep((Expression)dFactors.get(0)));
            } else if (dFactors.size() > 1) {
                dSteps.add(new CarryDownFactors((Expression[])dFactors.toArray(new Expression[0])));
            }
            rslt = new SimplifyQuotient((Expression)q, (CancelStep[])canceling.toArray(new CancelStep[0]), (Step[])nSteps.toArray(new Step[0]), (Step[])dSteps.toArray(new Step[0]), negate);
        }
        return rslt;
    }

    /**
     * Two factors cancel when they are equivalent, or equivalent once a copy of the denominator
     * factor is negated, after one layer of parentheses is peeled from each.
     */
    private static boolean canPair(Expression nFactor, Expression dFactor) {
        boolean canPair = false;
        // A numeric zero denominator factor never pairs, and neither does any factor containing
        // infinity, so 0/0 is not cancelled.
        if ((!dFactor.isNumeric() || dFactor.floatValue() != 0.0F) && !nFactor.contains(ExpressionType.INFINITY) && !dFactor.contains(ExpressionType.INFINITY)) {
            if (nFactor.getType() == ExpressionType.PARENTHESES) {
                nFactor = nFactor.getChild(0);
            }
            if (dFactor.getType() == ExpressionType.PARENTHESES) {
                dFactor = dFactor.getChild(0);
            }
            canPair = ExpressionCompare.isEquivalent(nFactor, dFactor) || ExpressionCompare.isEquivalent(nFactor.copy(), dFactor.copy().negate());
        }
        return canPair;
    }

    @Override
    public Expression computeResult() throws StepException {
        this.denominatorStep.getCopy().isNegative();
        this.numeratorStep.getCopy().isNegative();
        Expression nExpr = this.numeratorStep.advance();
        Expression dExpr = this.denominatorStep.advance();
        Expression q = new Quotient(nExpr, dExpr);
        // Folds the original signs into the new quotient: an odd number of negatives among the
        // quotient and its two sides makes it negative. For example (-a)/b gives a negative
        // result, but -((-a)/b) does not.
        q.setNegative(this.expression.isNegative() ^ this.expression.getChild(0).isNegative() ^ this.expression.getChild(1).isNegative());
        q.negateIf(this.negate);
        // A denominator of 1 is dropped and the numerator is returned with the quotient's and
        // numerator's signs combined, so -(x/1) becomes -x.
        if (q.getChild(1) instanceof Constant && q.getChild(1).intValue() == 1) {
            boolean negative = q.isNegative() ^ q.getChild(0).isNegative();
            q = q.getChild(0);
            // Parentheses around the numerator are removed too, and the sign of the expression
            // inside is folded in.
            if (q.getType() == ExpressionType.PARENTHESES) {
                q = q.getChild(0);
                negative ^= q.isNegative();
            }
            q.setNegative(negative);
        }
        return q;
    }

    public SimplifyQuotient fromAction(StepContext ctx) {
        Expression expr = ctx.getExpression();
        SimplifyQuotient solver = null;
        if (expr.getType() == ExpressionType.QUOTIENT) {
            solver = SimplifyQuotient.tryCreate((Quotient)expr);
        }
        return solver;
    }

    @Override
    public Step apply(StepContext context) {
        return this.fromAction(context);
    }

    @Override
    public StatementText describe() {
        StatementText cmt = new StatementText();
        cmt.appendTranslated("Simplify the quotient", false, true);
        cmt.appendExpression(this.expression);
        return cmt;
    }

}
