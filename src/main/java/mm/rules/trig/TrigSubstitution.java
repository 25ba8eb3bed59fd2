/*
 * Rewrites a single trigonometric, hyperbolic or reciprocal expression with a standard identity,
 * and records that identity with Θ as a placeholder for the step description. forExpression
 * decides whether a step is created, going by the function type, the shape of its argument and a
 * set of static flags. computeResult then builds the replacement and sets the equation field that
 * describe prints, so the identity appears only after the result has been computed. The flags are
 * static and shared by every caller, and forExpression itself writes sineDone and cosineDone,
 * which changes how later calls treat quotients. apply goes through fromContext, which forwards
 * only TrigFunction instances, so the quotient branch of forExpression serves direct callers.
 */
package mm.rules.trig;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Sum;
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
import app.func.inversetrig.ArcCot;
import app.func.inversetrig.ArcTan;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;

public class TrigSubstitution extends BaseStep implements StepFactory
{
    /**
     * When true, a trig function with no variable anywhere in it is rejected before its type is
     * examined.
     */
    public static boolean skipNonVariable = false;
    /**
     * When true, secant and cosecant over an argument containing a variable are rejected.
     */
    public static boolean secantBlocked = false;
    /**
     * When true, cotangent is rejected, and so is every tangent that does not qualify for the
     * double- or half-angle rewrite, because the TANGENT case falls through to the same test.
     */
    public static boolean cotangentBlocked = false;
    /**
     * While either flag is false, forExpression also accepts 1/cos or 1/sin, bare or raised to an
     * integer power, for conversion to secant or cosecant. forExpression sets both flags to true
     * whenever it accepts a secant or cosecant over a variable.
     */
    public static boolean sineDone = true;
    public static boolean cosineDone = true;

    /**
     * Setting one of these false turns on the double-angle route for that function when its
     * argument is a product with a positive even coefficient, such as cos(4x).
     */
    public static boolean sinusAllowed = true;
    public static boolean cosinusAllowed = true;
    public static boolean tangentAllowed = true;

    /**
     * Setting one of these false turns on the half-angle route for that function when its argument
     * is a quotient whose denominator is the integer 2, such as sin(x/2).
     */
    public static boolean sinusQuotientAllowed = true;
    public static boolean cosinusQuotientAllowed = true;
    public static boolean tangentQuotientAllowed = true;

    private final String customText = "";


    public TrigSubstitution()
    {
        super();
    }


    /**
     * Only forExpression wraps a concrete expression; the single operand is the expression that
     * computeResult later rewrites.
     */
    private TrigSubstitution(final Expression trigFunExp)
    {
        super(new Expression[1]);
        operands[0] = trigFunExp;
    }


