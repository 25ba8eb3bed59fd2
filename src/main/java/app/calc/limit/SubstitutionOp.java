package app.calc.limit;

import java.util.ArrayList;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.DistributeFactor;
import app.model.MultiplyByFactor;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Variable;

/** Class to manage substitution of limit inputs */
public class SubstitutionOp extends CompositeStep2 implements StepFactory, LimitOperation {

    /**
     * Static re-entry guard shared by every caller; findSteps returns null while it is set, so a
     * nested substitution started from inside the evaluator stops at once. Every exit path of
     * findSteps must clear it again.
     */
    public static boolean inProgress = false;
    /**
     * Set by findSinArgument when a plain sine (not a trig sum) is matched; the constructor copies
     * its current value into flipped.
     */
    private static boolean sinusFound = false;
    private boolean flipped;

    public SubstitutionOp() {
    }

    private SubstitutionOp(LimitExpression input, ArrayList steps) {

        // One input slot is reserved here and filled on the next line.
        super(new Expression[1], (Step[]) steps.toArray(new Step[0]));
        inputs[0] = input;
        // describe passes the negation of this flag, so the wording depends on whether a direct
        // sine was found.
        flipped = sinusFound;
    }

    /**
     * Multiplies the product by the vanishing sine argument, takes the limit of the result and
     * evaluates it. Returns null unless the outcome matches the point or is a constant free of
     * variables.
     */
    private static ArrayList appendSinStep(Expression sin, ArrayList steps, Expression orig, int mode, Expression point, Evaluator engine) throws StepException {
        ArrayList trySolution = new ArrayList<>();
        trySolution.add(sin);
        steps.add(new MultiplyByFactor((Product) orig, trySolution));
        // findSteps passes an empty list, so index 0 is the MultiplyByFactor just added.
        Product product = (Product) ((Step) steps.get(0)).advance();

        engine.setMode(mode);
        Step expand = new ReturnLimit((Variable) sin.findOfType(ExpressionType.VARIABLE), point, product);

        steps.add(expand);
        Object[] substitution = engine.collectSteps(expand.advance(), Evaluator.maxSteps);
        steps.addAll((ArrayList) substitution[1]);

        Expression solution = (Expression) substitution[0];
        // Accepted when the solution matches the point, or is a constant that contains no
        // variable.
        if (!LimitExpression.matches(solution, point) && (!solution.containsType(ExpressionType.CONSTANT) || solution.containsType(ExpressionType.VARIABLE))) {
            return null;
        } else {
            engine.setMode(mode);
            SubstitutionOp.inProgress = false;
        }
        return steps;
    }

