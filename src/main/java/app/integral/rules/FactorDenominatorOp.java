/*
 * Factors a quotient's denominator with the evaluator in mode 2, then restores the previous mode.
 * When the evaluator returns steps, a final step rebuilds the quotient from the original
 * numerator, the factored denominator and the quotient's sign. Otherwise the method returns null.
 */
package app.integral.rules;

import java.util.ArrayList;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.Quotient;
import app.solve.Evaluator;
import app.model.CompositeStep2;
import app.model.Step;
import app.calc.limit.ReturnQuotient;

public class FactorDenominatorOp extends CompositeStep2
{
  public FactorDenominatorOp(Quotient dif, Step[] steps) {
    super(dif,  steps);
  }

  public static FactorDenominatorOp factor(Quotient i, Evaluator eng){

	  int mode= eng.getMode();
	  eng.setMode(2);
	  FactorDenominatorOp op=null;
	  final Object[] objects = eng.collectSteps(i.getDenominator(),0);
	  eng.setMode(mode);
	  if(objects!=null)
	  {
		  // objects[1] is the list of factoring steps and objects[0] the factored denominator.
		  final ArrayList steps = (ArrayList)objects[1];
		  final ReturnQuotient returnQuotient = new ReturnQuotient(i.getNumerator(), (Expression)objects[0], i.isNegative());

		  steps.add(returnQuotient);
		  op=new FactorDenominatorOp(i,(Step[])steps.toArray(new Step[0]));
	  }
			return  op;
  }

 @Override
 public StatementText describe() {
    final StatementText retVal = new StatementText();

    retVal.appendTranslated("FactorDenominatorOp", false, true);

    return retVal;
  }
}
