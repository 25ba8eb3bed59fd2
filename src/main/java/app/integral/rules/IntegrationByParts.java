/*
 * Tries to rewrite an integral with the parts formula, giving v*u minus the integral of v*du.
 * integrateByParts picks u and dv from the shape of the integrand: products go through
 * splitFactors, while quotients, odd powers of sine or cosine, and logarithms or arc functions
 * each have their own case. It then screens the pair against a chain of exclusions, derives du
 * from u and gets v by asking the evaluator to integrate dv. The step is built only when the
 * evaluator can also evaluate the new integral of v*du. computeResult returns the stored formula
 * with the sign of the original integral, and describe shows u, du, v and dv.
 */
package app.integral.rules;

import java.util.ArrayList;

import algebra.solver.ExpressionUtil;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.Logger;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.TrigFunction;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

public class IntegrationByParts extends BaseStep implements StepFactory {
    /**
     * A static flag shared by every caller; while it is true, integrateByParts returns null at
     * once.
     */
    public static boolean disabled = false;
    /**
     * u * v_{integral} - {integral} v * u'
     */
    private final Sum partsFormula;

    /**
     * u is the factor kept as is and du is what SubstitutionRule.integrate gives for it; dv is the
     * factor integrated and v is the result the evaluator gave for it. Only describe reads these
     * four.
     */
    private final Expression du, u, dv, v;

    public IntegrationByParts(Integral original, Sum partsFormula, Expression u, Expression du, Expression v, Expression dv) {
        super(original);
        this.partsFormula = partsFormula;
        this.du = du;
        this.u = u;
        this.dv = dv;
        this.v = v;
    }

