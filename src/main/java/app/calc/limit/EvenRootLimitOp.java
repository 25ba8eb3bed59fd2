/*
 * Decides whether a variable-free expression involving infinity, or a division by a directional
 * zero, can be evaluated straight to a limit value. simplify is the factory: it rejects plus-minus
 * expressions, infinity to the power 0, forms whose float value is NaN, and even roots of negative
 * radicands. If any child of a composite needs its own evaluation, simplify first returns a
 * SimplifyStep over the children. Otherwise it returns this step, and computeResult turns the
 * float value into a signed infinity or a constant. A quotient over an even power of zero takes a
 * shortcut that sets limitFlag.
 */
package app.calc.limit;

import math.base.Messages;
import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Constant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Infinity;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Root;
import math.expr.Symbol;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;

/**
 * Evaluates a variable-free expression that holds infinity or divides by a directional zero,
 * giving a signed infinity or a number.
 */
public class EvenRootLimitOp
  extends BaseStep implements StepFactory
{
  public EvenRootLimitOp() {}

  private EvenRootLimitOp(Expression expression)
  {
    super(expression);
  }
  
  /**
   * Set only on the step that handled an even power of zero; describe() of that step appends the
   * a/x^2n rule.
   */
  private boolean limitFlag = false;

  /**
   * Returns null when no rule applies, so the caller can try other steps.
   */
  public static Step simplify(Expression expr, Evaluator evaluator)
  {
    boolean added = false;
    Expression expr1 = expr;
    if (expr.contains(ExpressionType.PLUSMINUS)) {
      return null;
    }
    // Quotient whose denominator is an even power of zero
    if ((expr.getType() == ExpressionType.QUOTIENT) && 
      (!expr.contains(ExpressionType.VARIABLE)) && 
      (((Quotient)expr).getDenominator().getType() == ExpressionType.RAISEDEXPRESSION) && 
      (((Power)((Quotient)expr).getDenominator()).getExponent().isNumeric()) &&       
      (((Power)((Quotient)expr).getDenominator()).getExponent().getValue() % 2.0F == 0) &&
      (((Power)((Quotient)expr).getDenominator())
       .getBase().isNumeric()) && 
      (((Power)((Quotient)expr).getDenominator()).getBase().getValue() == 0)) {
      ((Power)((Quotient)expr).getDenominator()).setDirection(1);
      EvenRootLimitOp step = new EvenRootLimitOp(expr);
      step.limitFlag = true;
      return step;
    }    
    // Accepts expressions that contain infinity, or quotients whose denominator is a directional
    // zero. In both cases the expression must contain no variable, and a quotient's numerator must
    // not be NaN.
    if (((expr.contains(ExpressionType.INFINITY)) || ((expr.getType() == ExpressionType.QUOTIENT) && (!expr.contains(ExpressionType.VARIABLE)) && (((Quotient)expr).getDenominator().getValue() == 0) && (((Quotient)expr).getDenominator().isDirectional()))) && (!expr.contains(ExpressionType.VARIABLE)) && ((expr.getType() != ExpressionType.QUOTIENT) || (!Float.isNaN(((Quotient)expr).getNumerator().getValue()))))
    {
      // A power whose base is infinite and whose exponent is 0 is rejected.
      if ((expr.getType() == ExpressionType.RAISEDEXPRESSION) && 
        (Float.isInfinite(((Power)expr).getBase().getValue())) && 
        (((Power)expr).getExponent().getValue() == 0))
      {
        return null;
      }
      else if (isIndeterminate(expr))
      {
        // Expressions whose value is NaN, or whose evaluation throws, are left unevaluated.
        return null;
      }
      switch (expr.getType())
      {
      case ROOT: 
        // Only a negative radicand under an even integer index is rejected; for example an index
        // of 2 over -4 returns null, while an index of 3 proceeds.
        if ((!((Root)expr).getRadicand().isNegative()) || 
          (((Root)expr).getIndex().getType() != ExpressionType.INTEGER) || 
          (((Root)expr).getIndex().intValue() % 2 != 0)) {
          break;
        }
        return null;
      default:
        break;
      }
      Step[] operands = new Step[expr.getChildCount()];
      if ((expr instanceof CompositeExpression)) {
        for (int i = 0; i < expr.getChildCount(); i++)
        {
          operands[i] = evaluator.evaluate(expr.getChild(i));
          // Any child whose evaluation is not a plain CarryDownStep marks the expression as
          // needing child simplification first.
          if ((operands[i] instanceof CarryDownStep)) continue; added = true;
        }
        
        if (added) {
          return new SimplifyStep(expr, operands);
        }
        // With all children already final, a NaN value means no limit value can be given.
        if (Float.isNaN(expr.getValue())) {
          return null;
        }
      }
      return new EvenRootLimitOp(expr1);
    }
    return null;
  }
  
  private static boolean isIndeterminate(Expression expr)
  {
    // Starts as true, so a getValue that throws counts as indeterminate.
    boolean result = true;
    try
    {
      result = Float.isNaN(expr.getValue());
    }
    catch (Exception e) {}
    return result;
  }
  
  @Override
  protected Expression computeResult()
    throws StepException
  {
    if (isIndeterminate(this.operands[0])) {
      throw new StepException(Messages.translate("Indeterminate form", false, false));
    }
    // A finite value becomes an integer literal when it is whole and a decimal otherwise.
    float value1 = this.operands[0].getValue();
    // A negative infinite value maps to negative infinity, and a positive one to positive
    // infinity.
    if (Float.isInfinite(value1)) {
      if (value1 < 0.0F) {
        return new Infinity().withSign(true);
      }
      return new Infinity().withSign(false);
    }
    return Constant.of(value1);
  }
  
  @Override
  public Step apply(StepContext stepContext)
  {
    return simplify(stepContext.getExpression(), stepContext
      .getEvaluator());
  }
  
  @Override
  public StatementText describe()
  {
    StatementText text = new StatementText();
    text.appendTranslated("Calculate", false, true);
    text.appendExpression(this.operands[0]);
    // For a directional-zero denominator, a rule is added: direction 1 shows a/0+ = +∞, and any
    // other direction shows a/0- with the sign chosen by direction == -1.
    if ((this.operands[0].getType() == ExpressionType.QUOTIENT) && 
      (this.operands[0].getChild(1).isDirectional())) {
      text.appendText(" ,   ");
      if (this.operands[0].getChild(1).getDirection() == 1) {
        text.appendExpression(new Quotient(new Variable("a"), new Symbol("0+")));
      } else {
        text.appendExpression(new Quotient(new Variable("a"), new Symbol("0-")));
      }
      text.appendText(" = ");
      text.appendExpression(new Infinity().withSign(this.operands[0].getChild(1).getDirection() == -1));
      
      text.appendText(new StringBuilder(String.valueOf(Messages.translate("if", false, true)))
        .append("a > 0").toString());
    }
    // Only the step built by the even-power-of-zero shortcut adds this extra rule text.
    if(limitFlag){
    	text.appendText(";\tlim a/x^2n = \u221e; "+Messages.translate("if", true, true)+" lim x = 0"+Messages.translate("and", true, true)+"a > 0");
    }
    return text;
  }
}
