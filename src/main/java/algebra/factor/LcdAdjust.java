/*
 * A sum step that rewrites every term of a sum over one common denominator, with one MultiplyByLcd
 * sub-step per term. The constructor collects each quotient term's denominator and folds them
 * together with ExpressionOps.combineTerms to get the LCD.
 */
package algebra.factor;

import java.util.ArrayList;
import java.util.List;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Negation;
import math.expr.Sum;
import algebra.solver.ExpressionOps;
import app.model.Step;

class LcdAdjust extends SimplifySum {
    Expression lcd;

    public LcdAdjust(Sum input) {
        super(input, new Step[input.getOperandCount()]);;
        List<Expression> denoms = new ArrayList<Expression>();

        for (Expression subterm : input.getOperands()) {
            if (subterm instanceof Negation) {
                // A negation term, or a denominator with a root over a variable, ends the
                // constructor early, leaving lcd null and the sub-step array without entries.
                return;
            } else if (subterm.getType() == ExpressionType.QUOTIENT) {
                denoms.add(subterm.getOperand(1));
                if (subterm.getOperand(1).containsType(ExpressionType.ROOT) &&
                    subterm.getOperand(1).findType(ExpressionType.ROOT).containsType(ExpressionType.VARIABLE)) {
                        return;
                }
            }
        }
        lcd = denoms.get(0);
        for (int i = 1; i < denoms.size(); i++) {
            lcd = ExpressionOps.combineTerms(lcd, denoms.get(i));
        }
        // Terms that are not quotients also get a sub-step; MultiplyByLcd places them over the
        // LCD.
        subSteps = new MultiplyByLcd[input.getOperandCount()];
        for (int i = 0; i < input.getOperandCount(); i++) {
            // Note we do this on the original input expression
            subSteps[i] = new MultiplyByLcd(input.getOperand(i), lcd);
        }
    }

    @Override
    public StatementText describe() {
        StatementText output = new StatementText();
        output.appendTranslated("Adjust the terms based on (LCD) which is", false, true);
        output.appendExpression(lcd);
        return output;
    }
}
