/*
 * Tries to integrate a quotient by rewriting it, and builds a composite step from the rewriting
 * steps only when the rewritten integral can be evaluated. A degree-2 numerator over a constant or
 * linear denominator goes through CompleteTheSquareOp and then IntegralBySubstitution. A numerator
 * whose degree is not higher than the denominator's goes through FactorFromQuotient and then
 * ReturnIntegral. A numerator of higher degree is expanded by ExpandFractionOp in
 * integrateSumFraction, after a FactorDenominatorOp step when the numerator is a sum. A null
 * result means none of these routes worked.
 */
package app.integral.rules;

import java.util.ArrayList;
import java.util.Date;

import algebra.solver.ExpressionUtil;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.Logger;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Quotient;
import math.expr.Sum;
import math.expr.Variable;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import algebra.factor.FactorFromQuotient;
import algebra.factor.LcdCombine;

/**
 * Integration of a rational fraction.
 *
 *
 */
public class RationalFractionIntegral extends CompositeStep2 implements StepFactory {


    /**
     * Constructs a step to integrate a rational fraction.
     * @param expr the original integral.
     * @param steps the resulting steps.
     */
    public RationalFractionIntegral(Expression expr, Step[] steps) {
        super(expr, steps);
    }

    /**
     * Attempts integration of a rational fraction.
     * @param integral the integral
     * @param evaluator the evaluator.
     * @return the steps.
     */
    public static RationalFractionIntegral integrateRationalFraction(Integral integral, Evaluator evaluator) {
        Quotient fraction;
        // Integrands that are not quotients, or that contain the root of a sum, are rejected
        // before any degree is computed.
        if (integral.getIntegrand().unwrap().getType() != ExpressionType.QUOTIENT || ExpressionUtil.containsRootOfSum(integral)) {
            return null;
        }

        fraction = (Quotient) integral.getIntegrand().unwrap().copy();
        Expression denominator = fraction.getDenominator().unwrap();
        Expression numerator = fraction.getNumerator().unwrap();
        int degDenominator = ExpressionUtil.getDegree(denominator);
        int degNumerator = ExpressionUtil.getDegree(numerator);
        // A degree of -1 on either side ends the attempt.
        if (degDenominator == -1 || degNumerator == -1) {
            return null;
        }
        RationalFractionIntegral result = null;
        RationalFractionIntegral sumFractionResult = null;
        // This expansion is tried first and kept as sumFractionResult, the fallback that several
        // later failures return. Note that the power test looks at the numerator before it is
        // unwrapped.
        if (numerator.getType() == ExpressionType.PRODUCT || fraction.getNumerator().getType() == ExpressionType.RAISEDEXPRESSION) {
            if (degNumerator > degDenominator) {
                sumFractionResult = integrateSumFraction(integral, evaluator, null, (Quotient) integral.getIntegrand().unwrap(), null);
            }
        }
        // Example: (x^2+1)/(x-2) has a numerator of degree 2 with no real roots over a linear
        // denominator, so it takes the complete-the-square route.
        if (((degDenominator == 0 || degDenominator == 1) && degNumerator == 2)
                && (ExpressionUtil.hasNoRealRoots(numerator) || FactorDenominatorOp.factor((Quotient)integral.getIntegrand().unwrap(), evaluator) == null)) {

            CompleteTheSquareOp completeTheSquare = new CompleteTheSquareOp(integral, evaluator);

            try {
                Integral toIntegrate;
                if ((toIntegrate = (Integral)completeTheSquare.getResult()) != null) {
                    // LcdCombine.running is a static flag that stays set only while solve runs.
                    // The finally block clears it even when solve throws.
                    LcdCombine.running = true;
                    IntegralBySubstitution integralBySubstitution;
                    try {
                        integralBySubstitution = (IntegralBySubstitution) IntegralBySubstitution.solve(toIntegrate,
                                evaluator, degDenominator == 1, null, null, null);
                    } finally {
                        LcdCombine.running = false;
                    }
                    if (integralBySubstitution != null) {
                        Step[] steps = new Step[2];
                        steps[0] = completeTheSquare;
                        steps[1] = integralBySubstitution;
                        result = new RationalFractionIntegral(integral, steps);
                    }
                }
            }
            catch (StepException e) {
                // Only a StepException falls back to the expansion. A null from getResult or from
                // solve leaves result null.
                result = sumFractionResult;
            }
        }
        else {
            if(degNumerator <= degDenominator) {
                FactorFromQuotient factor = FactorFromQuotient.createFactor(integral.getIntegrand().unwrap().getOperand(0),
                        integral.getIntegrand().unwrap().getOperand(1), evaluator, true);
                Expression quotient = null;
                try {
                    // Any exception while dividing is swallowed, and a null quotient then ends the
                    // whole attempt with null, not with the fallback.
                    quotient = factor.getResult();
                } catch (Exception e) {
                    // a failed division leaves the quotient empty
                }
                if (quotient == null) {
                    return null;
                }
                // Only the last operand of the quotient result is checked for integrability,
                // although the returned step integrates the whole quotient.
                Integral rationalIntegral = new Integral((Variable) integral.getVariable().copy(),
                        quotient.copy().getOperand(quotient.getOperandCount() - 1));
                Logger.logTrace("[" + "IntegrationOfRationalFractionsOp" + "]" + " " +
                        rationalIntegral + "    input1= " + fraction);
                if (rationalIntegral.evaluate(evaluator) != null) {
                    Step[] steps = new Step[2];
                    steps[0] = factor;
                    steps[1] = ReturnIntegral.fromIntegral(integral, quotient);
                    return new RationalFractionIntegral(integral, steps);
                }

            } else if (degNumerator > degDenominator) {
                // Only a numerator that is a sum is factored here. The factored fraction is
                // expanded only when its numerator becomes a product or a power, and
                // sumFractionResult is passed on as the fallback.
                if (numerator.getType() == ExpressionType.SUM) {
                    try {
                        Logger.logTrace("[" + "IntegrationOfRationalFractionsOp" + "]" + " " +
                                "    input3= " + fraction);
                        FactorDenominatorOp factorOp = FactorDenominatorOp.factor((Quotient)integral.getIntegrand().unwrap(), evaluator);
                        if (factorOp != null) {
                            Quotient fractionF = (Quotient)factorOp.getResult();
                            if (fractionF.getNumerator().getType() == ExpressionType.PRODUCT
                                    || fractionF.getNumerator().getType() == ExpressionType.RAISEDEXPRESSION) {
                                return integrateSumFraction(integral, evaluator, sumFractionResult, fractionF, factorOp);
                            }
                        }
                    }
                    catch(StepException ex) {
                        // A StepException is printed and the method goes on to return the
                        // fallback.
                        ex.printStackTrace();
                    }
                }
            }
            result = sumFractionResult;
        }
        return result;
    }

