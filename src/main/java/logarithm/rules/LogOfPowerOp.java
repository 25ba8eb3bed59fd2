/*
 * Evaluates a logarithm to a constant when the value is exact. create accepts log_b b and log_b 1.
 * It also accepts any logarithm whose numeric value is an integer or infinite, provided neither
 * base nor argument is a quotient, power or root. computeResult tries, in order, 1, 0, the integer
 * value and a signed infinity. describe shows the base, the argument and the stored result.
 */
package logarithm.rules;

import algebra.solver.ExpressionCompare;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Infinity;
import math.expr.IntegerConstant;
import math.expr.Logarithm;
import math.expr.NumericConstant;

public class LogOfPowerOp extends BaseStep implements StepFactory {

    public LogOfPowerOp() {
    }


    private LogOfPowerOp(Logarithm l) {
        super(new Expression[1]);
        operands[0] = l;
    }

    public static LogOfPowerOp create(Logarithm l) {

        Expression n = l.getBase();
        Expression o = l.getArgument();
        // Structural equality is used, so equivalent forms written differently do not match here.
        if (ExpressionCompare.isStructurallyEqual(n, o) || ExpressionCompare.isStructurallyEqual(o, new IntegerConstant(1))) {
            return new LogOfPowerOp(l);
        }

        if (isIntegerOrInfinite(l) && n.getType() != ExpressionType.QUOTIENT && o.getType() != ExpressionType.QUOTIENT
                && n.getType() != ExpressionType.RAISEDEXPRESSION && o.getType() != ExpressionType.RAISEDEXPRESSION
                && n.getType() != ExpressionType.ROOT && o.getType() != ExpressionType.ROOT) {
            return new LogOfPowerOp(l);
        }

        return null;
    }

    /**
     * Any exception from evaluate counts as not integral. NaN also fails because it equals no int,
     * so a value of 3.0 passes while 2.32 does not.
     */
    private static boolean isIntegerOrInfinite(Logarithm l) {

        try {
            float val = l.evaluate();
            // The cast truncates toward zero, so only whole values compare equal to it.
            if (Float.isInfinite(val) || val == (int) val) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public Expression computeResult() {

        Expression n = ((Logarithm) operands[0]).getBase();
        Expression o = ((Logarithm) operands[0]).getArgument();
        NumericConstant res;
        if (ExpressionCompare.isStructurallyEqual(n, o)) {
            res = new IntegerConstant(1);
        } else if (o.intValue() == 1) {
            res = new IntegerConstant(0);
        } else if (isIntegerOrInfinite((Logarithm) operands[0])) {

            float val = ((Logarithm) operands[0]).evaluate();
            if (Float.isInfinite(val)) {
                return new Infinity().withNegative(val < 0);
            }
            // The value is truncated to an int, and the negative flag is set exactly when val is
            // negative.
            res = new IntegerConstant((int) val).withNegative(!(val < 0) ? false : true);
        } else {
            res = new IntegerConstant(0);
        }

        return res;
    }

    public LogOfPowerOp tryCreate(StepContext context) {

        Expression e = context.getExpression();
        if (e.getType() != ExpressionType.LOGARITHM) {
            return null;
        }

        LogOfPowerOp op = LogOfPowerOp.create((Logarithm) e);
        return op;
    }

    @Override
    public Step apply(StepContext context) {
        return tryCreate(context);
    }

    @Override
    public StatementText describe() {

        StatementText segment = new StatementText();
        segment.appendTranslated("CalculateLogarithmOp1", false, true);
        segment.appendExpression(((Logarithm) operands[0]).getBase());
        segment.appendTranslated("of", true, true);
        segment.appendExpression(((Logarithm) operands[0]).getArgument());
        segment.appendTranslated("is", true, true);
        // The inherited result field supplies the computed value shown after "is".
        segment.appendExpression(result);

        return segment;
    }

}
