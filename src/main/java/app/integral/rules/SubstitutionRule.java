/*
 * Performs a u-substitution on an integral and builds its explanation. applySubstitution replaces
 * the integration variable with u and multiplies by the derivative of u, which integrate obtains
 * by running the evaluator on a Differentiation. It then maps any bounds by substituting them into
 * a second expression. computeResult passes it the values captured by the constructor, and
 * describe rebuilds the text from the stored result. integrate temporarily overrides static
 * switches that belong to other rules and sets them back before it returns.
 */
package app.integral.rules;

import app.solve.Evaluator;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Differentiation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.Tangent;
import app.model.BaseStep;
import app.model.StepException;
import mm.rules.algebra.EliminateFractionalExponentRule;
import mm.rules.algebra.MoveToOtherSideRule;
import mm.rules.algebra.TrigSquareIdentity;
import algebra.steps.Substitute;
import mm.rules.trig.TrigSubstitution;
import algebra.solver.ExpressionUtil;

class SubstitutionRule extends BaseStep {

    private final Expression integrand;
    private final Expression substitution;
    private final Expression integrandExpr;
    private final boolean inverted;

    /**
     * replacement is kept in integrand and later passed as u. variable is kept in substitution,
     * which maps the bounds and appears in the description. integrand is kept in integrandExpr,
     * the expression the substitution is applied to.
     */
    public SubstitutionRule(Integral expression, Expression replacement, Expression variable, Expression integrand, boolean inverted) {
        super(expression);
        this.integrand = replacement;
        this.substitution = variable;
        this.integrandExpr = integrand;
        this.inverted = inverted;
    }

    /**
     * Returns the derivative of expression with respect to variable, which serves as the du
     * factor, or null when the evaluator yields no result.
     */
    public static Expression integrate(Expression expression, Variable variable) {
        // Tangent or cotangent of a bare variable is answered directly, as 1 + tan² for tangent
        // and as -(1 + cot²) for cotangent, without running the evaluator.
        if (expression.type() == ExpressionType.TANGENT && expression.operand(0).unwrap().type() == ExpressionType.VARIABLE) {
            return new Sum(new IntegerConstant(1), new Power(expression.copy(), 2));
        } else if (expression.type() == ExpressionType.COTANGENT && expression.operand(0).unwrap().type() == ExpressionType.VARIABLE) {
            return new Sum(new IntegerConstant(1), new Power(expression.copy(), 2)).setInverted(true);
        } else {
            // Rule switches are changed while differentiating and restored afterwards
            boolean fractionalExponentEnabled = EliminateFractionalExponentRule.enabled;
            boolean moveToOtherSideEnabled = MoveToOtherSideRule.enabled;
            boolean skipNonVariable = TrigSubstitution.skipNonVariable;
            boolean squareIdentityDisabled = TrigSquareIdentity.disabled;
            // Only these two switches are set here; the other two are saved and restored, which
            // undoes any change made to them while differentiating.
            TrigSubstitution.skipNonVariable = true;
            TrigSquareIdentity.disabled = true;
            Evaluator solver = new Evaluator();
            // results[0] holds the evaluated derivative; a null array means differentiation
            // produced nothing.
            Object[] results = solver.collectSteps(new Differentiation(variable, expression), 0);
            // These two are restored before the simplification pass, while the trig switches stay
            // overridden until that pass ends.
            EliminateFractionalExponentRule.enabled = fractionalExponentEnabled;
            MoveToOtherSideRule.enabled = moveToOtherSideEnabled;
            if (results != null) {
                Expression solution = (Expression) results[0];
                // A second pass simplifies the derivative; if it yields nothing, the unsimplified
                // derivative is kept.
                Object[] simplifiedResults = solver.collectSteps(solution, 0);
                if (simplifiedResults != null) {
                    solution = (Expression) simplifiedResults[0];
                }
                TrigSubstitution.skipNonVariable = skipNonVariable;
                TrigSquareIdentity.disabled = squareIdentityDisabled;
                // A sin(v)/cos(v) quotient is rewritten as tan(v) and keeps the quotient's flags.
                if (solution.type() == ExpressionType.QUOTIENT && ((Quotient) solution).getNumerator().type() == ExpressionType.SINUS && ((Quotient) solution).getDenominator().type() == ExpressionType.COSINUS) {
                    solution = new Tangent(((Quotient) solution).getNumerator().operand(0)).copy().withFlags(solution.getFlags());
                }
                return solution;
            } else {
                // The null path also restores the trig switches, so every exit leaves all four
                // switches as they were found.
                TrigSubstitution.skipNonVariable = skipNonVariable;
                TrigSquareIdentity.disabled = squareIdentityDisabled;
                return null;
            }
        }
    }

