/*
 * Removes two roots of the solve variable from an equation by chaining sub-steps. create counts
 * root-bearing terms on each side; in a sum holding two, a term is subtracted from both sides and
 * the result simplified. It then raises both sides to the largest integer found in the roots,
 * expands or combines each side's power, and simplifies. Each sub-step advances the previous one's
 * output, so their order is the derivation's order, and any failed check or StepException makes
 * create return null.
 */
package algebra.steps;

import java.util.ArrayList;
import java.util.List;

import app.solve.Evaluator;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Variable;
import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import mm.rules.algebra.CombineRootPower;
import mm.rules.algebra.ExpandBinomialRule;
import mm.rules.algebra.ExpandTermRule;

/**
 * @ft.en Eliminate both roots
 * Condition for validity: exactly two roots of the variable can be identified
 * across both sides of the equation.
 * Once a sum holds two such roots, terms are subtracted from both sides and
 * the result is simplified.
 * Both sides are then raised to the largest root index, the powers are
 * expanded and the equation is simplified.
 */
public class EliminateBothRoots extends CompositeStep2 implements StepFactory {
    public EliminateBothRoots() {
    }

    private EliminateBothRoots(Equation eq, Step[] subSteps) {
        super(eq, subSteps);
    }

    /**
     * Create a new EliminateBothRoots step.
     *
     * @param eq  The equation.
     * @param var The variable for which we are attempting to solve.
     * @return The new EliminateBothRoots step.
     */
    public static EliminateBothRoots create(Equation eq, Variable var, Evaluator evaluator) {
        List<Step> subSteps = new ArrayList<Step>();
        // current tracks the equation as subtractions and simplifications rewrite it, while the
        // side scan below still reads the original eq.
        Equation current = eq;
        int rootCountSums = 0;

        for (int i = 0; i < 2; i++) {
            Expression side = eq.getOperand(i);
            int rootCount = 0;
            if (side.getType() == ExpressionType.SUM) {
                for (Expression child : ((Sum) side).getChildren()) {
                    if (containsRootOfVariable(child)) {
                        rootCount++;
                    }
                    // This is checked for every child, root or not: whenever the running count
                    // stands at two, the current child is subtracted from both sides via side i
                    // and the result simplified. For sqrt(x) + sqrt(x+1) = 3 the count reaches two
                    // at sqrt(x+1), which is the term moved.
                    if (rootCount == 2) {
                        SubtractFromBothSides subStep =
                                new SubtractFromBothSides(current, child, i);
                        subSteps.add(subStep);
                        try {
                            Step simpStep = SimplifyStep.create(
                                    (Equation) subStep.advance(), evaluator);
                            subSteps.add(simpStep);
                            current = (Equation) simpStep.advance();
                        } catch (StepException ex) {
                            return null;
                        }
                    }
                }
            } else {
                // A non-sum side counts at most one root, so sqrt(x) = sqrt(2x - 1) totals two
                // with no subtraction.
                if (containsRootOfVariable(side)) {
                    rootCount = 1;
                }
            }
            rootCountSums += rootCount;
        }
        // Give up unless there are two roots and at most one side is a sum
        if (rootCountSums != 2 ||
                (current.getOperand(0).getType() == ExpressionType.SUM &&
                        current.getOperand(1).getType() == ExpressionType.SUM)) {
            return null;
        }
        int maxExponent = maxRootIndex(current);
        RaiseToPower raiseStep = new RaiseToPower(current, maxExponent);
        subSteps.add(raiseStep);

        Equation advanced;
        try {
            advanced = (Equation) raiseStep.advance();

            Step[] squareSteps = new Step[2];
            for (int i = 0; i < 2; i++) {
                // Each side is cast to Power, so RaiseToPower must leave a Power on both sides. A
                // parenthesised sum base gets binomial expansion, any other parenthesised base
                // gets term expansion, and a bare base goes to CombineRootPower.
                Expression factor = advanced.getOperand(i).getOperand(0);
                if (factor.getType() == ExpressionType.PARENTHESES) {
                    if (factor.getOperand(0).getType() == ExpressionType.SUM) {
                        squareSteps[i] = ExpandBinomialRule.match(
                                (Power) advanced.getOperand(i), evaluator);
                    } else {
                        squareSteps[i] = ExpandTermRule.match(
                                (Power) advanced.getOperand(i));
                    }
                } else {
                    squareSteps[i] = CombineRootPower.create(
                            (Power) advanced.getOperand(i));
                }
            }
            // A null from either side's rule means the step does not apply.
            if (squareSteps[0] == null || squareSteps[1] == null) {
                return null;
            }
            SimplifyStep squaresStep = new SimplifyStep(advanced, squareSteps);
            subSteps.add(squaresStep);

            SimplifyStep finalStep = SimplifyStep.create(
                    (Equation) squaresStep.advance(), evaluator);
            // The closing simplification is optional; a null is skipped and the step is still
            // built.
            if (finalStep != null) {
                subSteps.add(finalStep);
            }
        } catch (StepException ex) {
            return null;
        }


        return new EliminateBothRoots(eq,
                subSteps.toArray(new Step[subSteps.size()]));
    }

    /**
     * True for a ROOT whose subtree holds a VARIABLE, or for a product or quotient with such a
     * child at any depth through further products and quotients. Sums and powers are not searched,
     * so 2·sqrt(x) counts but x + sqrt(x) does not.
     */
    public static boolean containsRootOfVariable(Expression expr) {
        if (expr.getType() == ExpressionType.ROOT &&
                expr.containsType(ExpressionType.VARIABLE)) {
            return true;
        }
        if (expr.getType() == ExpressionType.PRODUCT ||
                expr.getType() == ExpressionType.QUOTIENT) {
            for (Expression child : ((CompositeExpression) expr).getChildren()) {
                if (containsRootOfVariable(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Find the maximum root index of the roots in this expression.
     *
     * @return The maximum exponent that we found.
     */
    private static int maxRootIndex(Expression expr) {
        // A Root whose getInner() is an integer contributes that integer and is not searched
        // further. Every other composite, including a Root whose getInner() is not an integer, is
        // searched through its children for the largest value, and 0 results when none is found.
        int result = 0;
        if (expr.getType() == ExpressionType.ROOT &&
                ((Root) expr).getInner().getType() == ExpressionType.INTEGER) {
            result = ((Root) expr).getInner().intValue();
        } else if (expr instanceof CompositeExpression) {
            for (Expression child : ((CompositeExpression) expr).getChildren()) {
                result = Math.max(result, maxRootIndex(child));
            }
        }
        return result;
    }

    public EliminateBothRoots tryApply(StepContext context) throws InvalidInputException {
        Expression expr = context.getExpression();
        if (expr.getType() != ExpressionType.EQUATION) {
            return null;
        }
        return create((Equation) expr, context.getVariable(),
                context.getEvaluator());
    }

    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Eliminate both roots in", false, true);
        description.appendExpression(firstInput);
        return description;
    }

    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        return tryApply(context);
    }
}
