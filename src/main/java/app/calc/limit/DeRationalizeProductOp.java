/*
 * Turns a quotient into a chain of recorded steps. It picks the first numerator factor that has a
 * rationalizing term, distributes that term through the fraction, and simplifies the numerator and
 * denominator. It then evaluates the numerator and rebuilds the quotient. rationalize drives the
 * whole chain, and fromContext and apply are entry points that first require a quotient. The
 * evaluator's mode is shared state: it is switched while steps are collected and set back to its
 * old value afterwards, including when a StepException ends the chain.
 */
package app.calc.limit;

import java.util.ArrayList;
import java.util.List;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Parentheses;
import math.expr.Product;
import math.expr.Quotient;
import app.model.CancelStep;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.DistributeFactor;
import app.model.PerfectRootExtraction;
import app.model.RemoveParenthesesStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import algebra.solver.ExpressionUtil;

public class DeRationalizeProductOp
  extends CompositeStep2 implements StepFactory
{
  public DeRationalizeProductOp() {}

  private DeRationalizeProductOp(Quotient val1, Step[] val2)
  {
    super(val1, val2);
  }
  
  /**
   * Returns null when the numerator is neither a product nor a sum, when no factor qualifies, or
   * when building a step throws StepException.
   */
  public static DeRationalizeProductOp rationalize(Quotient quotient, Evaluator evaluator)
  {
    int old_mode = evaluator.getMode();
    List steps = new ArrayList();
    Expression[] factors;
    
    // A product contributes its own factors, while a sum numerator is treated as one single
    // factor.
    if (quotient.getNumerator().getType() == ExpressionType.PRODUCT) {
      factors = ((Product)quotient.getNumerator()).getFactors();
    }
    else if (quotient.getNumerator().getType() == ExpressionType.SUM) {
      factors = new Expression[] { quotient.getNumerator() };
    } else {
      return null;
    }
    int i = 0;
    // The loop stops at the first accepted factor, so the step list holds at most one
    // rationalizing term.
    for (int l = factors.length; i < l; i++) {
      // Skips factors that normalize to a quotient, that have no rationalizing factor, or
      // whose evaluation involves a perfect root extraction.
      final Expression value = factors[i].normalize();
      if (value.getType() == ExpressionType.QUOTIENT)
        continue;
      final Expression factor = RationalizeProductFraction.rationalizeTerm(value);
      if (((factor == null) || 
        (ExpressionUtil.containsFunctionType(
        evaluator.evaluate(factor), 
        PerfectRootExtraction.class)))) continue;
      steps.add(factor);
      // only the first suitable factor is used
      break;
    }
    
    if (steps.isEmpty()) {
      return null;
    }
    try {
      ArrayList allSteps = new ArrayList();
      // The distributed result is cast to Quotient, and its numerator and denominator feed the
      // next simplification.
      allSteps.add(new DistributeFactor(quotient, steps));
      Quotient distributed = (Quotient)((Step)allSteps.get(0)).getResult();
      Expression numerator = distributed.getNumerator();
      Expression denominator = distributed.getDenominator();
      Step[] parts = new Step[2];
      parts[0] = new NumeratorStep(numerator);
      // A parenthesized denominator has its parentheses removed; any other denominator is carried
      // down unchanged.
      if (denominator.getType() == ExpressionType.PARENTHESES) {
        parts[1] = new RemoveParenthesesStep((Parentheses)denominator);
      } else {
        parts[1] = new CarryDownStep(denominator);
      }
      Step simplified = new SimplifyStep(distributed, parts);
      allSteps.add(simplified);
      Quotient current = (Quotient)simplified.getResult();
      Expression top = current.getNumerator();
      Expression bottom = current.getDenominator();
      // In alternate mode the numerator is first evaluated on a copy, and that result is kept only
      // if evaluating the rebuilt quotient produces a CancelStep somewhere in its steps.
      if (evaluator.isAlternate()) {
        Object[] evaluated = evaluator.collectSteps(top.copy(), Evaluator.maxSteps);
        evaluator.setMode(old_mode);
        Expression evaluatedTop = evaluated == null ? null : (Expression)evaluated[0];
        // use the evaluated numerator only if it leads to a cancellation
        if (evaluated != null && ExpressionUtil.containsFunctionType(evaluator.evaluate((Expression)new Quotient(evaluatedTop, bottom)), CancelStep.class)) {
          allSteps.addAll((ArrayList)evaluated[1]);
          Step combined = new ReturnQuotient(evaluatedTop, bottom, current.isNegative());
          allSteps.add(combined);
          Step cancelled = evaluator.evaluate(combined.getResult());
          allSteps.add(cancelled);
          Expression cancelledResult = cancelled.getResult();
          // If the cancellation leaves something other than a quotient, the chain ends here with
          // those steps.
          if (cancelledResult.getType() != ExpressionType.QUOTIENT) {
            return new DeRationalizeProductOp(quotient, (Step[])allSteps.toArray(new Step[allSteps.size()]));
          }
          current = (Quotient)cancelledResult;
          top = current.getNumerator();
          bottom = current.getDenominator();
        }
      }
      // The final numerator evaluation runs in mode 1, and the old mode is restored right after. A
      // null result leaves the numerator as it was.
      evaluator.setMode(1);
      Object[] evaluated = evaluator.collectSteps(top, Evaluator.maxSteps);
      evaluator.setMode(old_mode);
      if (evaluated != null) {
        allSteps.addAll((ArrayList)evaluated[1]);
        top = (Expression)evaluated[0];
      }
      // The rebuilt quotient keeps the sign of the current quotient.
      allSteps.add(new ReturnQuotient(top, bottom, current.isNegative()));
      return new DeRationalizeProductOp(quotient, (Step[])allSteps.toArray(new Step[allSteps.size()]));
    }
    catch (StepException e)
    {
      evaluator.setMode(old_mode);
      return null;
    }
  }
  
  public DeRationalizeProductOp fromContext(StepContext stepContext)
  {
    final Expression expr = stepContext.getExpression();
    // Only quotients are accepted; any other expression yields null so that other steps can handle
    // it.
    if (expr.getType() != ExpressionType.QUOTIENT) {
      return null;
    }
    return rationalize((Quotient)expr, stepContext.getEvaluator());
  }
  
  @Override
  public Step apply(StepContext stepContext)
  {
    return fromContext(stepContext);
  }
  
  @Override
  public StatementText describe()
  {
    StatementText str = new StatementText();
    str.appendTranslated("DeRationalizeProductFractionOp", false, true);
    str.appendExpression(this.firstInput);
    return str;
  }
}
