/*
 * Factors the highest variable term v out of an expression by dividing each child by v inside a
 * sum and multiplying that sum by v.
 */
package app.calc.limit;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import app.model.BaseStep;
import app.solve.Evaluator;
import math.base.StatementText;

/**
 * Rewrite the expression by factoring out the highest powered term. 
 */
class HighestTermOp extends BaseStep {

    /**
     * Set only by computeResult, so describe shows the factored term only after computeResult has
     * run.
     */
    private Expression variable;
    private final Expression expression;
    private final Evaluator engine;

    public HighestTermOp(Expression expression, Evaluator engine) {
        this.expression = expression;
        this.engine = engine;
    }

    @Override
    protected Expression computeResult() {
        variable = expression.getHighestVariable();

        // No rewrite is made when v is 0, 1 or -1 or contains no variable.
        if (variable.isZero() || variable.toString().equals("1") || variable.toString().toString().equals("-1") || !variable.containsType(ExpressionType.VARIABLE)) {
            return null;
        }
        // If v is x^2, children 3x^2 and 2x give x^2*(3x^2/x^2 + 2x/x^2).
        Expression[] terms = new Expression[expression.childCount()];
        for (int x = 0; x < expression.childCount(); x++) {
            terms[x] = new Quotient(expression.getChild(x), variable);
        }
        return new Product(variable, new Sum(terms));
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("HighestTermOp", false, true);
        text.appendExpression(variable);
        return text;
    }

}