    /**
     * Expands the fraction into a sum and checks that the sum can be integrated.
     * @param integral the original integral.
     * @param evaluator the evaluator.
     * @param result the step returned when the expansion gives nothing.
     * @param fractionE the fraction to expand.
     * @param factorOp the preceding factoring step, or null.
     * @return the steps, the given result if the expansion gives nothing, or null on failure.
     */
    public static RationalFractionIntegral integrateSumFraction(Integral integral, Evaluator evaluator, RationalFractionIntegral result,
                                                                Quotient fractionE, FactorDenominatorOp factorOp){
        // Returns the given result unchanged when ExpandFractionOp.create gives null or
        // isValidSubstitution rejects the sum. Any exception returns null and discards that
        // fallback too.
        try {
            ExpandFractionOp expandFractionOp = ExpandFractionOp.create(fractionE, evaluator);

            if (expandFractionOp != null) {
                Sum sum = (Sum) expandFractionOp.getResult();
                Logger.logTrace("[" + "IntegrationOfRationalFractionsOp" + "]" + " " +
                        sum + "    input2= " + fractionE);

                // The start time in milliseconds lets logDuration report how long the
                // isValidSubstitution check took.
                long start = (new Date()).getTime();
                boolean ok = ExpressionUtil.isValidSubstitution(sum, evaluator, ExpressionType.INTEGRAL);
                Logger.logDuration(start, RationalFractionIntegral.class.getSimpleName(), integral.toString());
                if (ok) {

                    // The steps run in order: the optional factoring, then the expansion, then the
                    // integral of the expanded sum.
                    ArrayList<Step> steps = new ArrayList<>();
                    if (factorOp != null) {
                        steps.add(factorOp);
                    }
                    steps.add(expandFractionOp);
                    steps.add(ReturnIntegral.fromIntegral(integral, sum));
                    result = new RationalFractionIntegral(integral, steps.toArray(new Step[0]));
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return  result;
    }

    /**
     * Attempts integration of a rational fraction.
     * Calls integrateRationalFraction.
     * @param stepContext the step context.
     * @return the step which holds the solved integral.
     */
    public RationalFractionIntegral integrate(StepContext stepContext) {
        Expression expr = stepContext.getExpression();
        // Returns null for any expression that is not an integral.
        if (expr.getType() != ExpressionType.INTEGRAL) {
            return null;
        }
        return integrateRationalFraction((Integral) expr, stepContext.getEvaluator());
    }

    /**
     * Attempts integration of a rational fraction.
     * Calls integrate(StepContext)
     * @param stepContext the step context.
     * @return the step which holds the solved integral.
     */
    @Override
    public Step apply(StepContext stepContext) {
        return integrate(stepContext);
    }

    /**
     * Describes integration of a rational fraction.
     * @return the math expression.
     */
    @Override
    public StatementText describe() {
        StatementText stat = new StatementText();
        // The same translated key is shown whichever route produced the steps.
        stat.appendTranslated("ExpandFractionOp", false, false);
        return stat;
    }

}