    /**
     * Returns a step for the expression, or null when no identity applies under the current flags.
     * For trig functions, each case of the switch on the function type either breaks to accept or
     * returns null to reject. A quotient is accepted only through matchesPattern, and only while a
     * Done flag is false.
     */
    public static TrigSubstitution forExpression(final Expression trigFunExp)
    {
        TrigSubstitution rv = null;

        if (trigFunExp instanceof TrigFunction)
        {
            // The argument is simplified before its shape is tested, so every test below sees the
            // reduced form.
            final Expression inner = trigFunExp.getOperand(0).simplify();

            if (skipNonVariable && !trigFunExp.contains(ExpressionType.VARIABLE))
            {
                return null;
            } else
            {
                final Variable variable = (Variable) trigFunExp.findFirst(ExpressionType.VARIABLE);
                switch (trigFunExp.getType())
                {
                    case COSECANT:
                    case SECANT:
                        if (inner.contains(ExpressionType.VARIABLE))
                        {
                            if (secantBlocked)
                            {
                                return null;
                            }
                            // a secant over a variable turns off rewriting 1/cos and 1/sin
                            cosineDone = true;
                            sineDone = true;
                        } else if (trigFunExp.isNumeric() && Float.isNaN(trigFunExp.floatValue()))
                        {
                            return null;
                        }
                        break;
                    case COSINUS:
                        // Cosine is accepted in three cases. Double angle needs cosinusAllowed
                        // false and a product argument with a positive even coefficient. Half
                        // angle needs cosinusQuotientAllowed false and an argument over the
                        // integer 2. Triple angle needs a two-factor product whose first factor
                        // prints as 3, regardless of either flag. Anything else returns null, so
                        // cos(x) always gets no step.
                        if((!cosinusAllowed && (inner.getType() == ExpressionType.PRODUCT) &&  (ExpressionUtil.extractCoefficient(inner).intValue()%2 == 0) && (ExpressionUtil.extractCoefficient(inner).intValue() > 0)) ||
                                (!cosinusQuotientAllowed && (inner.getType() == ExpressionType.QUOTIENT) &&  (inner.getOperand(1).getType() == ExpressionType.INTEGER) && (inner.getOperand(1).intValue()==2)) ||
                                (inner.getType() == ExpressionType.PRODUCT &&  inner.getOperandCount() == 2
                                && inner.getOperand(0).toString().equals("3"))){
                            break;
                        }
                        return null;
                    case SINUS:
                        // Sine uses the same three tests as cosine with the sinus flags, so a
                        // two-factor product led by 3, such as sin(3x), is accepted whatever the
                        // flags are.
                        if((!sinusAllowed && (inner.getType() == ExpressionType.PRODUCT) &&  (ExpressionUtil.extractCoefficient(inner).intValue()%2 == 0) && (ExpressionUtil.extractCoefficient(inner).intValue() > 0)) ||
                                (!sinusQuotientAllowed && (inner.getType() == ExpressionType.QUOTIENT) &&  (inner.getOperand(1).getType() == ExpressionType.INTEGER) && (inner.getOperand(1).intValue()==2)) ||
                                (inner.getType() == ExpressionType.PRODUCT &&  inner.getOperandCount() == 2
                                        && inner.getOperand(0).toString().equals("3"))){
                            break;
                        }
                        return null;
                    case TANGENT:
                        // Tangent has only the double- and half-angle tests; there is no
                        // triple-angle case for it.
                        if((!tangentAllowed && (inner.getType() == ExpressionType.PRODUCT) &&  (ExpressionUtil.extractCoefficient(inner).intValue()%2 == 0) && (ExpressionUtil.extractCoefficient(inner).intValue() > 0)) ||
                       (!tangentQuotientAllowed && (inner.getType() == ExpressionType.QUOTIENT) &&  (inner.getOperand(1).getType() == ExpressionType.INTEGER) && (inner.getOperand(1).intValue()==2))){
                            break;
                        }
                    // A tangent failing both tests falls through to here, so tan(x) is accepted
                    // for the sine-over-cosine rewrite unless cotangentBlocked is set.
                    case COTANGENT:
                        if (cotangentBlocked)
                        {
                            return null;
                        }
                        break;
                    case SINUSH:
                    case COSINUSH:
                        // Hyperbolic sine and cosine are accepted only for a product argument with
                        // a positive even coefficient: a product such as 2x qualifies, while x or
                        // 3x (coefficient 3, and 3 % 2 is 1) return null.
                        if((inner.getType() == ExpressionType.PRODUCT) && (ExpressionUtil.extractCoefficient(inner).intValue()%2 == 0) && (ExpressionUtil.extractCoefficient(inner).intValue() > 0)){
                            break;
                        }
                        return null;
                    // The remaining hyperbolic functions are accepted for any argument, since
                    // computeResult rewrites them as a plain ratio or reciprocal.
                    case TANGENTH:
                    case COTANGENTH:
                    case SECANTH:
                    case COSECANTH:

                        break;
                    // Any function type without a case above gets no step.
                    default:
                        return null;
                }
                rv = new TrigSubstitution(trigFunExp);
            }
        } else if (trigFunExp.getType() == ExpressionType.QUOTIENT && (!cosineDone || !sineDone))
        {
            final Expression num = ((Quotient) trigFunExp).getNumerator();
            final Expression denom = ((Quotient) trigFunExp).getDenominator();
            // Each pattern is tested only while its own flag is false, and the denominator's
            // function type decides which of the two can match.
            if (!cosineDone && matchesPattern(num, denom, ExpressionType.COSINUS))
            {
                rv = new TrigSubstitution(trigFunExp);
            } else if (!sineDone && matchesPattern(num, denom, ExpressionType.SINUS))
            {
                rv = new TrigSubstitution(trigFunExp);
            }
        }

        return rv;
    }

