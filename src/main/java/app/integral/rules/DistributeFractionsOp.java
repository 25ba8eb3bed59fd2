/*
 * distribute does all the work: it splits the numerator's terms over the shared denominator,
 * trial-integrates each piece with the evaluator, and only then builds the step. The step stores
 * the finished integral, which computeResult hands back unchanged.
 */
package app.integral.rules;

import java.util.Date;

import math.base.Logger;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Quotient;
import math.expr.Sum;
import app.solve.Evaluator;
import app.solve.StepContext;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * If the integrand is "(a + b)/c", return the integral of "a/c + b/c", provided that each part can be integrated.
 * 
 */
public class DistributeFractionsOp extends BaseStep implements StepFactory {
  /**
   * The split integral, built with the original variable, bounds and sign.
   */
  private final transient Integral distributed;

  public DistributeFractionsOp(final Integral original, final Integral distributed) {
    super(original);
    this.distributed = distributed;
  }

  public static Step distribute(Integral i, final Evaluator engine){
    Expression expr=i.getIntegrand();
    final boolean suitable = expr.getType()==ExpressionType.QUOTIENT&&((Quotient)expr).getNumerator().getType()==ExpressionType.SUM;
    if(!suitable) return null;
    // There is one slot per term of the normalized numerator, so (x + 1)/x gives x/x and 1/x.
    Expression[] value= new Expression[((Quotient)expr).getNumerator().normalized().operandCount()];
  
    for(int x=0; x<value.length;x++){
      value[x]=new Quotient(((Quotient)expr).getNumerator().normalized().operand(x),
          ((Quotient)expr).getDenominator());
      // Each piece is tried as an indefinite integral in the same variable. One failure returns
      // null before the step is built, so a step exists only when each part integrated.
      Integral distTest=
          new Integral( i.getVariable(),value[x].copy());
      // The time of each trial integration is logged on both the failing and the passing path.
      long begin = (new Date()).getTime();
      /* Check if integrable */
      if(distTest.integrate(engine) ==null){
        Logger.logDuration(begin, DistributeFractionsOp.class.getSimpleName(), distTest.toString());
        return null;
      }
       Logger.logDuration(begin, DistributeFractionsOp.class.getSimpleName(), distTest.toString());
    }
    Expression result = new Sum(value);
    result = new Integral(i.getVariable(),result,i.getLowerBound(),i.getUpperBound());
    // The outer sign of the original integral carries over to the new one.
    result=(Integral)result.withNegative(i.isNegative());
    return new DistributeFractionsOp(i, (Integral)result);
  }

  @Override
  protected Expression computeResult() {
    return distributed;
  }

  /**
   * Apply to an integral whose integrand is a quotient with a sum as numerator.
   */
  @Override
  public Step apply(final StepContext context) {
    final Expression expr = (Expression) context.getExpression();

    return (ExpressionType.INTEGRAL != expr.getType() ) ? null : distribute(((Integral) expr), context.getEvaluator());
  }

  @Override
  public StatementText describe() {
    final StatementText retVal = new StatementText();

    retVal.appendTranslated("DistributeFractionsOfIntegralOp", false, false);

    return retVal;
  }
}
