/*
 * Per-term sub-step of LcdAdjust that rewrites a term over the given LCD. The constructor decides
 * once whether the term already has that denominator and otherwise computes the multiplier;
 * computeResult and describe both read those choices.
 */
package algebra.factor;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionDivision;
import app.model.BaseStep;

class MultiplyByLcd extends BaseStep {
    private boolean alreadyHasLcd = false;
    private final Expression lcd;
    /**
     * The LCD divided by the term's denominator for a quotient, or the LCD itself for any other
     * term; unset when the denominator already matches.
     */
    private Expression multiplier;

    protected MultiplyByLcd(Expression input, Expression lcd) {
        super(input);
        this.lcd = lcd;
        if (input.getType() == ExpressionType.QUOTIENT) {
            if (ExpressionCompare.isEquivalent(input.getOperand(1), this.lcd)) {
                alreadyHasLcd = true;
            } else {
                // Term 1/x with LCD x*y gives multiplier y if the division returns y.
                multiplier = ExpressionDivision.divideExpressions(this.lcd, input.getOperand(1));
            }
        } else {
            multiplier = lcd;
        }
    }

    @Override
    public Expression computeResult() {
        Expression result;

        if (alreadyHasLcd) {
            // Already has common denominator.  Just leave as is
            result = operands[0].copy();
        } else {
            // This local array shadows the inherited operands field, so the input is read through
            // this.operands.
            Expression [] operands = new Expression[2];
            Quotient quot;
            if (this.operands[0].getType() == ExpressionType.QUOTIENT) {
                // Multiply top and bottom by multiplier
                operands[0] = this.operands[0].getOperand(0).copy();
                operands[1] = this.multiplier.copy();
                Expression [] noperands = new Expression[2];
                noperands[0] = this.operands[0].getOperand(1).copy();
                noperands[1] = this.multiplier.copy();
                quot = new Quotient(new Product(operands), new Product(noperands));
                result = quot;
                // 1/x with multiplier y becomes (1*y)/(x*y); the sign of a negative input quotient
                // is applied again to the new quotient.
                result.applySign(this.operands[0].isNegative());
            } else {
                operands[0] = this.operands[0].copy();
                operands[1] = multiplier.copy();
                // A term t that is not a quotient becomes (t*lcd)/lcd; e.g. 3 over LCD x gives
                // (3*x)/x.
                quot = new Quotient(new Product(operands), this.lcd.copy());
                result = quot;
            }
            quot.setStep(this);
        }
        return result;
    }

    @Override
    public StatementText describe() {
        StatementText output = new StatementText();
        if (alreadyHasLcd) {
            output.appendExpression(operands[0]);
            output.appendTranslated("already has LCD so just carry it down", true, false);
        } else {
            output.appendTranslated("Multiply", false, true);
            output.appendExpression(operands[0]);
            output.appendTranslated("top and bottom by", true, true);
            output.appendExpression(multiplier);
            output.appendTranslated("to get LCD", true, true);
            output.appendExpression(lcd);
        }
        return output;
    }
}
