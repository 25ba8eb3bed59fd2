package app.integral.rules;

import java.util.ArrayList;
import java.util.Date;

import math.base.Logger;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import app.solve.Evaluator;
import app.solve.StepContext;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepFactory;

/**
 * Wraps the steps returned by Substitution.findSubstitutionIn into one composite step on the
 * integral.
 */
public class CompleteSquareSolver extends CompositeStep2 implements StepFactory {
  /**
   * Static, so shared by every caller. lastResult is reset to null on each solve.
   */
  public static Expression lastResult;
  /**
   * While set, solve returns null at once without searching.
   */
  public static boolean busy= false;
  /**
   * Creates the composite step from the given substitution steps.
   */
  public CompleteSquareSolver(final Expression i, final ArrayList<Step> steps) {
    super(i, (Step[]) steps.toArray(new Step[0]).clone());
  }

  /**
   * Looks for a substitution that solves the integral.
   * 
   * @param i the integral to solve
   * @param eng the evaluator used by the substitution
   * @return the composite step, or null if none was found or a search is already running
   */
  public static CompleteSquareSolver solve(Integral i, final Evaluator eng) {
	  // Start time for the duration logged at the end.
	  final long begin = (new Date()).getTime();
	  if(busy)return null;
	  lastResult=null;
	  CompleteSquareSolver out=null;
		  Integral temp=i;
		  ArrayList substeps = null;
		  substeps= Substitution.findSubstitutionIn(temp,temp.getIntegrand(),temp.getVariable(),eng,temp.isNegative(),true);
		  // A null step list means no substitution was found, and null is returned.
		  if(substeps != null)
			out= new CompleteSquareSolver(i, (ArrayList<Step>) substeps);
		  if(substeps != null)
			  busy=false;
	      Logger.logDuration(begin, CompleteSquareSolver.class.getSimpleName(), i.toString());
	    return out;
  }

  public CompleteSquareSolver solveIntegral(final StepContext context) {
    final Expression expr = context.getExpression();

    // Expressions that are not integrals give null.
    return (expr.getType() != ExpressionType.INTEGRAL ) ? null : solve(((Integral) expr), context.getEvaluator());
  }

  @Override
  public Step apply(final StepContext context) {
    return solveIntegral(context);
  }

  @Override
  public StatementText describe() {
    final StatementText retVal = new StatementText();

    retVal.appendTranslated("Solve integral by completing the square then using substitution", false, false);

    return retVal;
  }
}
