/*
 * Expands a product of two factors shaped like (r - s)(r + s), where r or s is a root, into a
 * difference of n-th powers such as r^n - s^n. Any other factors of the product are multiplied
 * back onto that difference. It works on copies of the product's factors, so the stored operand is
 * left unchanged.
 */
package app.calc.limit;

import algebra.solver.ExpressionCompare;
import app.model.BaseStep;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Root;
import math.expr.Sum;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule to identify and solve limit of form lim ((r-r') * (r+r')) where r are roots which are not simple.
 */
public class RootSumLimitRule extends BaseStep {
    public RootSumLimitRule(Expression expr) {
        super(new Expression[1]);
        operands[0] = expr;
    }
    @Override
    protected Expression computeResult() {
        Expression leftFormula = null, leftRoot = null, rightFormula = null, rightRoot = null;
        List<Expression> nonRootFactors = new ArrayList<>();
        // With more than two factors, the last factor is taken as the right pair. The first
        // earlier factor containing a root is taken as the left pair, and every other factor is
        // kept aside as a plain multiplier.
        if (operands[0].size() != 2) {
            rightFormula = (operands[0].getOperand(operands[0].size() - 1).copy());
            for (int i = 0; i < operands[0].size() - 1; i++) {
                if (operands[0].getOperand(i).contains(ExpressionType.ROOT)){
                    if (leftRoot == null)
                        leftRoot = operands[0].getOperand(i).copy();
                    else
                        nonRootFactors.add(operands[0].getOperand(i).copy());
                } else
                    nonRootFactors.add(operands[0].getOperand(i).copy());
            }
        } else {
            leftRoot = operands[0].getOperand(0).copy();
            rightFormula = (operands[0].getOperand(1).copy());
        }
        if (leftRoot.getType() == ExpressionType.PARENTHESES)
            leftRoot = leftRoot.getOperand(0);
        if (rightFormula.getType() ==  ExpressionType.PARENTHESES)
            rightFormula = rightFormula.getOperand(0);
        // A left factor with other than two operands is split into a root part and a formula part.
        // If its first operand is a root, that root is one part and the remaining terms are summed
        // into the other. Otherwise the last operand is one part and the preceding terms are
        // summed into the other. The right factor is split the same way.
        if (leftRoot.size() != 2) {
            // keep the original factors while their terms are split up
            Expression left = leftRoot, right = rightFormula;
            List<Expression> terms = new ArrayList<>();
            if (left.getOperand(0).getType() == ExpressionType.ROOT) {
                leftRoot = left.getOperand(0);
                for (int i = 1; i < left.size(); i++)
                    terms.add(left.getOperand(i));
                leftFormula = new Sum(terms.toArray(new Expression[0]));
            } else {
                leftFormula = left.getOperand(left.size() - 1);
                for (int i = 0; i < left.size() - 1; i++)
                    terms.add(left.getOperand(i));
                leftRoot = new  Sum(terms.toArray(new Expression[0]));
            }
            terms.clear();
            if (right.getOperand(0).getType() == ExpressionType.ROOT) {
                rightRoot = right.getOperand(0);
                for (int i = 1; i < right.size(); i++)
                    terms.add(right.getOperand(i));
                rightFormula = new Sum(terms.toArray(new Expression[0]));
            } else {
                rightFormula = right.getOperand(right.size() - 1);
                for (int i = 0; i < right.size() - 1; i++)
                    terms.add(right.getOperand(i));
                rightRoot = new  Sum(terms.toArray(new Expression[0]));
            }
        } else {
            // Two-term factors are split directly: operand 0 is the root side and operand 1 is the
            // formula side.
            leftFormula = leftRoot.getOperand(1);
            leftRoot = leftRoot.getOperand(0);
            rightRoot = rightFormula.getOperand(0);
            rightFormula = rightFormula.getOperand(1);
        }

        int n;
        // The power n is the order of whichever left part is a root. If neither is, the product is
        // returned unchanged.
        if (leftRoot.getType() == ExpressionType.ROOT)
            n = ((Root)leftRoot).getSecond().intValue();
        else if (leftFormula.getType() == ExpressionType.ROOT)
            n = ((Root)leftFormula).getSecond().intValue();
        else
            return operands[0];
        // With n = 2, matching parts keep their sign and the differing part is negated. For
        // example, in (sqrt(x) - 1)(sqrt(x) + 1) the roots match and -1 and 1 differ, giving
        // (sqrt(x))^2 - 1^2.
        boolean negativeRoot = true;
        boolean negativeFormula = true;
        if (ExpressionCompare.isEquivalent(leftRoot, rightRoot))
            negativeRoot = false;
        if (ExpressionCompare.isEquivalent(leftFormula, rightFormula))
            negativeFormula = false;
        // For other orders, the signs come from the left factor's own parts instead of from
        // comparing the two factors.
        if (n !=  2) {
            negativeRoot = leftRoot.isNegative(); negativeFormula = leftFormula.isNegative();
        }
        Expression term1, term2;
        // Each part has its sign removed before it is raised, and the sign is reapplied to the
        // whole power. When the root parts differ, the formula term comes first and the root term
        // is subtracted.
        if (negativeRoot) {
            Expression temp = leftRoot.copy();
            term1 = new Power(leftFormula.withSign(false), n).withSign(negativeFormula);
            term2 = new Power(temp.withSign(false), n).withSign(negativeRoot);
        } else {
            term1 = new Power(leftRoot.withSign(false), n).withSign(negativeRoot);
            term2 = new Power(leftFormula.withSign(false), n).withSign(negativeFormula);
        }
        Sum difference = new Sum(term1, term2);
        // Two or more set-aside factors are grouped in an inner product before multiplying the
        // difference.
        if (nonRootFactors.size() == 0)
            return difference;
        else if (nonRootFactors.size() == 1)
            return   new Product(nonRootFactors.get(0), difference);
        else
            return new Product(new Product(nonRootFactors.toArray(new Expression[0])), difference);
    }
    @Override
    public StatementText describe() {
        StatementText t = new StatementText();
        t.appendTranslated("Calculate", false, true);
        t.appendExpression(operands[0]);
        return t;
    }
}