    /**
     * Builds the steps that evaluate a quotient limit by multiplying with the
     * reciprocal of the vanishing argument and substituting the point.
     *
     * @param tryQuotient the vanishing argument
     * @param orig the original quotient
     * @param steps steps collected so far
     * @param evaluator the evaluator
     * @param currentMode evaluation mode to restore
     * @param point the limit point
     * @param sub extracted from hidden sub terms
     * @return assembled steps, or null if the substitution does not work
     * @throws StepException
     */
    private static ArrayList appendQuotientSteps(Expression tryQuotient, Expression orig, ArrayList steps, Evaluator evaluator, int currentMode, Expression point, Expression sub) throws StepException {

        // Multiplies top and bottom by 1/tryQuotient, so the vanishing argument appears as its own
        // ratio.
        ArrayList multiplyLimit = new ArrayList<>();
        multiplyLimit.add(new Quotient(new IntegerConstant(1), tryQuotient));
        steps.add(new DistributeFactor((Quotient) orig, multiplyLimit));
        Quotient mul = (Quotient) ((Step) steps.get(steps.size() - 1)).advance();
        Expression mulNum = mul.getNumerator();
        Expression mulDen = mul.getDenominator();
        Step[] simplify = new Step[2];
        // A bare-variable argument lets the numerator be evaluated now; any other argument is
        // carried down unchanged.
        if (!tryQuotient.containsType(ExpressionType.VARIABLE)) {
            simplify[0] = new CarryDownStep(mulNum);
        } else {
            simplify[0] = evaluator.evaluate(mulNum);
        }
        simplify[1] = evaluator.evaluate(mulDen);
        Step cancel = new SimplifyStep(mul, simplify);
        steps.add(cancel);

        Quotient exp = (Quotient) cancel.advance();
        Expression exNum = exp.getNumerator();
        Object[] denomSolution = evaluator.collectSteps(exp.getDenominator(), Evaluator.maxSteps);
        steps.addAll((ArrayList) denomSolution[1]);
        Expression exDen = (Expression) denomSolution[0];
        // sub is null on the first attempt, so cancelCommonFactors then returns the quotient
        // unchanged.
        if (ExpressionType.QUOTIENT == exDen.getType()) {
            exDen = cancelCommonFactors((Quotient) exDen, sub);
        }
        if (tryQuotient.containsType(ExpressionType.VARIABLE)) {
            Object[] numSolution = evaluator.collectSteps(exNum, Evaluator.maxSteps);
            steps.addAll((ArrayList) numSolution[1]);
            exNum = (Expression) numSolution[0];
        }

        ReturnQuotient returnQuotient = new ReturnQuotient(exNum, exDen, exp.isInvalid());
        steps.add(returnQuotient);

        Quotient quotient = (Quotient) returnQuotient.advance();
        // Restores the caller's mode before the limits are expanded.
        evaluator.setMode(currentMode);
        Expression qSolution;

        // For a bare-variable argument the limit is taken of numerator and denominator separately
        // and then evaluated; otherwise one limit wraps the whole quotient.
        if (tryQuotient.containsType(ExpressionType.VARIABLE)) {
            ReturnLimit expandNum = new ReturnLimit((Variable) tryQuotient.findOfType(ExpressionType.VARIABLE), point, quotient.getNumerator());

            ReturnLimit expandDen = new ReturnLimit((Variable) tryQuotient.findOfType(ExpressionType.VARIABLE), point, quotient.getDenominator());
            steps.add(expandNum);
            steps.add(expandDen);
            ReturnQuotient expand = new ReturnQuotient(expandNum.advance(), expandDen.advance(), quotient.isInvalid());
            steps.add(expand);
            Object[] qSolutions = evaluator.collectSteps(expand.advance(), Evaluator.maxSteps);
            steps.addAll((ArrayList) qSolutions[1]);
            qSolution = (Expression) qSolutions[0];
        } else {
            returnQuotient = new ReturnQuotient(exNum, exDen, quotient.isInvalid());
            steps.add(returnQuotient);
            qSolution = returnQuotient.advance();
            steps.add(new ReturnLimit((Variable) tryQuotient.findOfType(ExpressionType.VARIABLE), point, qSolution));
        }
        String SubOp = SubstitutionOp.class.toString();
        boolean bool = false;
        // Accepted when simplification links the original limit to the result, or when the result
        // is a constant free of variables.
        if (LimitStep.simplifyUntilMatch(new LimitExpression((Variable) tryQuotient.findOfType(ExpressionType.VARIABLE), point, orig), new LimitExpression((Variable) tryQuotient.findOfType(ExpressionType.VARIABLE), point, qSolution), evaluator, SubOp, bool) == null
                && (!qSolution.containsType(ExpressionType.CONSTANT) || qSolution.containsType(ExpressionType.VARIABLE))) {
            return null;
        }
        return steps;
    }

    /**
     * Find steps to evaluate a substitution of a limit.
     *
     * @param orig the expression
     * @param point the limit point
     * @param evaluator the evaluator
     * @return ArrayList of steps to evaluate the limit by substitution
     *
     */
    public static ArrayList findSteps(Expression orig, Expression point, Evaluator evaluator) {
        if (inProgress) {
            return null;
        }
        inProgress = true;
        // Saved so the mode can be restored on the failure path.
        int currentMode = evaluator.getMode();
        ArrayList steps = new ArrayList<>();

        if (ExpressionType.QUOTIENT == orig.getType()) {
            // ignore unnecessary parentheses
            if (orig.getChild(0).getType() == ExpressionType.PARENTHESES) {
                // Unwraps in place, so the caller's expression loses these parentheses as well.
                orig.setChild(0, orig.getChild(0).getChild(0));
            }
            if (orig.getChild(1).getType() == ExpressionType.PARENTHESES) {
                orig.setChild(1, orig.getChild(1).getChild(0));
            }

            try {
                Expression tryQuotient = findSinArgument(orig, evaluator, point);
                ArrayList quotientSteps;
                if (tryQuotient != null && !tryQuotient.isInvalid()) {
                    // Works on a clone so that a failed first attempt leaves steps empty for the
                    // retry.
                    quotientSteps = appendQuotientSteps(tryQuotient, orig, (ArrayList) steps.clone(), evaluator, currentMode, point, null);

                    if (quotientSteps == null && tryQuotient.getType() == ExpressionType.QUOTIENT) {

                        // Retry with the denominator of a quotient argument, passing the whole
                        // argument so cancelCommonFactors can divide out its numerator.
                        quotientSteps = appendQuotientSteps(tryQuotient.getChild(1), orig, (ArrayList) steps.clone(), evaluator, currentMode, point, tryQuotient);
                    }
                } else {
                    inProgress = false;
                    return null;
                }
                // Any exception skips these returns and falls through to the reset of mode and
                // guard at the end.
                inProgress = false;
                return quotientSteps;
            } catch (Exception exc) {
            }
        } else if (ExpressionType.PRODUCT == orig.getType()) {
            try {
                Expression sin = findSinArgument(orig, evaluator, point);
                ArrayList sinSteps;
                if (sin != null && !sin.isInvalid()) {
                    sinSteps = appendSinStep(sin, steps, orig, currentMode, point, evaluator);
                    if (sinSteps == null && sin.getType() == ExpressionType.QUOTIENT) {
                        sinSteps = appendSinStep(sin, steps, orig, currentMode, point, evaluator);
                    }
                } else {
                    inProgress = false;
                    return null;
                }
                inProgress = false;
                return sinSteps;
            } catch (Exception exc) {
            }
        }
        evaluator.setMode(currentMode);
        inProgress = false;
        return null;
    }