    /**
     * Returns null when no u and dv pair passes the checks, when du or v cannot be found, or when
     * the second integral cannot be evaluated.
     */
    public static IntegrationByParts integrateByParts(Integral integral, Evaluator evaluator) {
        IntegrationByParts integrationByParts = null;
        // Integrands for which IntegralBySubstitution.isTrigReducible is true are not tried here
        // at all.
        if (!disabled && !IntegralBySubstitution.isTrigReducible(integral.getIntegrand())) {
            Expression u = null, dv = null;
            Expression expr = integral.getIntegrand().copy().unwrap();
            Variable x = integral.getVariable();

            if (expr.getType() == ExpressionType.PRODUCT) {
                Expression[] factors = splitFactors((Product) expr);
                if (factors != null) {
                    u = factors[0];
                    dv = factors[1];
                }
            } else if (expr.getType() == ExpressionType.QUOTIENT && expr.getOperand(0).contains(ExpressionType.VARIABLE)) {
                if (expr.getOperand(0).getType() == ExpressionType.PRODUCT) {
                    Expression[] factors2 = splitFactors((Product) expr.getOperand(0));
                    Expression dvNumerator = null;
                    if (factors2 != null) {
                        u = factors2[0];
                        dvNumerator = factors2[1];
                    }
                    dv = new Quotient(dvNumerator, expr.getOperand(1));
                } else if(!expr.getOperand(0).contains(ExpressionType.ROOT)) {
                    u = expr.getOperand(0);
                    dv = new Quotient(new IntegerConstant(1), expr.getOperand(1));
                }
            } else if (expr.getType() == ExpressionType.RAISEDEXPRESSION
                    && (((Power) expr).getBase().getType() == ExpressionType.SINUS
                    || ((Power) expr).getBase().getType() == ExpressionType.COSINUS)
                    && ((Power) expr).getExponent().getType() == ExpressionType.INTEGER && ((Power) expr).getExponent().intValue() % 2 == 1) {
                // For an odd power such as sin^3 x, u = sin^2 x and dv = sin x, so u always has an
                // even exponent.
                int exp = ((Power) expr).getExponent().intValue();
                Expression b = ((Power) expr).getBase();
                u = new Power(b.copy(), exp - 1);
                dv = b.copy();
            } else if ((expr.getType() == ExpressionType.LOGARITHM
                    || (expr.getType() == ExpressionType.RAISEDEXPRESSION &&
                        ((Power) expr).getBase().unwrap().getType() == ExpressionType.LOGARITHM)
                    || (expr instanceof TrigFunction && expr.getType().toString().startsWith("ARC")))
                    && !expr.contains(ExpressionType.ROOT)) {
                // A lone logarithm, a power of a logarithm or an arc function is split against 1,
                // so ln x gives u = ln x and dv = 1. Arc functions are picked out by the "ARC"
                // prefix of their type name.
                u = expr;
                dv = new IntegerConstant(1);
            }
            // Rejects a u with secant or cosecant, and a dv containing a root unless dv is itself
            // a root. Rejects a trig dv paired with a u that contains a function, unless u is a
            // power of a trig function or a logarithm. Rejects a u whose first power has a
            // variable in its exponent, and a dv holding a power of e when u contains sine or
            // cosine.
            if (u != null && dv != null && (!u.contains(ExpressionType.SECANT) && !u.contains(ExpressionType.COSECANT)) && ((dv.getType() == ExpressionType.ROOT) || (!dv.contains(ExpressionType.ROOT)))
                && (!(dv instanceof TrigFunction) || !u.containsFunction() ||
                                        (u.getType() == ExpressionType.RAISEDEXPRESSION
                                            && ((Power) u).getBase() instanceof TrigFunction)
                                            ||  u.getType() == ExpressionType.LOGARITHM)
                    && !(u.contains(ExpressionType.RAISEDEXPRESSION)
                            && ((Power) u.find(ExpressionType.RAISEDEXPRESSION)).getExponent().contains(ExpressionType.VARIABLE))
                    && (!u.contains(ExpressionType.RAISEDEXPRESSION)
                        || !u.find(ExpressionType.RAISEDEXPRESSION).getOperand(0).contains(ExpressionType.VARIABLE)
                        || !u.find(ExpressionType.RAISEDEXPRESSION).getOperand(1).contains(ExpressionType.VARIABLE))
                    && !(dv.contains(ExpressionType.RAISEDEXPRESSION)
                        && ((Power) dv.find(ExpressionType.RAISEDEXPRESSION)).getBase().getType() == ExpressionType.E
                        && (u.contains(ExpressionType.SINUS) || u.contains(ExpressionType.COSINUS)))) {
                // du is taken from u with respect to the integration variable; null ends the
                // attempt.
                Expression du = SubstitutionRule.integrate(u, x);
                if (du != null) {
                    // integrate dv
                    Object[] calc = evaluator.collectSteps(new Integral(x, dv), 0);
                    // If the evaluator's result is still an integral, dv could not be integrated
                    // and the attempt ends.
                    if (calc != null && ((Expression) calc[0]).getType() != ExpressionType.INTEGRAL) {
                        Expression v = (Expression) calc[0];
                        // Also rejects an undefined v, a u that is a power of sine or cosine whose
                        // v is that same function, and a v that holds a logarithm containing a
                        // variable.
                        if (!v.isUndefined() && !(u.getType() == ExpressionType.RAISEDEXPRESSION
                            && (((Power) u).getBase().getType() == ExpressionType.SINUS
                                || ((Power) u).getBase().getType() == ExpressionType.COSINUS)
                            && (v.getType() == ExpressionType.SINUS || v.getType() == ExpressionType.COSINUS)
                            && ((Power) u).getBase().getType() == v.getType())
                            && !(v.find(ExpressionType.LOGARITHM) != null
                            && v.find(ExpressionType.LOGARITHM).contains(ExpressionType.VARIABLE))) {
                            Expression firstPart = new Product(v, u);
                            // For a definite integral, the v*u term is wrapped in an Integral with
                            // copies of the original bounds, so those bounds apply to it.
                            if (integral.isDefinite()) {
                                firstPart = new Integral(x, firstPart, integral.getLowerBound().copy(), integral.getUpperBound().copy(), true);
                            }

                            Expression secondPart = new Product(v, du);
                            // When du is the integer 1, for example with u = x, the second
                            // integrand is just a copy of v and not v*1.
                            if (du.getType() == ExpressionType.INTEGER && du.intValue() == 1) {
                                secondPart = v.copy();
                            }
                            // The second integral is made negative so that adding it in the Sum
                            // subtracts it.
                            Integral secondFactor = (Integral) new Integral(x, secondPart, integral.getLowerBound(), integral.getUpperBound()).setNegative(true);
                            Sum integrationByPartsFormula = new Sum(firstPart, secondFactor);

                            if (Logger.traceEnabled) {
                                System.out.printf("%-40s %-20s %-20s %-20s %-20s %n",
                                        "[" + IntegrationByParts.class.getSimpleName() + "]: secFactor= " + secondFactor,
                                        "u= " + u, "du= " + du, "dv= " + dv, "v= " + v);
                            }

                            // The value of evaluate is only tested against null and then dropped;
                            // the formula keeps the unevaluated second integral.
                            if (secondFactor.evaluate(evaluator) != null) {
                                integrationByParts = new IntegrationByParts(integral, integrationByPartsFormula, u, du, v, dv);
                            }
                        }
                    }
                }
            }
        }
        return integrationByParts;
    }

