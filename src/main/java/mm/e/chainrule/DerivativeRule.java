/*
 * Differentiates one Differentiation node by matching the normalized shape of its operand against
 * a table of basic derivative rules. As a StepFactory, apply hands a differentiation to
 * createDerivativeStep, which returns null for shapes it declines, a SimplifyStep that first
 * rewrites a root as a power, or a new DerivativeRule. computeResult on that rule builds the
 * one-step result and, as a side effect, fills ruleName, pendingRule and signFlipped. describe
 * reads those three fields, so it gives the intended text only after computeResult has run.
 * Results may still hold Differentiation nodes that later steps go on to work out.
 */
package mm.e.chainrule;

import java.util.ArrayList;

import algebra.solver.ExpressionUtil;
import math.base.Messages;
import math.base.StatementText;
import math.expr.AbsoluteValue;
import math.expr.IntegerConstant;
import math.expr.Constant;
import math.expr.Differentiation;
import math.expr.Equation;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Symbol;
import math.expr.Variable;
import math.expr.trig.Cosecant;
import math.expr.trig.Cosine;
import math.expr.trig.Cotangent;
import math.expr.trig.Secant;
import math.expr.trig.Sine;
import math.expr.trig.Tangent;
import math.expr.trig.TrigFunction;
import app.func.hyperbolic.Cosech;
import app.func.hyperbolic.Cosh;
import app.func.hyperbolic.Coth;
import app.func.hyperbolic.Sech;
import app.func.hyperbolic.Sinh;
import app.func.hyperbolic.Tanh;
import app.func.inversetrig.ArcCos;
import app.func.inversetrig.ArcCot;
import app.func.inversetrig.ArcSin;
import app.func.inversetrig.ArcTan;
import app.func.inversehyperbolic.ArcCosh;
import app.func.inversehyperbolic.ArcCoth;
import app.func.inversehyperbolic.ArcSech;
import app.func.inversehyperbolic.ArcSinh;
import app.func.inversehyperbolic.ArcTanh;
import app.solve.StepContext;
import app.model.BaseStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import algebra.fractions.MoveExponent;
import app.rules.algebra.ConvertToExponent;

/**
 * A step and a step factory in one class. The public no-argument instance only answers apply, and
 * the private constructor builds the instance that carries an actual differentiation as its single
 * operand.
 */
public class DerivativeRule extends BaseStep implements StepFactory {

    /**
     * The differentiation variable taken from the Differentiation node. substituteVariables wraps
     * factors in new Differentiation nodes over this variable.
     */
    private Expression variableNode;

    /**
     * A copy of the differentiated operand, made in the constructor. computeResult declares a
     * local of the same name, so inside that method the name means the variable.
     */
    private Expression expression;

    /**
     * Picks the child that holds the variable so a product can be split into a constant part and a
     * variable factor. A bare variable or a power gives 0 at once. Otherwise the result is the
     * index of the first child that contains a variable, and 0 when no child does. For example 2·x
     * gives 1 and x·3 gives 0.
     */
    public static int findVariableIndex(Expression expression) {
        int result = 0;
        if (expression.getType() == ExpressionType.VARIABLE
            || expression.getType() == ExpressionType.RAISEDEXPRESSION) {
            return result;
        }
        // Only the first matching child counts. Any later children that hold a variable are left
        // in the rest of the product.
        for (int i = 0; i < expression.getChildCount(); i++) {
            if (expression.getChild(i).containsType(ExpressionType.VARIABLE)) {
                return i;
            }
        }
        return result;
    }

    /**
     * Applies the constant-factor rule to a product. Factors without a variable are kept as they
     * are, and every factor with one becomes its own Differentiation node, so 3·x becomes 3·d(x).
     * The new product has the same number of factors in the same order.
     */
    private Product substituteVariables(Product product) {
        ArrayList<Expression> factors = new ArrayList<Expression>();
        for (int i = 0; i < product.getChildCount(); i++) {
            if (!product.getChild(i).containsType(ExpressionType.VARIABLE)) {
                factors.add(product.getChild(i));
            } else {
                // The factor is placed under a new Differentiation without being copied here.
                factors.add(new Differentiation(variableNode, product.getChild(i)));
            }
        }
        return new Product(factors.toArray(new Expression[factors.size()]));
    }

    /**
     * The general formula shown under the description, for example d(c·f(x)) = c·d(f(x)). It stays
     * null for rules that have no formula, such as the zero result for constants.
     */
    private Expression pendingRule;
    /**
     * A message key translated by describe. When signFlipped is set it holds text that is already
     * translated and joined by a newline.
     */
    private String ruleName = "";
    /**
     * Set only in the quotient branch that keeps a numerator other than 1 in front of the
     * derivative. It tells describe not to translate ruleName again.
     */
    private boolean signFlipped = false;

    /**
     * Builds the derivative of a logarithm whose left part is the base and right part the
     * argument. A base of type E gives 1/x for ln x. Any other base a gives 1/(x·ln a) through a
     * natural Logarithm, so log base 2 of x gives 1/(x·ln 2).
     */
    static Expression logDerivativeExpression(Logarithm logarithm) {
        return logarithm.getLeft().getType() == ExpressionType.E
            ? new Quotient(new IntegerConstant(1), logarithm.getRight())
            : new Quotient(new IntegerConstant(1), new Product(logarithm.getRight(), new Logarithm(new EulerConstant(), logarithm.getLeft())));
    }

