/*
 * tryCreate admits only an integral that carries the bar and has been reduced to an integral-free
 * integrand. When computeResult runs, evaluate substitutes the upper and lower bounds into that
 * integrand and returns their signed sum.
 */
package app.integral.rules;

import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import app.solve.StepContext;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import algebra.steps.Substitute;

/**
 * Evaluates a definite integral as f(b) - f(a).
 * 
 */
public class DefiniteIntegralOp extends BaseStep implements StepFactory
{
  public DefiniteIntegralOp(final Integral i) {
    super(i);
  }

  /**
   * Applies only to the evaluation bar [f] from a to b (a definite integral with the bar sign, as
   * the integration rules leave it) whose integrand holds no integral. That integrand is
   * treated as f and evaluated at the bounds.
   */
  public static DefiniteIntegralOp tryCreate(Integral i){
    // Integrals that still contain an integral, are indefinite or lack the bar give null.
    if(!(i.getIntegrand()).contains(ExpressionType.INTEGRAL)&&i.isDefinite()&&i.hasBarSign())
      return new DefiniteIntegralOp(i);
    return null;
  }
  @Override
  protected Expression computeResult() throws StepException {
    final Expression expr = evaluate();
    return  expr;
  }

  public DefiniteIntegralOp tryApply(final StepContext context) {
    final Expression expr = (Expression) context.getExpression();

    return ExpressionType.INTEGRAL != expr.getType() ? (DefiniteIntegralOp) null
        : tryCreate((Integral) expr);
  }

  @Override
  public Step apply(final StepContext context) {
    return tryApply(context);
  }

  @Override
  public StatementText describe() {
    final StatementText retVal = new StatementText();

    final Equation eq = new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"),new Variable("a"), true)
    , new Variable("f(b) - f(a)"), Relation.EQ);
    retVal.appendExpression(eq);

    return retVal;
  }

  protected Sum evaluate() throws StepException {
    Sum value=null;
    // The integrand is normalized on a copy, so substitution leaves the operand unchanged.
    Expression i= ((Integral)operands[0]).getIntegrand().copy().normalized();
    Variable v=(Variable)((Integral)operands[0]).getVariable().copy();
    Expression e1=((Integral)operands[0]).getUpperBound();
    Expression e2=((Integral)operands[0]).getLowerBound();
    // An integrand with no variable leaves value null, so computeResult returns null.
    if(i.contains(ExpressionType.VARIABLE)){
      // Substitute's advance may throw StepException, which reaches the caller through
      // computeResult.
      Expression upper =new Substitute(i
          ,v
          ,e1
          ).advance();
      Expression fE1 =upper.copy();
      // Each value's sign is its own sign XOR the integral's sign, and the lower value is flipped
      // once more. For bounds 3 and 1 the sum is f(3) + (−f(1)), and for a negated integral it is
      // −f(3) + f(1).
      fE1=fE1.withNegative(upper.isNegative()^operands[0].isNegative());
      
      Expression lower =new Substitute(i
    	        ,v
    	        ,e2
    	        ).advance();
      Expression fE2 =lower.copy();
      fE2=fE2.withNegative(!lower.isNegative()^operands[0].isNegative());
      value= new Sum(fE1,fE2);
    }
    return  value;
  }
}