    /**
     * Splits a product into the factors u and dv for integration by parts.
     * A logarithm of the variable (possibly squared) is preferred as u, then an
     * inverse trigonometric factor, then the variable itself or its square.
     * Otherwise dv is the first exponential with a variable exponent, or else
     * the first trigonometric function of the variable.
     * @param factor the product to split
     * @return u and dv, or null if no split is found
     */
    public static Expression[] splitFactors(Product factor) {
        // splitFactors makes up to five passes over the factors, each one clearing the lists the
        // previous pass filled. The first pass that finds its target fixes either u or dv, and the
        // remaining factors are multiplied into the other.
        Expression u = null;
        Expression dv = null;
        ArrayList<Expression> uFactors = new ArrayList<>();
        ArrayList<Expression> dvFactors = new ArrayList<>();
        for (int i = 0; i < factor.getOperandCount(); i++) {
            // Pass one takes as u the first logarithm of the variable, or the first such logarithm
            // squared. Every other factor, including any later logarithm, goes to dvFactors.
            if (u == null && (factor.getOperand(i).unwrap().getType() == ExpressionType.LOGARITHM
                    || factor.getOperand(i).unwrap().getType() == ExpressionType.RAISEDEXPRESSION
                        && ((Power) factor.getOperand(i).unwrap()).getExponent().getType() == ExpressionType.INTEGER
                        && ((Power)factor.getOperand(i).unwrap()).getBase().getType() == ExpressionType.LOGARITHM
                        && ((Power)factor.getOperand(i).unwrap()).getExponent().intValue() == 2
                    ) && factor.getOperand(i).unwrap().contains(ExpressionType.VARIABLE)) {
                u = factor.getOperand(i).unwrap();
            } else {
                dvFactors.add(factor.getOperand(i).unwrap());
            }
        }
        if (u == null) {
            dvFactors.clear();
            for (int i = 0; i < factor.getOperandCount(); i++) {
                // Pass two has no u == null guard, so when several arc factors are present, the
                // last one ends up as u.
                if (factor.getOperand(i).unwrap().getType().toString().startsWith("ARC")) {
                    u = factor.getOperand(i).unwrap();
                }
                else {
                    dvFactors.add(factor.getOperand(i).unwrap());
                }
            }
        }
        if (u == null) {
            dvFactors.clear();
            for(int i = 0; i < factor.getOperandCount(); i++) {
                // Pass three finds the square by comparing strings, so x*e^x gives u = x. The pass
                // aborts with u null as soon as any other factor contains a sum.
                if (factor.getOperand(i).unwrap().getType() == ExpressionType.VARIABLE
                        || factor.getOperand(i).unwrap().toString().equals(factor.find(ExpressionType.VARIABLE) + "^2")) {
                    u = factor.getOperand(i).unwrap();
                }
                else {
                    if(factor.getOperand(i).contains(ExpressionType.SUM)) {
                        u = null;
                        break;
                    }
                    dvFactors.add(factor.getOperand(i).unwrap());
                }
            }
        }
        if (u == null) {
            dvFactors.clear();
            for (int i = 0; i < factor.getOperandCount(); i++) {
                // Pass four takes as dv the first power whose base is not a bare variable and
                // whose exponent holds a variable, so e^x * sin x gives dv = e^x and u = sin x.
                if ((dv == null && (factor.getOperand(i).unwrap().getType() == ExpressionType.RAISEDEXPRESSION
                        && ((Power) factor.getOperand(i).unwrap()).getBase().getType() != ExpressionType.VARIABLE
                        && ((Power) factor.getOperand(i).unwrap()).getExponent().contains(ExpressionType.VARIABLE)))) {
                    dv = factor.getOperand(i).unwrap();
                }
                else {
                    uFactors.add(factor.getOperand(i).unwrap());
                }
            }
        }
        else {
            dv = null;
        }
        if (dv == null && u == null) {
            uFactors.clear();
            // Pass five runs only when pass four found nothing, so x^3 * cos x gives dv = cos x
            // and u = x^3.
            for (int i = 0; i < factor.getOperandCount(); i++) {
                if ((dv == null && (factor.getOperand(i).unwrap() instanceof TrigFunction
                        && ((TrigFunction) factor.getOperand(i).unwrap()).getOperand(0).contains(ExpressionType.VARIABLE)))) {
                    dv = factor.getOperand(i).unwrap();
                } else {
                    uFactors.add(factor.getOperand(i).unwrap());
                }
            }
        }
        // Whichever side was chosen directly, the other side is the product of the factors left
        // over.
        if (dv != null) {
            u = ExpressionUtil.toProduct(uFactors);
        } else if(u != null) {
            dv = ExpressionUtil.toProduct(dvFactors);
        }
        Expression[] res = null;
        // Drops a dv that is a power with a constant base, such as 2^x, when containsExpression
        // finds that expression in u too. Returns null when no pair is found.
        if (u != null && dv != null && !(dv.getType() == ExpressionType.RAISEDEXPRESSION
                && !((Power) dv).getBase().contains(ExpressionType.VARIABLE) && u.containsExpression(dv.getType(), dv))) {
            res = new Expression[2];
            res[0] = u;
            res[1] = dv;
        }
        return res;
    }

