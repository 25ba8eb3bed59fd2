/*
 * Rewrites a two-factor product whose second factor is a logarithm, n*log_b(a), as log_b(a^n).
 * create builds the step only while the static enabled flag is false, and when it does it also
 * sets static flags on LogPowerBaseRule, LogRaisedToProductRule and LogDistributionOp. apply
 * passes only PRODUCT expressions to create. describe shows the fixed equation n*log(a) =
 * log(a^n).
 */
package app.rules.algebra;

import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.StepContext;
import logarithm.rules.LogDistributionOp;
import logarithm.rules.LogPowerBaseRule;
import logarithm.rules.LogRaisedToProductRule;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Product;
import math.expr.Relation;
import math.expr.Variable;

public class PowerLogRule extends BaseStep implements StepFactory {

    public static boolean enabled = true;
    public PowerLogRule() { }

    private PowerLogRule(Product e) {
        super(e);
    }

    public static Step create(Product e) {
        Step st = null;
        // Static flags on other rules are changed as soon as a match is found, before the step is
        // applied.
        if (!enabled && e.size() == 2 && e.getChild(1).getType() == ExpressionType.LOGARITHM) {
            LogPowerBaseRule.disabled = true;
            LogRaisedToProductRule.disabled = true;
            LogDistributionOp.enabled = true;
            st = new PowerLogRule(e);
        }
        return st;
    }

    @Override
    public Expression computeResult() {
        // The first factor becomes the exponent of the logarithm's argument and the logarithm's
        // base is kept, e.g. 3*log_2(x) gives log_2(x^3); the product's sign is moved onto the new
        // logarithm.
        Logarithm l = (Logarithm) operands[0].getChild(1).copy();
        Expression res = new Logarithm(l.getBase(), new Power(l.getArgument(), operands[0].getChild(0).copy()));
        res.setNegative(operands[0].isNegative());
        return res;
    }

    @Override
    public Step apply(StepContext c) {
        Expression exp = c.getExpression();
        if (exp.getType() != ExpressionType.PRODUCT)
            return null;
        return create((Product) exp);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        Equation eq = new Equation(new Variable("n*log(a)"), new Variable("log(a^n)"), Relation.EQ);
        text.appendExpression(eq);
        return text;
    }

}