    /**
     * If the numerator of the quotient has several factors, the factor whose
     * base matches the first child of the input (or its negation) is taken out
     * and divided by the second child of the input.
     *
     * @param quotient the quotient to rewrite
     * @param input input to be cancelled
     * @return the rewritten expression, or the quotient itself
     */
    private static Expression cancelCommonFactors(Quotient quotient, Expression input) {
        //If there is a substitution term and the numerator has more than one factor
        Expression result = null;
        // Left unchanged when there is no substitution term or the numerator is a single factor.
        if (input != null && quotient.getChild(0).childCount() != 1) {
            ArrayList terms = new ArrayList();
            Expression remove = null;
            for (int x = 0; x < quotient.getChild(0).childCount(); x++) {
                // A factor matches when its base equals the term's numerator or that numerator
                // negated. If several match, remove holds the last one.
                if (ExpressionCompare.isStructurallyEqual(quotient.getChild(0).getChild(x).getBaseTerm(), input.getChild(0))
                        || ExpressionCompare.isStructurallyEqual(quotient.getChild(0).getChild(x).getBaseTerm(), input.getChild(0).copy().negate())) {
                    remove = quotient.getChild(0).getChild(x);
                } else {
                    terms.add(quotient.getChild(0).getChild(x));
                }
            }
            if (remove != null) {
                //If the quotient has a common factor remove it from the numerator
                result = new Product(ExpressionUtil.toProduct(terms), new Quotient(remove, input.getChild(1)));
            } else {
                result = quotient;
            }
        } else {
            result = quotient;
        }
        return result;
    }

    /**
     * Try to find a sinus argument that vanishes.
     *
     * @param orig expression
     * @param evaluator the evaluator
     * @param point point
     * @return the subexpression or null if not found
     */
    public static Expression findSinArgument(Expression orig, Evaluator evaluator, Expression point) {
        // Depth-first search; the first vanishing sine or trig-sum argument found is returned.
        for (int i = 0; i < orig.childCount(); i++) {
            if ((orig.getChild(i).getType() == ExpressionType.SINUS || LimitRule.isTrigSum(orig.getChild(i)))
                    && LimitRule.isVanishing(orig.getChild(i).getChild(0), evaluator, point)) {
                Expression sin;
                if (orig.getChild(i).getType() == ExpressionType.SINUS) {
                    sinusFound = true;
                    sin = orig.getChild(i).getChild(0);
                } else {
                    // For a trig sum, the argument of the cosine is taken when it is the first
                    // summand; otherwise the argument of the second summand is used.
                    if (orig.getChild(i).getChild(0).getType() == ExpressionType.COSINUS) {
                        sin = orig.getChild(i).getChild(0).getChild(0);
                    } else {

                        sin = orig.getChild(i).getChild(1).getChild(0);
                    }
                }
                return sin;
            } else {
                Expression sin = findSinArgument(orig.getChild(i), evaluator, point);
                if (sin != null) {
                    return sin;
                }
            }
        }
        return null;
    }

    /**
     * Try to substitute a value for (some) independent expression.
     *
     * @param input the expression
     * @param evaluator the engine
     * @return SubstitutionOp
     */
    public static SubstitutionOp trySubstitute(LimitExpression input, Evaluator evaluator) {
        Expression point = input.getPoint();
        Expression orig = input.getExpression();
        ArrayList steps = findSteps(orig, point, evaluator);
        // null when no substitution path was found.
        return steps != null ? new SubstitutionOp(input, steps) : null;
    }

    /**
     * Try to substitute the independent expression for values.
     *
     * @param input the expression
     * @return SubstitutionOp
     */
    public SubstitutionOp substituteFor(StepContext input) {
        Expression orig = input.getExpression();
        return orig instanceof LimitExpression ? trySubstitute((LimitExpression) orig, input.getEvaluator()) : null;
    }

    @Override
    public Step apply(StepContext input) {
        return substituteFor(input);
    }

    @Override
    public StatementText describe() {
        return LimitRule.buildDescription(true, !flipped);
    }
}