    /**
     * Creates new integral.
     * @return the new integral.
     */
    @Override
    protected Expression computeResult() {
        // The copy keeps partsFormula unchanged when the returned result is modified.
        return partsFormula.copy().setNegative(operands[0].isNegative());
    }

    /**
     * Attempts integration by parts using the formula: ∫uv′=u*v−∫v*u′
     * Calls integrateByParts.
     * @param stepContext the step context.
     * @return the step which holds the solved integral.
     */
    public IntegrationByParts integrate(StepContext stepContext) {
        Expression expr = stepContext.getExpression();
        // Returns null for any expression that is not an integral.
        if (expr.getType() != ExpressionType.INTEGRAL) {
            return null;
        }
        return integrateByParts((Integral) expr, stepContext.getEvaluator());
    }

    /**
     * Attempts integration by parts using the formula: ∫uv′=u*v−∫v*u′
     * Calls integrate(StepContext)
     * @param stepContext the step context.
     * @return the step which holds the solved integral.
     */
    @Override
    public Step apply(StepContext stepContext) {
        return integrate(stepContext);
    }

    /**
     * Describes integration by parts using the formula: ∫uv′=u*v−∫v*u′
     * @return the resulting math expression.
     */
    @Override
    public StatementText describe() {
        StatementText statementText = new StatementText();
        statementText.appendTranslated("Integration by parts:", false, true);
        // The labels u, v and u*v are plain Variables, built only to display the formula.
        statementText.appendExpression(new Equation(new Integral(new Variable("v"), new Variable("u")),
                new Sum(new Variable("u*v"), new Integral(new Variable("u"), new Variable("v")).setNegative(true)), Relation.EQ));
        statementText.appendTranslated("where: u =", true, true);
        statementText.appendExpression(u);
        statementText.appendText(" → du = ");
        statementText.appendExpression(du);
        statementText.appendTranslated("and", true, true);
        statementText.appendText("v = ");
        statementText.appendExpression(v);
        statementText.appendText(" → dv = ");
        statementText.appendExpression(dv);
        return statementText;
    }
}