    /**
     * True when the numerator is the integer 1 and the denominator is the given function type, or
     * that type raised to an integer exponent, looking through wrappers via unwrap. With COSINUS,
     * 1/cos(x) and 1/cos(x)^2 match, but 2/cos(x) does not. The third parameter works for any
     * function type, not only cosine.
     */
    public static boolean matchesPattern(final Expression numerator, final Expression denominator,
            final ExpressionType cosinus)
    {
        return (numerator.getType() == ExpressionType.INTEGER
                && numerator.intValue() == 1)
                && (denominator.getType() == cosinus
                || (denominator.getType() == ExpressionType.RAISEDEXPRESSION
                        && ((Power) denominator).getBase().unwrap().getType() == cosinus
                        && ((Power) denominator).getExponent().unwrap().getType() == ExpressionType.INTEGER));
    }


    /**
     * The identity written with Θ, which computeResult sets as a side effect and describe reads;
     * it stays null until a result has been computed.
     */
    private Equation equation;

    @Override
    public Expression computeResult()
    {
        final Expression trigFun;
        // Each case below builds the replacement from this simplified argument and writes the
        // matching identity to equation.
        final Expression inner = operands[0].getOperand(0).simplify();
        switch (operands[0].getType())
        {
            case COSECANT:
                trigFun = new Quotient(new IntegerConstant(1), new Sine(inner));
                equation = new Equation(new Cosecant(new Variable("Θ")),
                        new Quotient(
                                new IntegerConstant(1),
                                new Sine(new Variable("Θ"))
                        ), Relation.EQ);
                break;
            case TANGENT:
                // Half angle: tan(u/2) becomes sin(u)/(1+cos(u)), where u is the simplified
                // numerator of the argument, so tan(x/2) gives sin(x)/(1+cos(x)).
                if(inner.getType() == ExpressionType.QUOTIENT && inner.getOperand(1).getType() == ExpressionType.INTEGER && inner.getOperand(1).intValue()==2){
                    final Expression angle = inner.getOperand(0).simplify();

                    trigFun = new Quotient(new Sine(angle), new Sum(new IntegerConstant(1), new Cosine(angle)));
                    equation = new Equation(new Tangent(new Variable("Θ/2")),
                            new Quotient(
                                    new Sine(new Variable("Θ")),
                                    new Sum(new IntegerConstant(1),new Cosine(new Variable("Θ")))
                            ), Relation.EQ);
                }
                else if(!tangentAllowed && inner.getType() == ExpressionType.PRODUCT && ExpressionUtil.extractCoefficient(inner).intValue()%2 == 0){
                    // Double angle, for a product argument with an even coefficient while
                    // tangentAllowed is false: tan(2v) becomes 2tan(v)/(1-tan²(v)), with v built
                    // from half the coefficient.
                    final IntegerConstant coefficieht = new IntegerConstant(ExpressionUtil.extractCoefficient(inner).intValue());
                    final Expression extraInner = ExpressionCompare.normalizeTerm(inner);

                    // The half angle drops the factor when the coefficient is 2 and otherwise
                    // keeps half of it, applied to the term normalizeTerm returns. For tan(6x),
                    // the coefficient 6 gives 3 times that term.
                    final Expression halfAngle = coefficieht.intValue() == 2 ? extraInner : new Product(new IntegerConstant(coefficieht.intValue()/2), extraInner);

                    // setNegative on the squared tangent makes the denominator 1 minus tan², not 1
                    // plus.
                    trigFun = new Quotient(
                            new Product(
                                    new IntegerConstant(2),
                                    new Tangent(halfAngle)),
                            new Sum(new IntegerConstant(1),
                                    new Power(
                                            new Tangent(halfAngle),
                                            2).simplify().normalize().setNegative(true))
                    );
                    equation = new Equation(new Tangent(new Variable("2*Θ")),
                            new Quotient(
                                    new Product(new IntegerConstant(2),
                                            new Tangent(new Variable("Θ"))),
                                    new Sum(new IntegerConstant(1),
                                            new Power(
                                                    new Tangent(new Variable("Θ")),
                                                    2).simplify().normalize().setNegative(true))
                            ), Relation.EQ);
                }
                else {
                    // Any other tangent becomes sine over cosine of the same argument.
                    trigFun = new Quotient(new Sine(inner), new Cosine(inner));
                    equation = new Equation(new Tangent(new Variable("Θ")),
                            new Quotient(
                                    new Sine(new Variable("Θ")),
                                    new Cosine(new Variable("Θ"))
                            ), Relation.EQ);
                }
                break;
            case COTANGENT:
                // For a half-angle argument, cot(x/2) is written as 1/tan(x/2) with the argument
                // unchanged; other arguments become cosine over sine.
                if(inner.getType() == ExpressionType.QUOTIENT && inner.getOperand(1).getType() == ExpressionType.INTEGER && inner.getOperand(1).intValue()==2){

                    trigFun = new Quotient(new IntegerConstant(1),
                            new Tangent(inner));
                    equation = new Equation(new Cotangent(new Quotient(new Variable("Θ"),new IntegerConstant(2))),
                            new Quotient(
                                    new IntegerConstant(1),
                                    new Tangent(new Quotient(new Variable("Θ"),new IntegerConstant(2)))
                            ), Relation.EQ);
                }
                else {
                    trigFun = new Quotient(new Cosine(inner), new Sine(inner));
                    equation = new Equation(new Cotangent(new Variable("Θ")),
                            new Quotient(
                                    new Cosine(new Variable("Θ")),
                                    new Sine(new Variable("Θ"))
                            ), Relation.EQ);
                }
                break;
            // Secant becomes 1 over cosine, in the same way that cosecant becomes 1 over sine
            // above.
            case SECANT:
                trigFun = new Quotient(new IntegerConstant(1), new Cosine(inner));
                equation = new Equation(new Secant(new Variable("Θ")),
                        new Quotient(
                                new IntegerConstant(1),
                                new Cosine(new Variable("Θ"))
                        ), Relation.EQ);
                break;
            case COSINUS:
                // Triple angle, chosen when the argument has two factors and the first prints as
                // 3: cos(3x) becomes 4cos³(x) - 3cos(x), with the cosine argument taken from
                // normalizeTerm of the product.
                if(inner.getType() == ExpressionType.PRODUCT && inner.getOperandCount() == 2
                        && inner.getOperand(0).toString().equals("3")){
                    trigFun = new Sum(
                            new Product(
                                    new IntegerConstant(4),
                                    new Power(
                                            new Cosine(
                                                    ExpressionCompare.normalizeTerm(inner)),new IntegerConstant(3))
                            ).simplify(),
                            new Product(
                                    new IntegerConstant(3),
                                    new Cosine(ExpressionCompare.normalizeTerm(inner)))
                            .simplify().setNegative(true)
                    );
                    equation = new Equation(new Cosine(new Variable("3x")),
                            new Sum(new Product(new IntegerConstant(4),
                                    new Power(new Cosine(new Variable("x")),
                                            new IntegerConstant(3))).simplify(),
                                    new Product(new IntegerConstant(3),
                                            new Cosine(new Variable("x"))).simplify().setNegative(true)
                            ), Relation.EQ);
                }
                else if(inner.getType() == ExpressionType.QUOTIENT && inner.getOperand(1).getType() == ExpressionType.INTEGER && inner.getOperand(1).intValue()==2){
                    // Half angle: cos(u/2) becomes the square root of (1+cos(u))/2, so cos(x/2)
                    // gives √((1+cos x)/2).
                    final Expression angle = inner.getOperand(0).simplify();

                    trigFun = new Root(
                            new Quotient(
                                    new Sum(new IntegerConstant(1), new Cosine(angle)),
                                    new IntegerConstant(2)
                            ), 2
                    );
                    equation = new Equation(new Cosine(new Variable("Θ/2")),
                            new Root(
                                    new Quotient(
                                        new Sum(new IntegerConstant(1),new Cosine(new Variable("Θ"))),
                                        new IntegerConstant(2)
                            ), 2), Relation.EQ);
                }
                else {
                    // Double angle for the remaining cosines: cos(2v) becomes 2cos²(v) - 1. With
                    // cos(4x), the coefficient 4 halves to 2, giving 2cos²(2 times the normalized
                    // term) - 1.
                    final IntegerConstant coefficieht = new IntegerConstant(ExpressionUtil.extractCoefficient(inner).intValue());
                    final Expression extraInner = ExpressionCompare.normalizeTerm(inner);

                    final Expression halfAngle = coefficieht.intValue() != 2 ? new Product(new IntegerConstant(coefficieht.intValue()/2), extraInner) : extraInner;
                    trigFun = new Sum(
                            new Product(
                                    new IntegerConstant(2),
                                    new Power(
                                            new Cosine(halfAngle),2)),
                            new IntegerConstant(-1).setExplicitSign(true)
                    );
                    equation = new Equation(new Cosine(new Variable("2*Θ")),
                            new Sum(new Product(new IntegerConstant(2),
                                    new Power(new Cosine(new Variable("Θ")),
                                            2)),
                                    new IntegerConstant(-1)
                            ), Relation.EQ);
                }
                break;
            case SINUS:
                // Triple angle for sine: sin(3x) becomes 3sin(x) - 4sin³(x), again using
                // normalizeTerm of the product as the argument.
                if(inner.getType() == ExpressionType.PRODUCT && inner.getOperandCount() == 2
                        && inner.getOperand(0).toString().equals("3")){
                    trigFun = new Sum(
                            new Product(
                                    new IntegerConstant(3),
                                    new Sine(ExpressionCompare.normalizeTerm(inner))),
                            new Product(
                                    new IntegerConstant(4),
                                    new Power(
                                            new Sine(ExpressionCompare.normalizeTerm(inner)),
                                            new IntegerConstant(3)))
                                    .simplify().setNegative(true)
                            );
                    equation = new Equation(new Sine(new Variable("3x")),
                            new Sum(new Product(new IntegerConstant(3),
                                    new Sine(new Variable("x"))),
                                    new Product(new IntegerConstant(4),
                                            new Power(new Sine(new Variable("x")),
                                                    new IntegerConstant(3))).simplify().setNegative(true)
                            ), Relation.EQ);
                }
                else if(inner.getType() == ExpressionType.QUOTIENT && inner.getOperand(1).getType() == ExpressionType.INTEGER && inner.getOperand(1).intValue()==2){
                    // Half angle: sin(u/2) becomes the square root of (1-cos(u))/2, and the
                    // negated cosine forms the subtraction.
                    final Expression angle = inner.getOperand(0).simplify();

                    trigFun = new Root(
                            new Quotient(
                                    new Sum(new IntegerConstant(1), new Cosine(angle).setNegative(true)),
                                    new IntegerConstant(2)
                            ), 2
                    );
                    equation = new Equation(new Sine(new Variable("Θ/2")),
                            new Root(
                                    new Quotient(
                                        new Sum(new IntegerConstant(1), new Cosine(new Variable("Θ")).setNegative(true)),
                                        new IntegerConstant(2)), 2), Relation.EQ);
                }
                else {
                    // Double angle: sin(2v) becomes 2sin(v)cos(v), with v found by halving the
                    // coefficient as in the tangent case.
                    final IntegerConstant coefficieht = new IntegerConstant(ExpressionUtil.extractCoefficient(inner).intValue());
                    final Expression extraInner = ExpressionCompare.normalizeTerm(inner);

                    final Expression halfAngle = coefficieht.intValue() == 2 ? extraInner : new Product(new IntegerConstant(coefficieht.intValue()/2), extraInner);

                    trigFun = new Product(
                            new IntegerConstant(2),
                            new Sine(halfAngle),
                            new Cosine(halfAngle));
                    equation = new Equation(new Sine(new Variable("2*Θ")),
                            new Product(new IntegerConstant(2),
                                    new Sine(new Variable("Θ")),
                                    new Cosine(new Variable("Θ"))
                            ), Relation.EQ);
                }
                break;
            // Hyperbolic tangent, cotangent, secant and cosecant become ratios or reciprocals of
            // sinh and cosh of the unchanged argument.
            case TANGENTH:
                trigFun = new Quotient(new Sinh(inner), new Cosh(inner));
                equation = new Equation(new Tanh(new Variable("Θ")),
                        new Quotient(
                                new Sinh(new Variable("Θ")),
                                new Cosh(new Variable("Θ"))
                        ), Relation.EQ);
                break;
            case SINUSH:

                // Hyperbolic double angle, which relies on forExpression having accepted only
                // positive even coefficients: sinh(2v) becomes 2sinh(v)cosh(v), and for sinh(4x)
                // the coefficient 4 halves to 2.
                final IntegerConstant cfshyp = new IntegerConstant(ExpressionUtil.extractCoefficient(inner).intValue());
                final Expression extraInnerhyp = ExpressionCompare.normalizeTerm(inner);

                final Expression halfAngleHyp = cfshyp.intValue() == 2 ? extraInnerhyp : new Product(new IntegerConstant(cfshyp.intValue()/2), extraInnerhyp);

                trigFun = new Product(
                        new IntegerConstant(2),
                        new Sinh(halfAngleHyp),
                        new Cosh(halfAngleHyp));
                equation = new Equation(new Sinh(new Variable("2*Θ")),
                        new Product(new IntegerConstant(2),
                                new Sinh(new Variable("Θ")),
                                new Cosh(new Variable("Θ"))
                        ), Relation.EQ);
                break;
            case COSINUSH:

                // cosh(2v) becomes sinh²(v) + cosh²(v), with v derived the same way as for sinh.
                final IntegerConstant cfshyp2 = new IntegerConstant(ExpressionUtil.extractCoefficient(inner).intValue());
                final Expression extraInnerhyp2 = ExpressionCompare.normalizeTerm(inner);

                final Expression halfAngleHyp2 = cfshyp2.intValue() == 2 ? extraInnerhyp2 : new Product(new IntegerConstant(cfshyp2.intValue()/2), extraInnerhyp2);

                trigFun = new Sum(
                        new Power(
                                new Sinh(halfAngleHyp2),
                                2),
                        new Power(
                                new Cosh(halfAngleHyp2),
                                2)
                        );
                equation = new Equation(new Cosh(new Variable("2*Θ")),
                        new Sum(new Power(new Sinh(new Variable("Θ")),
                                        2),
                                new Power(new Cosh(new Variable("Θ")),
                                        2)
                        ), Relation.EQ);
                break;
            case COTANGENTH:
                trigFun = new Quotient(new Cosh(inner), new Sinh(inner));
                equation = new Equation(new Coth(new Variable("Θ")),
                        new Quotient(
                                new Cosh(new Variable("Θ")),
                                new Sinh(new Variable("Θ"))
                        ), Relation.EQ);
                break;
            case SECANTH:
                trigFun = new Quotient(new IntegerConstant(1), new Cosh(inner));
                equation = new Equation(new Sech(new Variable("Θ")),
                        new Quotient(
                                new IntegerConstant(1),
                                new Cosh(new Variable("Θ"))
                        ), Relation.EQ);
                break;
            case COSECANTH:
                trigFun = new Quotient(new IntegerConstant(1), new Sinh(inner));
                equation = new Equation(new Cosech(new Variable("Θ")),
                        new Quotient(
                                new IntegerConstant(1),
                                new Sinh(new Variable("Θ"))
                        ), Relation.EQ);
                break;
            case QUOTIENT:

                // Reciprocal quotients turn back into secant or cosecant; the cosine patterns are
                // checked before the sine patterns.
                final Expression num = ((Quotient) operands[0]).getNumerator();
                final Expression denom = ((Quotient) operands[0]).getDenominator();
                if (num.getType() == ExpressionType.INTEGER
                        && num.intValue() == 1
                        && denom.getType() == ExpressionType.COSINUS)
                {
                    // 1/cos(a) becomes sec(a).
                    trigFun = new Secant(denom.getOperand(0));
                    equation = new Equation(new Quotient(new IntegerConstant(1), new Cosine(new Variable("Θ"))),
                            new Secant(new Variable("Θ")), Relation.EQ);
                } else if (denom.getType() == ExpressionType.RAISEDEXPRESSION
                        && ((Power) denom).getBase().unwrap().getType() == ExpressionType.COSINUS
                        && ((Power) denom).getExponent().unwrap().getType() == ExpressionType.INTEGER)
                {
                    // A cosine power in the denominator becomes a secant raised to the same
                    // exponent, so 1/cos(x)^2 gives sec(x)^2. The numerator is not tested here,
                    // because forExpression builds quotient steps only after matchesPattern has
                    // required it to be 1.
                    trigFun = new Power(new Secant(((Power) denom).getBase().getOperand(0)), ((Power) denom).getExponent());
                    equation = new Equation(new Quotient(new IntegerConstant(1), new Cosine(new Variable("Θ"))),
                            new Secant(new Variable("Θ")), Relation.EQ);
                } else if (num.getType() == ExpressionType.INTEGER
                        && num.intValue() == 1
                        && denom.getType() == ExpressionType.SINUS)
                {
                    // 1/sin(a) becomes csc(a).
                    trigFun = new Cosecant(denom.getOperand(0));
                    equation = new Equation(new Quotient(new IntegerConstant(1), new Sine(new Variable("Θ"))),
                            new Cosecant(new Variable("Θ")), Relation.EQ);
                } else if (denom.getType() == ExpressionType.RAISEDEXPRESSION
                        && ((Power) denom).getBase().unwrap().getType() == ExpressionType.SINUS
                        && ((Power) denom).getExponent().unwrap().getType() == ExpressionType.INTEGER)
                {
                    // The exponent moves the same way for sine powers, so 1/sin(x)^3 becomes a
                    // Cosecant raised to 3.
                    trigFun = new Power(new Cosecant(((Power) denom).getBase().getOperand(0)), ((Power) denom).getExponent());
                    equation = new Equation(new Quotient(new IntegerConstant(1), new Sine(new Variable("Θ"))),
                            new Cosecant(new Variable("Θ")), Relation.EQ);
                } else
                {
                    trigFun = null;
                }



                break;
            case ARCCOT:
                // Inverse cotangent is rewritten as the inverse tangent of the reciprocal
                // argument.
                trigFun = new ArcTan(new Quotient(new IntegerConstant(1),inner));

                equation = new Equation(new ArcCot(new Variable("Θ")),
                        new Quotient(new IntegerConstant(1),new ArcTan(new Variable("Θ"))), Relation.EQ);
                break;
            default:
                trigFun = null;

        }
        // The replacement is simplified and takes over the sign of the original operand, so a
        // negated tan(x) yields a negated sin(x)/cos(x).
        return trigFun.simplify().setNegative(operands[0].isNegative());

    }

    /**
     * Only TrigFunction instances are offered to forExpression; anything else, quotients included,
     * gets null here.
     */
    public TrigSubstitution fromContext(final StepContext ctx)
    {
        final Expression exp = ctx.getExpression();
        if (exp instanceof TrigFunction)
        {
            final TrigSubstitution quadTrig = TrigSubstitution.forExpression(exp);
            return quadTrig;
        } else
        {

            return null;
        }
    }

    @Override
    public Step apply(final StepContext ctx)
    {
        return fromContext(ctx);
    }


    @Override
    public StatementText describe()
    {
        final StatementText text = new StatementText();
        if (!("".equals(customText)))
        {
            text.appendText(customText);
        } else {
            text.appendTranslated("UseTheIdentity", false, true);
        }

        // equation is filled only by computeResult, so a description taken before the result is
        // computed shows the label without the identity.
        if (equation != null)
        {

            text.appendExpression(equation);
        }
        return text;
    }

}
