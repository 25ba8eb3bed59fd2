package app.model;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Parentheses;

/**
 * Simplify Process and add up like terms
 * This class manage some Numeric process.
 */
public class SimplifyStep extends CompositeStep implements StepFactory {
    /**
     * Simplify Step Default Constructor.
     */
    public SimplifyStep() {

    }

    /**
     * Simplify Step Constructor.
     *
     * @param expression expression for calculation
     * @param subSteps   multiple steps for calculation
     */
    public SimplifyStep(Expression expression, Step[] subSteps) {
        super(expression, subSteps);
    }

    /**
     * Create a simplify step without removing parentheses.
     *
     * @param expression Expression to be added up
     * @param evaluator  for evaluation
     * @return simplify step, or null if nothing can be simplified
     */
    public static SimplifyStep create(Expression expression, Evaluator evaluator) {
        // This overload always keeps parentheses.
        return create(expression, evaluator, false);
    }

    /**
     * Check the expression is valid to get actual expression and multi steps.
     * All steps inside the expression are added up with the use of evaluator
     *
     * @param expression Expression to be added up
     * @param evaluator  Evaluates any evaluated input expression
     * @param remove     check for the remove parentheses
     * @return Actual added up expression and multiple steps inside expression
     */
    public static SimplifyStep create(Expression expression, Evaluator evaluator,
                                      boolean remove) {
        // Every child is evaluated. A step comes back only if some child changes. An expression
        // with no children yields null.
        int length = expression.size();
        boolean simplified = true;
        Step[] steps = new Step[length];
        Expression child;
        for (int i = 0; i < length; i++) {
            child = expression.getChild(i);
            steps[i] = evaluator.evaluate(child);   //Evaluate value
            // The reversible check comes first. A reversible parentheses child keeps its evaluated
            // step even when remove is true.
            if (steps[i].isReversible()) {
                simplified = false;
            } else if (child.getType() == ExpressionType.PARENTHESES && remove) {
                //If term is parentheses and remove = true
                simplified = false;
                // Only with remove set: a non-reversible parentheses child has its evaluated step
                // replaced by a parentheses removal.
                steps[i] = new RemoveParenthesesStep((Parentheses) child);
            }
        }
        return simplified ? null : new SimplifyStep(expression, steps);
    }

    /**
     * Get value from expression to make sure that it is actual value
     *
     * @param context of Expression for step
     * @return actual simplified expression
     */
    public SimplifyStep tryFrom(StepContext context) {
        Expression expression = context.getExpression();
        // Only composite expressions are simplified; anything else yields null.
        return expression instanceof CompositeExpression ? create(expression,
                context.getEvaluator()) : null;
    }

    /**
     * Apply tryFrom for Simplify Step
     *
     * @param context of Expression
     * @return actual expression
     */
    @Override
    public Step apply(StepContext context) {
        return tryFrom(context);
    }

    /**
     * Describe simplify Statement in multi steps
     *
     * @return text statement
     */
    @Override
    public StatementText describe() {
        StatementText result = new StatementText();
        result.appendTranslated("Simplify", false, true);
        // Integrals, limits and derivatives are described as branches instead of printing the
        // whole expression.
        if (expression.containsType(ExpressionType.INTEGRAL) ||
                expression.containsType(ExpressionType.LIMITEXPRESSION) ||
                expression.containsType(ExpressionType.DIFFERENTATION)) {
            result.appendTranslated("branches", true, false);
        } else {
            result.appendExpression(expression);
        }

        return result;
    }

    /**
     * Solve Simplify Step
     *
     * @return results from simplify step
     * @throws StepException Any errors from Simplify step
     */
    @Override
    public Expression advance() throws StepException {
        // The result is computed once and cached, so later calls return the same object. A null
        // result is recomputed on every call.
        if (result == null) {
            result = computeResult();
            if (result != null && result.getStep() == null) {
                //Link the result back to this step when it has none yet.
                result.setStep(this);
            }
        }
        return result;
    }
}
