package algebra.steps;

import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.Negation;
import math.expr.Power;
import math.expr.Root;
import app.model.BaseStep;

/**
 * @ft.en Take the root of both sides of an equation.
 * Expects the left hand side to be a raised expression; the exponent
 * becomes the root index on both sides.
 * Cannot be validly called otherwise.
 */
class RaisedRoot extends BaseStep {
    public RaisedRoot(Equation eq) {
        super(eq);
    }

    @Override
    protected Expression computeResult() {
        // Put both sides under a root whose index is the left exponent
        Power leftSide = (Power) operands[0].getOperand(0);
        Expression exponent = leftSide.getExponent();

        // The same exponent instance is used as the index of both roots.
        Root newLeft = new Root(leftSide.copy(), exponent);
        CompositeExpression newRight = new Root(operands[0].getOperand(1).copy(),
                exponent);

        // An even root gets wrapped on the right hand side
        if (exponent.getValue() % 2 == 0) {
            newRight = new Negation(newRight);
        }

        // The relation is carried over unchanged from the input equation.
        Equation eq = new Equation(newLeft, newRight,
                ((Equation) operands[0]).getRelation());
        return eq;
    }

    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Take the root of both sides of", false, true);
        description.appendExpression(operands[0]);
        return description;
    }
}