    public static Expression applySubstitution(Expression integralExpr, Integral integralObj, Expression originalExpr, Expression u, boolean inverseSub) {
        Expression solution = null;

        try {
            Expression inner = integralExpr;
            // The integration variable is replaced by u; when u is null, the integrand is used
            // unchanged.
            if (u != null) {
                inner = new Substitute(integralExpr, integralObj.getVariable(), u).advance();
            }

            Variable intVariable;
            // In a forward substitution, the new variable is the first variable inside u, taken
            // un-inverted, and the integrand is multiplied by du. A du of exactly integer 1 is
            // left out, so no factor of 1 appears.
            if (!inverseSub) {
                intVariable = (Variable) u.findOfType(ExpressionType.VARIABLE).copy().setInverted(false);
                Expression du = integrate(u, intVariable);
                if (du == null) return null;

                if (du.type() != ExpressionType.INTEGER || du.intValue() != 1) {
                    inner = new Product(inner, du);
                }
            } else {
                // An inverse substitution takes its variable from the integrand and adds no du
                // factor.
                intVariable = (Variable) integralExpr.findOfType(ExpressionType.VARIABLE).copy().setInverted(false);
            }

            // Each old bound is substituted into originalExpr: with originalExpr x^2 and bounds 1
            // and 3, the new bounds are 1 and 9.
            if (integralObj.hasBounds()) {
                Expression lower = integralObj.getLower();
                lower = new Substitute(originalExpr.copy(), integralObj.getVariable(), lower).advance();

                Expression upper = integralObj.getUpper();
                upper = new Substitute(originalExpr.copy(), integralObj.getVariable(), upper).advance();

                // If either mapped bound is NaN or infinite, no integral is built and null is
                // returned.
                if (!ExpressionUtil.isNaNOrInfinite(lower) && !ExpressionUtil.isNaNOrInfinite(upper)) {
                    solution = new Integral(intVariable, inner, lower, upper).withFlags(integralObj.getFlags());
                }
            } else {
                solution = new Integral(intVariable, inner).withFlags(integralObj.getFlags());
            }
        } catch (StepException e) {
            // A failing step is printed as a stack trace and null is returned, because solution is
            // assigned only at the end of each branch.
            e.printStackTrace();
        }

        return solution;
    }

    @Override
    protected Expression computeResult() {
        Expression result = applySubstitution(this.integrandExpr, (Integral) operands[0], this.substitution, this.integrand, this.inverted);
        // A null from applySubstitution passes through as null, meaning the substitution could not
        // be carried out.
        if (result != null) {
            return result.copy();
        }
        return null;
    }

    @Override
    public StatementText describe() {
        StatementText stepText = new StatementText();
        // result is read here, so describe needs computeResult to have produced a non-null
        // integral; the new variable is taken back from that integral.
        Variable intVar = (Variable) result.findOfType(ExpressionType.VARIABLE).copy().setInverted(false);
        stepText.appendTranslated("Substitute", false, true);
        stepText.appendExpression(intVar);
        stepText.appendText(" = ");
        stepText.appendExpression(this.substitution);
        stepText.appendTranslated("so", true, true);
        stepText.appendText("d" + intVar);
        stepText.appendText(" = ");
        // du is recomputed by differentiating the substitution with respect to that variable. It
        // is followed by d and the first variable of the substitution, giving text of the form:
        // Substitute u = s so du = s' dx.
        stepText.appendExpression(integrate(this.substitution, intVar));
        stepText.appendText("d" + this.substitution.findOfType(ExpressionType.VARIABLE).copy().setInverted(false).toString());
        return stepText;
    }
}