    /**
     * The factory instance. It holds no operand, so it is used through apply and not through
     * computeResult.
     */
    public DerivativeRule() { }

    /**
     * The differentiation itself is the single operand. Its variable is kept as variableNode, and
     * its operand is copied again here.
     */
    private DerivativeRule(Differentiation differentiation, Expression variable, Expression source) {
        // BaseStep is given an array of one slot, and the slot is filled on the next line.
        super(new Expression[1]);
        operands[0] = differentiation;
        variableNode = variable;
        // Kept separately from operands so the stored differentiation node and this copy are
        // different objects.
        expression = differentiation.getChild(0).copy();
    }

    /**
     * Decides whether this rule can take the differentiation and returns the step that will do it,
     * or null when another rule must handle it. It checks a normalized copy of the operand. An
     * operand with no variable at all is always accepted, and computeResult turns it into zero.
     * With a variable, each expression type has its own rule for acceptance. A root is the one
     * case that changes the differentiation in place: its operand is replaced by an exponent form
     * and wrapped in a SimplifyStep.
     */
    public static Step createDerivativeStep(Differentiation differentiation) {
        Expression source = differentiation.getVariable();
        // The same copy-and-normalize step runs again in computeResult, so both methods classify
        // the operand in the same way.
        Expression inner = differentiation.getChild(0).copy().normalize();
        if (inner.containsType(ExpressionType.VARIABLE)) {
            switch (inner.getType()) {
            // A product is accepted when it has more than one factor and countVariables gives
            // exactly 1. It is also accepted when it has more than one factor, countVariables
            // gives 0, and it contains an E or a CONSTANT node. Every other product returns null.
            case PRODUCT:
                Product product = (Product) inner;
                if (!(product.getChildCount() > 1 && ExpressionUtil.countVariables(product) == 1)) {
                    if (!(product.getChildCount() > 1 && ExpressionUtil.countVariables(product) == 0)
                        || (!product.containsType(ExpressionType.E) && !product.containsType(ExpressionType.CONSTANT))) {
                        return null;
                    }
                }
                break;
            // |x| is accepted, while |2x| is declined because its argument holds a variable
            // without being a bare variable. An argument with no variable passes as well.
            case ABSOLUTEVALUE:
                if (((AbsoluteValue) inner).getArgument().getType() != ExpressionType.VARIABLE
                    && ((AbsoluteValue) inner).getArgument().containsType(ExpressionType.VARIABLE)) {
                    return null;
                }
                break;
            // x/(x+1) is declined because the variable is on both sides. Otherwise the quotient
            // passes if either side is a product, variable or power with countVariables equal to
            // 1. So x/2 passes on its numerator, but 3/(x+1) is declined because neither side has
            // such a shape.
            case QUOTIENT:
                Quotient quotient = (Quotient) inner;
                Expression quotientNumerator = quotient.getLeft();
                Expression quotientDenominator = quotient.getRight();
                // Once this test fails, at most one side holds a variable, so the checks below
                // only test which side has a usable shape.
                if (quotientNumerator.containsType(ExpressionType.VARIABLE) && quotientDenominator.containsType(ExpressionType.VARIABLE)) {
                    return null;
                } else if (!(quotientNumerator.getType() == ExpressionType.PRODUCT
                             || quotientNumerator.getType() == ExpressionType.VARIABLE
                             || quotientNumerator.getType() == ExpressionType.RAISEDEXPRESSION)
                           || ExpressionUtil.countVariables(quotientNumerator) != 1) {
                    // Reached only when the numerator failed the shape test. The denominator then
                    // gets the same test.
                    if (!(quotientDenominator.getType() == ExpressionType.PRODUCT
                          || quotientDenominator.getType() == ExpressionType.VARIABLE
                          || quotientDenominator.getType() == ExpressionType.RAISEDEXPRESSION)
                        || ExpressionUtil.countVariables(quotientDenominator) != 1) {
                        return null;
                    }
                }
                break;
            // The left child is the base and the right child the argument. A variable base or a
            // negative argument is declined. If the argument holds a variable, it must be the bare
            // variable itself, so ln x passes and ln(2x) is declined.
            case LOGARITHM:
                if (((Logarithm) inner).getLeft().getType() != ExpressionType.VARIABLE
                    && !((Logarithm) inner).getRight().isNegative()) {
                    if (((Logarithm) inner).getRight().getType() != ExpressionType.VARIABLE
                        && ((Logarithm) inner).getRight().containsType(ExpressionType.VARIABLE)) {
                        return null;
                    }
                    break;
                }
                return null;
            // Roots are not differentiated directly. ConvertToExponent rewrites the root as a
            // power, and the SimplifyStep records that rewrite so that a later pass sees the power
            // form. A StepException here means this rule declines the root.
            case ROOT:
                try {
                    stepArray = new Step[1];
                    Step convertStep = new ConvertToExponent((Root) inner);
                    stepArray[0] = convertStep;
                    Expression advanced = convertStep.advance();
                    // The rewritten operand takes over the properties of the original root, such
                    // as its sign.
                    advanced.setProperties(inner.getProperties());
                    // This changes the caller's Differentiation node, not a copy of it.
                    differentiation.setChild(0, advanced);
                    return new SimplifyStep(differentiation, stepArray);
                } catch (StepException e1) {
                    return null;
                }
            // These shapes need no extra test because computeResult has a direct rule for each
            // one.
            case INTEGER:
            case CONSTANT:
            case VARIABLE:
            case E:
            case SUM:
                break;
            // Three power shapes are accepted: e raised to a Constant or Variable instance, an
            // integer raised to a variable such as 2^x, and any power whose base is a variable,
            // which includes x^x. A power such as e^(2x) is declined because its exponent is a
            // product.
            case RAISEDEXPRESSION:
                Power power = (Power) inner;
                if ((power.getLeft().getType() != ExpressionType.E
                     || (!(power.getRight() instanceof Constant) && !(power.getRight() instanceof Variable)))
                    && (power.getLeft().getType() != ExpressionType.INTEGER
                        || power.getRight().getType() != ExpressionType.VARIABLE)
                    && power.getLeft().getType() != ExpressionType.VARIABLE) {
                    return null;
                }
                break;
            // These inverse functions are always declined when the operand holds a variable.
            case ARCCSC:
            case ARCSEC:
                return null;
            // Any other type is accepted only if it is a TrigFunction whose argument is a bare
            // variable or a parenthesized variable. So sin x passes and sin(2x) is declined.
            default:
                if (inner instanceof TrigFunction) {
                    if (!(inner.getChild(0).getType() == ExpressionType.VARIABLE
                          || (inner.getChild(0).getType() == ExpressionType.PARENTHESES
                              && inner.getChild(0).getChild(0).getType() == ExpressionType.VARIABLE))) {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        }
        // The normalized copy is passed on, but the constructor makes its own copy from the
        // differentiation again.
        return new DerivativeRule(differentiation, source, inner);
    }

    /**
     * The power rule. It builds n·b^(n + (-1)) from copies of the base b and the exponent n, and
     * keeps the sign of the original power. For example x^3 gives 3·x^(3 + -1), and simplifying
     * the sum is left to later steps.
     */
    static Expression reciprocalPower(Expression expression) {
        return new Product(((Power) expression).getRight().copy(), new Power(((Power) expression).getLeft().copy(), new Sum(((Power) expression).getRight()
                                                                                                        .copy(), new IntegerConstant(-1)))).withNegative(expression.isNegative());
    }

    /**
     * Works out the derivative of the single differentiation operand by switching on the type of
     * its normalized operand. The result is either a finished expression or a rewritten form that
     * still contains Differentiation nodes. Almost every branch gives the result the sign
     * inner.isNegative() XOR operands[0].isNegative(), so -(d/dx(-x)) gives +1. Rules whose
     * formula carries a minus sign invert that XOR. The branches also set the fields that describe
     * reads.
     */
    @Override
    public Expression computeResult() {
        // The differentiation variable (null in prime notation), which shadows the field of the
        // same name in this method.
        Expression expression = ((Differentiation) operands[0]).getVariable();
        // A null variable stays null, and the copies below keep it that way in every
        // Differentiation they build.
        expression = expression == null ? null : expression.copy();
        // This copy is what the quotient branch changes with setChild, so the changes do not touch
        // the stored differentiation node directly.
        Expression inner = operands[0].getChild(0).copy().normalize();
        Expression computed = null;
        // Any operand without a variable has derivative zero, whatever its shape.
        if (!inner.containsType(ExpressionType.VARIABLE)) {
            ruleName = "der_const_zero";
            computed = new IntegerConstant(0);
        } else {
            switch (inner.getType()) {
            // With a single variable factor, the product is rewritten by substituteVariables into
            // constant factors times a nested Differentiation. A product of constants that
            // contains e or a named constant returns zero at once. Any other product is returned
            // as it is, with only its sign combined.
            case PRODUCT:
                ruleName = "pull_const_der";
                Product product = (Product) inner;
                if (product.getChildCount() > 1 && ExpressionUtil.countVariables(product) == 1) {
                    pendingRule = new Equation(new Differentiation(expression, new Product(new Variable("c"), new Variable("f(x)"))),
                                               new Product(new Variable("c"), new Differentiation(expression, new Variable("f(x)"))), Relation.EQ);
                    // The rule text is fixed before the rewrite. The sign combination below is
                    // applied to the rewritten product.
                    product = substituteVariables(product);
                } else if (product.getChildCount() > 1 && ExpressionUtil.countVariables(product) == 0
                           && (product.containsType(ExpressionType.E) || product.containsType(ExpressionType.CONSTANT))) {
                    // This branch returns straight away, so no sign combination is applied to the
                    // zero.
                    ruleName = "der_const_zero";
                    computed = new IntegerConstant(0);
                    return computed;
                }
                computed = product.withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            // d(x) = 1, with the sign taken from the operand and the differentiation. For example
            // d(-x) gives -1.
            case VARIABLE:
                ruleName = "der_var1";
                computed = new IntegerConstant(1).withSign(inner.isNegative() ^ operands[0].isNegative());
                break;
            // Integers, named constants and e are constants, so their derivative is zero. These
            // cases are met only when the operand has a variable elsewhere in its tree.
            case INTEGER:
            case CONSTANT:
                ruleName = "der_const_zero";
                computed = new IntegerConstant(0);
                break;
            case E:
                ruleName = "der_const_zero";
                computed = new IntegerConstant(0);
                break;
            case QUOTIENT:
                // A quotient is not handled by the quotient rule. createDerivativeStep only lets
                // through quotients with a variable on one side, so the constant side is pulled
                // out as a factor, or the variable denominator is moved up as a negative exponent
                // by MoveExponent.
                Quotient derivableQuotient = (Quotient) inner;
                // The rule reads c/u from the bottom up: inner2nd is the quotient's denominator and
                // "denominator" its numerator (1/x gives x^-1, x^2/3 gives 1/3 times x^2).
                Expression inner2nd = derivableQuotient.getDenominator();
                Expression denominator = derivableQuotient.getNumerator();
                Expression otherExpression;
                Quotient otherQuotient;
                int variableIndex;
                // A guard that repeats the test made at the top of the method.
                if (!derivableQuotient.containsType(ExpressionType.VARIABLE)) {
                    ruleName = "der_const_zero";
                    computed = new IntegerConstant(0);
                    break;
                }
                // The variable is in the denominator. Each branch below that succeeds ends with
                // its own break. Only a StepException from MoveExponent reaches the fallback after
                // these branches.
                if (inner2nd.containsType(ExpressionType.VARIABLE)) {
                    variableIndex = findVariableIndex(inner2nd);
                    // Power in the denominator, such as a constant over x^2. When the numerator is
                    // the integer 1, only the moved form is differentiated. Otherwise the
                    // numerator is kept as a constant factor in front of the derivative.
                    if (inner2nd.getType() == ExpressionType.RAISEDEXPRESSION) {
                        try {
                            Step moveStep = new MoveExponent(inner2nd);
                            Expression advanced = moveStep.advance();
                            ruleName = "move_denom_other_sign";
                            // 1/x^2 gives d(moved form) directly, while 5/x^2 gives 5·d(moved
                            // form) and both rule texts.
                            if (denominator.getType() == ExpressionType.INTEGER && denominator.intValue() == 1) {
                                computed = new Differentiation(expression, advanced.copy()).withNegative(inner.isNegative() ^ operands[0].isNegative());
                            } else {
                                // ruleName is translated here because it joins two messages with a
                                // newline, which describe shows as it is.
                                signFlipped = true;
                                ruleName = Messages.translate(ruleName, false, true) + "\n" + Messages.translate("der_const_zero", true, true);
                                pendingRule = new Equation(new Differentiation(new Variable("x"), new Variable("c*u")),
                                                           new Product(new Variable("c"), new Differentiation(new Variable("x"), new Variable("u"))),
                                                           Relation.EQ);
                                computed = new Product(denominator, new Differentiation(expression, advanced.copy())).withNegative(inner.isNegative() ^ operands[0]
                                                       .isNegative());
                            }
                            break;
                        } catch (StepException moveException) {
                            // fall back to swapping the operands below
                        }
                    } else if (inner2nd.getType() != ExpressionType.VARIABLE) {
                        // A product in the denominator, such as 5/(2x): findVariableIndex gives 1,
                        // so otherExpression is 1/x and the result is 5/2 · d(1/x).
                        otherExpression = new Quotient(new IntegerConstant(1), inner2nd.getChild(variableIndex));
                        // The variable factor is replaced by 1, so the rest of the product is left
                        // as the constant part. This changes inner2nd in place.
                        inner2nd.setChild(variableIndex, new IntegerConstant(1));
                        // With two factors, the constant part collapses to the other factor, so
                        // 2·1 becomes 2. With more factors, the 1 stays inside the product.
                        if (inner2nd.getChildCount() == 2) {
                            if (variableIndex == 0) {
                                inner2nd = inner2nd.getChild(1);
                            } else if (variableIndex == 1) {
                                inner2nd = inner2nd.getChild(0);
                            }
                        }
                        // The numerator over the rest of the denominator forms the constant factor
                        // c in c·d(u).
                        otherQuotient = new Quotient(denominator, inner2nd);
                        ruleName = "pull_const_der";
                        pendingRule = new Equation(new Differentiation(new Variable("x"), new Variable("c*u")),
                                                   new Product(new Variable("c"), new Differentiation(new Variable("x"), new Variable("u"))),
                                                   Relation.EQ);
                        // If inner2nd is not a power, product or variable, findVariableIndex and
                        // getChild work on whatever children it has.
                        computed = new Product(otherQuotient, new Differentiation(expression, otherExpression)).withNegative(inner.isNegative() ^ operands[0]
                                               .isNegative());
                        break;
                    } else {
                        // A bare variable is wrapped as x^1 so MoveExponent gets the power form it
                        // works on. A numerator other than the integer 1 stays as a factor of
                        // the moved form.
                        try {
                            ruleName = "move_denom_other_sign";
                            // 3/x moves x^1 and gives d(3·moved form), while 1/x gives d(moved
                            // form) alone.
                            Step moveStep = new MoveExponent(new Power(inner2nd, new IntegerConstant(1)));
                            Expression advanced = moveStep.advance();
                            // Unlike the power branch above, the numerator goes inside the new
                            // Differentiation, not in front of it.
                            if (!(denominator.getType() == ExpressionType.INTEGER && denominator.intValue() == 1)) {
                                advanced = new Product(denominator, advanced.copy());
                            }
                            computed = new Differentiation(expression, advanced.copy()).withNegative(inner.isNegative() ^ operands[0].isNegative());
                            break;
                        } catch (StepException moveException) {
                            // fall back to swapping the operands below
                        }
                    }
                    // Fallback when MoveExponent throws. The quotient is rebuilt from its
                    // numerator and denominator and handed back as an unchanged Differentiation,
                    // with the rule name already set.
                    derivableQuotient.setChild(0, denominator);
                    derivableQuotient.setChild(1, inner2nd);
                    computed = new Differentiation(expression, derivableQuotient).withNegative(inner.isNegative() ^ operands[0].isNegative());
                } else {
                    // Variable only in the numerator. When the numerator is a product,
                    // findVariableIndex picks the factor to split out.
                    variableIndex = findVariableIndex(denominator);
                    // x^2/3 gives 1/3 · d(x^2). A bare variable in the next branch is handled the
                    // same way: x/3 gives 1/3 · d(x).
                    if (denominator.getType() == ExpressionType.RAISEDEXPRESSION) {
                        ruleName = "pull_const_der";
                        pendingRule = new Equation(new Differentiation(new Variable("x"), new Variable("c*u")),
                                                   new Product(new Variable("c"), new Differentiation(new Variable("x"), new Variable("u"))),
                                                   Relation.EQ);
                        // The denominator is used as it is. It is known to hold no variable here.
                        otherExpression = new Quotient(new IntegerConstant(1), inner2nd);
                        computed = new Product(otherExpression, new Differentiation(expression, denominator)).withNegative(inner.isNegative() ^ operands[0]
                                               .isNegative());
                    } else if (denominator.getType() == ExpressionType.VARIABLE) {
                        otherExpression = new Quotient(new IntegerConstant(1), inner2nd);
                        ruleName = "pull_const_der";
                        pendingRule = new Equation(new Differentiation(new Variable("x"), new Variable("c*u")),
                                                   new Product(new Variable("c"), new Differentiation(new Variable("x"), new Variable("u"))),
                                                   Relation.EQ);
                        computed = new Product(otherExpression, new Differentiation(expression, denominator)).withNegative(inner.isNegative() ^ operands[0]
                                               .isNegative());
                    } else {
                        // A product in the numerator, such as 4x/3: the index is 1, so x is split
                        // out, the numerator collapses to 4, and the result is (1/3 · 4) · d(x).
                        otherExpression = denominator.getChild(variableIndex);
                        // The numerator is changed in place, as with the denominator in the branch
                        // above. With more than two factors, the 1 stays in the product.
                        denominator.setChild(variableIndex, new IntegerConstant(1));
                        if (denominator.getChildCount() == 2) {
                            if (variableIndex == 0) {
                                denominator = denominator.getChild(1);
                            } else if (variableIndex == 1) {
                                denominator = denominator.getChild(0);
                            }
                        }
                        // The constant part is 1 over the denominator times what remains of the
                        // numerator, and the split-out factor is the only part still
                        // differentiated.
                        otherQuotient = new Quotient(new IntegerConstant(1), inner2nd);
                        Product factorProduct = new Product(otherQuotient, denominator);
                        ruleName = "pull_const_der";
                        pendingRule = new Equation(new Differentiation(new Variable("x"), new Variable("c*u")),
                                                   new Product(new Variable("c"), new Differentiation(new Variable("x"), new Variable("u"))),
                                                   Relation.EQ);
                        computed = new Product(factorProduct, new Differentiation(expression, otherExpression)).withNegative(inner.isNegative() ^ operands[0].isNegative());
                    }
                }
                break;
            case RAISEDEXPRESSION:
                // The default text is the power rule. The special cases below replace it before
                // they break.
                ruleName = "bring_pow_base_reduce1";
                Power power = (Power) inner;
                // With the variable in both base and exponent, such as x^x, the power is rewritten
                // as e^(v·ln u). The result is the Differentiation of that form, left for later
                // steps.
                if (power.getLeft().containsType(ExpressionType.VARIABLE) && power.getRight().containsType(ExpressionType.VARIABLE)) {
                    ruleName = "Use_";
                    pendingRule = new Equation(new Power(new Symbol("u"), new Symbol("v")),
                                               new Power(new Symbol("e"), new Symbol("v*lnu")), Relation.EQ);
                    computed = new Differentiation(expression, new Power(new EulerConstant(), new Product(power.getRight(), new Logarithm(new EulerConstant(), power.getLeft()))))
                                       .withNegative(inner.isNegative() ^ operands[0].isNegative());
                    break;
                }
                // e to a Constant is a constant and gives zero. e to a Variable is its own
                // derivative. A base of e with any other exponent goes on to the power rule.
                if (power.getLeft().getType() == ExpressionType.E) {
                    if (power.getRight() instanceof Constant) {
                        ruleName = "der_const_zero";
                        computed = new IntegerConstant(0);
                        break;
                    }
                    // In e^x the derivative is e^x itself.
                    if (power.getRight() instanceof Variable) {
                        ruleName = "der_e_itselft";
                        pendingRule = new Equation(new Differentiation(expression, inner), inner, Relation.EQ);
                        boolean innerNegative = inner.isNegative();
                        boolean combinedSign = operands[0].isNegative() ^ innerNegative;
                        // The sign of the exponent also counts, so d(e^-x) has exponent sign true
                        // and no other negation, which gives -e^-x.
                        computed = inner.withNegative(((Power) inner).getRight().isNegative() ^ combinedSign);
                        break;
                    }
                }
                // a^x gives a^x·ln a, where ln is a Logarithm with base e.
                if (power.getLeft().getType() == ExpressionType.INTEGER && power.getRight().getType() == ExpressionType.VARIABLE) {
                    ruleName = "der_raisede";
                    pendingRule = new Equation(new Differentiation(expression, inner),
                                               new Product(power, new Logarithm(new EulerConstant(), power.getLeft())), Relation.EQ);
                    // The power is copied without its sign, and the combined sign, including the
                    // exponent's sign, is put on the whole product.
                    computed = new Product(power.copy().withNegative(false), new Logarithm(new EulerConstant(), power.getLeft()))
                                       .withNegative(inner.isNegative() ^ operands[0].isNegative() ^ ((Power) inner).getRight().isNegative());
                    break;
                }
                // Every other accepted power is a variable base with an exponent that has no
                // variable, and it uses reciprocalPower.
                pendingRule = new Equation(new Differentiation(expression, new Power(new Symbol("x"), new Symbol("n"))),
                                           new Power(new Symbol("nx"), new Symbol("n-1")), Relation.EQ);
                // The formula above is built over Symbol nodes only to be shown with the
                // description.
                computed = reciprocalPower(inner).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            // For these trig cases the argument is reused as it is, with no inner-derivative
            // factor. createDerivativeStep lets a TrigFunction through only when its argument is a
            // variable or a parenthesized variable.
            case TANGENT:
                ruleName = "der_tan";
                pendingRule = new Equation(new Differentiation(expression, new Tangent(new Variable("x"))),
                                           new Quotient(new IntegerConstant(1), new Power(new Cosine(new Variable("x")), new IntegerConstant(2))),
                                           Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Power(new Cosine(inner.getChild(0)), new IntegerConstant(2))).withNegative(inner.isNegative() ^ operands[0]
                                        .isNegative());
                break;
            case SINUS:
                ruleName = "der_sin";
                pendingRule = new Equation(new Differentiation(expression, new Sine(new Variable("x"))), new Cosine(new Variable("x")),
                                           Relation.EQ);
                computed = new Cosine(inner.getChild(0)).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            // d(cos x) = -sin x, so the sign XOR is inverted. -(d(cos x)) therefore gives +sin x.
            case COSINUS:
                ruleName = "der_cos";
                pendingRule = new Equation(new Differentiation(expression, new Cosine(new Variable("x"))), new Sine(new Variable("x")).withNegative(true),
                                           Relation.EQ);
                computed = new Sine(inner.getChild(0)).withNegative(!(inner.isNegative() ^ operands[0].isNegative()));
                break;
            // d(cot x) = -1/sin^2 x, with the XOR inverted for the minus sign.
            case COTANGENT:
                ruleName = "der_cot";
                pendingRule = new Equation(new Differentiation(expression, new Cotangent(new Variable("x"))), new Quotient(new IntegerConstant(1),
                                                                                                                           new Power(new Sine(new Variable("x")), new IntegerConstant(2))).withNegative(true), Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Power(new Sine(inner.getChild(0)), new IntegerConstant(2))).withNegative(!(inner.isNegative() ^ operands[0]
                                                .isNegative()));
                break;
            case SECANT:
                ruleName = "der_sec";
                pendingRule = new Equation(new Differentiation(expression, new Secant(new Variable("x"))), new Product(new Secant(new Variable(
                                                                                                                              "x")), new Tangent(new Variable("x"))), Relation.EQ);
                computed = new Product(new Secant(inner.getChild(0)), new Tangent(inner.getChild(0)))
                                       .withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            // d(csc x) = -csc x · cot x, with the XOR inverted for the minus sign.
            case COSECANT:
                ruleName = "der_csc";
                pendingRule = new Equation(new Differentiation(expression, new Cosecant(new Variable("x"))), new Product(new Cosecant(new Variable(
                                                                                                                                    "x")).withNegative(true), new Cotangent(new Variable("x"))), Relation.EQ);
                computed = new Product(new Cosecant(inner.getChild(0)).copy(), new Cotangent(inner.getChild(0)))
                                       .withNegative(!(inner.isNegative() ^ operands[0].isNegative()));
                break;
            // No derivative is built for these types, so computed stays null. createDerivativeStep
            // declines both when the operand holds a variable.
            case ARCSEC:
                break;
            case ARCCSC:
                break;
            // Hyperbolic rules follow the same layout as the trig ones: tanh gives sech^2, sinh
            // gives cosh, cosh gives sinh, coth gives -csch^2, sech gives -sech·tanh and csch
            // gives -csch·coth. Each case with a minus sign inverts the XOR.
            case TANGENTH:
                ruleName = "der_htan";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new Tanh(new Variable("x"))), new Power(new Sech(new Variable(
                                                                                                                                  "x")), new IntegerConstant(2)), Relation.EQ);
                computed = new Power(new Sech(inner.getChild(0)), new IntegerConstant(2)).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            case SINUSH:
                ruleName = "der_hsin";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new Sinh(new Variable("x"))),
                                           new Cosh(new Variable("x")), Relation.EQ);
                computed = new Cosh(inner.getChild(0)).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            case COSINUSH:
                ruleName = "der_hcos"; 
                pendingRule = new Equation(new Differentiation(new Variable("u"), new Cosh(new Variable("x"))), new Sinh(new Variable("x")), Relation.EQ);
                computed = new Sinh(inner.getChild(0)).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            case COTANGENTH:
                ruleName = "der_hcot";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new Coth(new Variable("x"))), new Power(new Cosech(new Variable("x")), new IntegerConstant(2)).withNegative(true), Relation.EQ);
                computed = new Power(new Cosech(inner.getChild(0)), new IntegerConstant(2)).withNegative(!(inner.isNegative() ^ operands[0].isNegative()));
                break;
            case SECANTH:
                ruleName = "der_hsec";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new Sech(new Variable("x"))), new Product(new Sech(new Variable("x")), new Tanh(new Variable("x"))).withNegative(true), Relation.EQ);
                computed = new Product(new Sech(inner.getChild(0)), new Tanh(inner.getChild(0))).withNegative(!(inner.isNegative() ^ operands[0].isNegative()));
                break;
            case COSECANTH:
                ruleName = "der_hcos";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new Cosech(new Variable("x"))), new Product(new Cosech(new Variable("x")), new Coth(new Variable("x"))).withNegative(true), Relation.EQ);
                computed = new Product(new Cosech(inner.getChild(0)), new Coth(inner.getChild(0))).withNegative(!(inner.isNegative() ^ operands[0].isNegative()));
                break;
            // d(arcsin x) = 1/√(1 - x²). The minus is written as a negated power inside the Sum.
            case ARCSIN:
                ruleName = "der_inv_sin";
                pendingRule = new Equation(new Differentiation(expression, new ArcSin(new Variable("x"))), new Quotient(new IntegerConstant(1), new Root(new Sum(new IntegerConstant(1), new Power(new Variable("x"), new IntegerConstant(2)).withNegative(true)))), Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Root(new Sum(new IntegerConstant(1), new Power(inner.getChild(0), new IntegerConstant(2)).copy().withNegative(true)))).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            // d(arctan x) = 1/(x² + 1). The cases for arccos and arccot below are the negatives of
            // arcsin and arctan.
            case ARCTAN:
                ruleName = "der_inv_tan";
                pendingRule = new Equation(new Differentiation(expression, new ArcTan(new Variable("x"))), new Quotient(new IntegerConstant(1),
                                                                                                                   new Sum(new Power(new Variable("x"), new IntegerConstant(2)), new IntegerConstant(1))), Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Sum(new Power(inner.getChild(0).copy(), new IntegerConstant(2)), new IntegerConstant(1))).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            case ARCCOS:
                ruleName = "der_inv_cos";
                pendingRule = new Equation(new Differentiation(expression, new ArcCos(new Variable("x"))), new Quotient(new IntegerConstant(1), new Root(new Sum(new IntegerConstant(1), new Power(new Variable("x"), new IntegerConstant(2)).withNegative(true)))).withNegative(true), Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Root(new Sum(new IntegerConstant(1), new Power(inner.getChild(0), new IntegerConstant(2)).copy().withNegative(true)))).withNegative(!(inner.isNegative() ^ operands[0].isNegative()));
                break;
            case ARCCOT:
                ruleName = "der_inv_cot";
                pendingRule = new Equation(new Differentiation(expression, new ArcCot(new Variable("x"))), new Quotient(new IntegerConstant(1), new Sum(new Power(new Variable("x"), new IntegerConstant(2)), new IntegerConstant(1))).withNegative(true), Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Sum(new Power(inner.getChild(0).copy(), new IntegerConstant(2)), new IntegerConstant(1))).withNegative(!(inner.isNegative() ^ operands[0].isNegative()));
                break;
            // The inverse hyperbolic rules: arsinh gives 1/√(x² + 1) and arcosh gives 1/√(x² - 1).
            // new Power(x, 2) builds the square directly.
            case ARCSINH:
                ruleName = "der_ihsin";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new ArcSinh(new Variable("x"))), new Quotient(new IntegerConstant(1), new Root(new Sum(new Power(new Variable("x"), 2), new IntegerConstant(1)))), Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Root(new Sum(new Power(inner.getChild(0), 2), new IntegerConstant(1)))).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            case ARCCOSH:
                ruleName = "der_ihcos";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new ArcCosh(new Variable("x"))), new Quotient(new IntegerConstant(1), new Root(new Sum(new Power(new Variable("x"), 2), new IntegerConstant(-1)))), Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Root(new Sum(new Power(inner.getChild(0), 2), new IntegerConstant(-1)))).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            // artanh sets its own text and formula, then falls through into ARCCOTH to share the
            // computed result 1/(1 - x²).
            case ARCTANH:
                ruleName = "der_ihtan";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new ArcTanh(new Variable("x"))), new Quotient(new IntegerConstant(1), new Sum(new Power(new Variable("x"), 2).withNegative(true), new IntegerConstant(1))), Relation.EQ);
                // shares its result with ARCCOTH
            case ARCCOTH:
                // Since the ARCTANH case has just set ruleName, this guard keeps the text set
                // there. Only a direct ARCCOTH entry with ruleName not yet set uses the arcoth
                // text.
                if (ruleName.isEmpty()) {
                    ruleName = "der_ihcot";
                    pendingRule = new Equation(new Differentiation(new Variable("u"), new ArcCoth(new Variable("x"))), new Quotient(new IntegerConstant(1), new Sum(new Power(new Variable("x"), 2).withNegative(true), new IntegerConstant(1))), Relation.EQ);
                }
                computed = new Quotient(new IntegerConstant(1), new Sum(new Power(inner.getChild(0), 2).withNegative(true), new IntegerConstant(1))).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            // d(arsech x) = -1/(x·√(1 - x²)). arcsch below gives -1/(|x|·√(x² + 1)).
            case ARCSECH:
                ruleName = "der_ihsec";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new ArcSech(new Variable("x"))), new Quotient(new IntegerConstant(1), new Product(new Variable("x"), new Root(new Sum(new Power(new Variable("x"), 2).withNegative(true), new IntegerConstant(1)))))
                                           .withNegative(true), Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Product(inner.getChild(0), new Root(new Sum(new Power(inner.getChild(0), 2).withNegative(true), new IntegerConstant(1))))).withNegative(!(inner.isNegative() ^ operands[0].isNegative()));
                break;
            case ARCCSCH:
                ruleName = "der_ihcos";
                pendingRule = new Equation(new Differentiation(new Variable("u"), new ArcSech(new Variable("x"))), new Quotient(new IntegerConstant(1), new Product(new AbsoluteValue(new Variable("x")), new Root(new Sum(new Power(new Variable("x"), 2), new IntegerConstant(1))))).withNegative(true), Relation.EQ);
                computed = new Quotient(new IntegerConstant(1), new Product(new AbsoluteValue(inner.getChild(0)), new Root(new Sum(new Power(inner.getChild(0), 2), new IntegerConstant(1))))).withNegative(!(inner.isNegative() ^ operands[0].isNegative()));
                break;
            // d|x| = x/|x|. createDerivativeStep lets this through only with a bare variable
            // argument, or with no variable in the operand at all.
            case ABSOLUTEVALUE:
                ruleName = "der_abs";
                pendingRule = new Equation(new Differentiation(null, new AbsoluteValue(new Variable("x"))), new Quotient(new Variable("x"), new AbsoluteValue(new Variable("x"))), Relation.EQ);
                // The denominator is a copy of the absolute value with its sign cleared. The sign
                // of the whole result is put on the quotient.
                computed = new Quotient(inner.getChild(0), inner.copy().withNegative(false)).withNegative(inner.isNegative() ^ operands[0].isNegative());
                break;
            // Only a bare variable argument gets the log rule. Any other argument gives zero.
            case LOGARITHM:
                if (((Logarithm) inner).getRight().getType() == ExpressionType.VARIABLE) {
                    ruleName = "der_log";
                    pendingRule = new Equation(inner, logDerivativeExpression((Logarithm) inner), Relation.EQ);
                    computed = logDerivativeExpression((Logarithm) inner).withNegative(inner.isNegative() ^ operands[0].isNegative());
                } else {
                    ruleName = "der_const_zero";
                    computed = new IntegerConstant(0);
                }
                break;
            // No derivative is built here, so computed stays null. createDerivativeStep turns a
            // root with a variable into a SimplifyStep before any DerivativeRule is built for it.
            case ROOT:
                break;
            // Sum rule: one Differentiation per summand, so d(x + 3) gives d(x) + d(3). The
            // overall sign is put on the new Sum, and the summands keep their own signs.
            case SUM: 
                ruleName = "der_rule_sum";
                pendingRule = new Equation(new Differentiation(expression, new Sum(new Symbol("u"), new Symbol("v"))), new Sum(new Differentiation(expression, new Symbol("u")), new Differentiation(expression, new Symbol("v"))), Relation.EQ);
                ArrayList<Expression> exprList = new ArrayList<Expression>();
                for (int i = 0; i < inner.getChildCount(); i++) {
                    exprList.add(new Differentiation(expression, inner.getChild(i)));
                }
                Sum tmpSum = new Sum(exprList.toArray(new Expression[exprList.size()]));
                computed = tmpSum.withNegative((inner.isNegative()) ^ (operands[0].isNegative()));
                break;
            // Types with no case leave computed null.
            default:
                break;
            }
        }
        // This is null only for the ARCSEC, ARCCSC and ROOT cases and for types with no case.
        return computed;
    }

    /**
     * The factory entry point. It acts only on a differentiation expression and returns
     * createDerivativeStep's answer, which is null when this rule declines. Any other expression
     * also gives null.
     */
    @Override
    public Step apply(StepContext context) {
        Expression current = context.getExpression();
        // DIFFERENTATION is spelled as in the ExpressionType enum.
        if (current.getType() == ExpressionType.DIFFERENTATION) {
            Step step = createDerivativeStep((Differentiation) current);
            return step;
        } else {
            return null;
        }
    }

    /**
     * Builds the step text from the rule name and, when one was set, the general formula. Both are
     * filled by computeResult, so this reflects the last computeResult call on this instance.
     */
    @Override
    public StatementText describe() {
        StatementText result = new StatementText();
        // the text was already translated while computing the result
        if (signFlipped) {
            result.appendText(ruleName);
        } else {
            result.appendText(Messages.translate(ruleName, false, true));
        }
        // Rules with no formula, such as the zero result for constants, show only their name.
        if (pendingRule != null) {
            result.appendExpression(pendingRule);
        }
        return result;
    }

    /**
     * A static array shared by every instance and every call. createDerivativeStep assigns a fresh
     * one each time it converts a root, before passing it to SimplifyStep.
     */
    private static Step[] stepArray;

}
