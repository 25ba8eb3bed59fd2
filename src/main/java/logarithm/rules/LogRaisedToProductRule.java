/*
 * Recognises a logarithm whose base or argument is a power and rewrites it as a coefficient times
 * a simpler logarithm. createRule decides whether the rule fires, and computeResult builds
 * log_{z^c}(w^a) as a·(1/c)·log_z(w). computeResult also sets three flags that describe reads to
 * choose which identities to show. Every match sets the shared PowerLogRule.enabled flag.
 */
package logarithm.rules;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.rules.algebra.PowerLogRule;
import mm.rules.algebra.ExpLogInverse;

public class LogRaisedToProductRule extends BaseStep implements StepFactory  {

    public static boolean disabled = false;
    /**
     * These are set by computeResult and read by describe; they stay false until computeResult
     * runs.
     */
    private boolean raisedPower, productForm, absoluteValue;

    public LogRaisedToProductRule(){
        raisedPower = false;
        productForm = false;
        absoluteValue = false;
    }

    /**
     * The logarithm is stored as the single operand that computeResult reads.
     */
    private LogRaisedToProductRule(Logarithm l){
        super(new Expression[1]);
        operands[0] = l;
        raisedPower = false;
        productForm = false;
        absoluteValue = false;
    }

    public static LogRaisedToProductRule createRule(Logarithm log, Evaluator eval){
        if(disabled)
            return null;
        // arg is the logarithm's base and trueBase its argument, with any absolute value stripped
        // below.
        Expression arg = log.getBase().unwrap();
        Expression trueBase = log.getArgument().unwrap().normalized();

        if(trueBase.getType() == ExpressionType.ABSOLUTEVALUE)
            trueBase = trueBase.getOperand(0);

        // Arguments containing a limit expression are never rewritten.
        if(trueBase.contains(ExpressionType.LIMITEXPRESSION))
            return null;

        // A power base always matches, whatever the argument is.
        if(arg.getType() == ExpressionType.RAISEDEXPRESSION){
            PowerLogRule.enabled = true;
            return new LogRaisedToProductRule(log);
        }

        switch (trueBase.getType()){
            case RAISEDEXPRESSION:
                // A power argument matches only when ExpLogInverse finds no exp/log inverse for
                // it, leaving that case to the other rule.
                if(ExpLogInverse.create((Power) trueBase, eval) == null){
                    PowerLogRule.enabled = true;
                    return new LogRaisedToProductRule(log);
                }
                // falls through
            default: return null;
        }
    }

    @Override
    public Expression computeResult()
    {
        Expression arg = ((Logarithm) operands[0]).getBase().unwrap();
        Expression trueBase = ((Logarithm) operands[0]).getArgument().normalized().unwrap();
        Expression coeff = null;
        Logarithm log;

        if(trueBase.getType() == ExpressionType.ABSOLUTEVALUE) {
            absoluteValue = true;
            trueBase = trueBase.getOperand(0);
        }

        log = new Logarithm(arg, trueBase);
        // Example: log_x(y^3) becomes coeff 3 and log_x(y).
        switch(trueBase.getType()){
            case RAISEDEXPRESSION:
                Expression base = ((Power) trueBase).getBase();
                coeff = ((Power) trueBase).getExponent();
                log = new Logarithm(arg, base);
                productForm = true;
                break;
        }
        // Example: log_{x^2}(y^3) gives coeff 3·(1/2) and log_x(y); with no argument power, coeff
        // is just 1/2.
        if(arg.getType() == ExpressionType.RAISEDEXPRESSION) {
            if(coeff == null){
                coeff = new Quotient(new IntegerConstant(1), ((Power) arg).getExponent());
            } else {
                coeff = new Product(coeff, new Quotient(new IntegerConstant(1), ((Power) arg).getExponent()));
            }
            raisedPower = true;
            log = new Logarithm(((Power) arg).getBase(), log.getArgument());
        }

        if(coeff != null){
            // The coefficient's sign moves outside the product, combined by XOR with the
            // logarithm's sign: −3 on a negative logarithm gives a positive result.
            boolean b = coeff.isNegative() ^ operands[0].isNegative();
            return new Product(coeff.withNegative(false), log).withNegative(b);

        } else {
            return log.withNegative(operands[0].isNegative());
        }
    }

    /**
     * Only logarithms are passed on, together with the context's evaluator.
     */
    public LogRaisedToProductRule matchRule(StepContext ctxt){
        Expression e = ctxt.getExpression();

        if(e.getType() != ExpressionType.LOGARITHM)
            return null;
        else
            return createRule((Logarithm) e, ctxt.getEvaluator());
    }

    @Override
    public Step apply(StepContext ctxt){
        return matchRule(ctxt);
    }

    @Override
    public StatementText describe(){
        // The product identity and the base-power identity are listed only when computeResult set
        // their flags, joined by "and" when both apply.
        StatementText s = new StatementText();
        s.appendTranslated("LogRaisedToProductOp", false, true);
        if(productForm){
            Equation e = new Equation(new Logarithm(new Variable("b"), new Power(new Variable("z"), new Variable("a"))),
                    new Product(new Variable("a"), new Logarithm(new Variable("b"), new Variable("z"))), Relation.EQ);
            s.appendExpression(e);
        }

        if(raisedPower){
            if(productForm)
                s.appendTranslated("and", false, false);
            Equation e = new Equation(new Logarithm(new Power(new Variable("z"), new Variable("c")), new Variable("x")),
                    new Product(new Variable("c"), new Logarithm(new Variable("z"), new Variable("x"))), Relation.EQ);
            s.appendExpression(e);
        }

        // A stripped absolute value adds the positivity assumption to the description.
        if(absoluteValue){
            s.appendTranslated("assuming z is positive", true, false);
        }

        return s;
    }
}
