/*
 * Tries Chebyshev's substitution on an integrand of the form x^M·(nM + K·x^exponent)^N, such as
 * x·(x+1)^(1/2). solve first lets the evaluator rewrite the integrand. It then reads M, N, nM, K
 * and the inner exponent from the two factors, and goes on only when (M+1)/exponent is a whole
 * number. Next it builds z = ((t^d − nM)/K)^(1/exponent), where d is the denominator of N, and
 * passes z with the simplified sum to IntegralBySubstitution. The static
 * EliminateFractionalExponentRule.enabled flag is forced on during the search and put back on each
 * return path, and MoveToOtherSideRule.enabled is switched off around the substitution.
 */
package app.integral.rules;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Variable;
import app.solve.Evaluator;
import app.solve.StepContext;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import mm.rules.algebra.EliminateFractionalExponentRule;
import mm.rules.algebra.MoveToOtherSideRule;

public class ChebyshevOp extends BaseStep implements StepFactory
{
  /**
   * Returns the substitution step. It returns null when the simplified integrand is not a
   * two-factor product of the expected shape, when one of the pieces cannot be read, or when
   * (M+1)/exponent is not whole.
   */
  public static Step solve(Integral i, Evaluator eng){
	  final Expression e = i.getIntegrand().copy();
	  Integral op=(Integral)i.copy();
	  Step applied;
	  // The caller's setting is saved so it can be put back; the rule stays switched on while the
	  // integrand is simplified.
	  final boolean eliminateFractionExponent = EliminateFractionalExponentRule.enabled;
	  EliminateFractionalExponentRule.enabled = true;
	  
	    // objects[0] holds the rewritten expression. When the evaluator returns null, expr stays
	    // the copied integrand and op stays a copy of the original integral.
	    final Object[] objects = eng.collectSteps(e, 0);
	    Expression expr = e;
	    if (objects != null) {
	      expr =  (Expression) objects[0];
	    
	    final ReturnIntegral returnIntegral = ReturnIntegral.fromIntegral(i, expr);
	    try {
	      // op becomes the integral after those steps. If advancing throws StepException, op keeps
	      // the copy of i while expr is still the rewritten integrand.
	      op=(Integral)returnIntegral.advance();/* Result of upper steps */
	     } catch (final StepException e2) {
	        // ignore
	     }
	    }
		  
		  // Only a product of exactly two factors is handled; anything else falls through to the
		  // final restore and null.
		  if(expr.getType()==ExpressionType.PRODUCT&&expr.operandCount()==2)
		  {/* x * (x+1)^1/2 */
			  Expression M;
			  // M is the exponent on the lone variable factor: 1 for a bare variable, or a
			  // constant exponent (see isConstant) of a power. Operand 0 is checked first, and
			  // there a root or raised quotient of a sum is not taken as that factor.
			  if(expr.operand(0).getType()==ExpressionType.VARIABLE) M=new IntegerConstant(1); /* set M as x^1*/
			  else if(expr.operand(0).getType()==ExpressionType.RAISEDEXPRESSION&&!ExpressionUtil.isRootOrRaisedQuotientOf(expr.operand(0), ExpressionType.SUM)&&isConstant(((Power)expr.operand(0)).getExponent()))
				  M=((Power)expr.operand(0)).getExponent();
			  else if(expr.operand(1).getType()==ExpressionType.VARIABLE) M=new IntegerConstant(1);/* set M as x^1*/
			  else if(expr.operand(1).getType()==ExpressionType.RAISEDEXPRESSION&&isConstant(((Power)expr.operand(1)).getExponent()))
				  M=((Power)expr.operand(1)).getExponent();
			  else { EliminateFractionalExponentRule.enabled = eliminateFractionExponent; return null; }

			  // √(x+1) gives N = 1/2. A power factor must already hold a Quotient exponent, since
			  // it is cast to one.
			  Quotient N;/* Get N */
			  if(ExpressionUtil.isRootOrRaisedQuotientOf(expr.operand(0), ExpressionType.SUM)){
				  if(expr.operand(0).getType()==ExpressionType.ROOT)
				  N=new Quotient(new IntegerConstant(1),((Root)expr.operand(0)).getIndex()
						  );/* A root is the power 1/index */
				  else N=(Quotient)((Power)expr.operand(0)).getExponent();
			  }
			  else if(ExpressionUtil.isRootOrRaisedQuotientOf(expr.operand(1), ExpressionType.SUM)){
				  if(expr.operand(1).getType()==ExpressionType.ROOT)
				  N=new Quotient(new IntegerConstant(1),((Root)expr.operand(1)).getIndex());/* A root is the power 1/index */
				  else N=(Quotient)((Power)expr.operand(1)).getExponent();
			  }
			  else {  EliminateFractionalExponentRule.enabled = eliminateFractionExponent; return null; } 
			  
			  // sum is the first sum found in expr, expected to be the base under that root or
			  // power.
			  final Expression sum=expr.findFirst(ExpressionType.SUM);/* get sum */
			  if(sum==null){ EliminateFractionalExponentRule.enabled = eliminateFractionExponent; return null; } 	
			  
			  Expression nM;
			  Expression exponent;
			  Expression K;
			  // nM is the integer term of the sum; a sum with no integer among its first two
			  // operands is rejected.
			  if(sum.operand(0).getType() == ExpressionType.INTEGER)
				  nM=sum.operand(0);
			   else if(sum.operand(1).getType() == ExpressionType.INTEGER)
			  nM=sum.operand(1);
			   else {  EliminateFractionalExponentRule.enabled = eliminateFractionExponent; return null; }
			  
			  
			  // exponent and K are the power and coefficient of the variable term in the sum. A
			  // plain variable term gives 1 and 1, and a constant-exponent power gives that
			  // exponent and the coefficient from ExpressionUtil.extractCoefficient.
			  if(ExpressionCompare.normalizeTerm(sum.operand(1)).getType()==ExpressionType.VARIABLE)
			  {	  exponent=new IntegerConstant(1);//1x^1
				  K=new IntegerConstant(1);
			  }
			  else if(ExpressionCompare.normalizeTerm(sum.operand(0)).getType()==ExpressionType.VARIABLE)
			  {	 exponent=new IntegerConstant(1);//1x^1
			  		K=new IntegerConstant(1);
			  }
			  else if(ExpressionCompare.normalizeTerm(sum.operand(1)).getType()==ExpressionType.RAISEDEXPRESSION&&isConstant(((Power)ExpressionCompare.normalizeTerm(sum.operand(1))).getExponent()))
			  {	  exponent=((Power)ExpressionCompare.normalizeTerm(sum.operand(1))).getExponent();
			  		K= ExpressionUtil.extractCoefficient(ExpressionCompare.normalizeTerm(sum.operand(1)));
			  }
			  else if(ExpressionCompare.normalizeTerm(sum.operand(0)).getType()==ExpressionType.RAISEDEXPRESSION&&isConstant(((Power)ExpressionCompare.normalizeTerm(sum.operand(0))).getExponent()))
			  {	  exponent=((Power)ExpressionCompare.normalizeTerm(sum.operand(0))).getExponent();
			  K= ExpressionUtil.extractCoefficient(ExpressionCompare.normalizeTerm(sum.operand(0)));
			  }
			  else {  EliminateFractionalExponentRule.enabled = eliminateFractionExponent; return null; }
			  
			  Variable t=new Variable("t");
			  // The new variable is t unless the first variable in expr is already named t, in
			  // which case k is used.
			  if(expr.findFirst(ExpressionType.VARIABLE).toString().equals("t"))
			  t=new Variable("k");/* use k because t is already taken */
			  // For x·(x+1)^(1/2), M = 1 and exponent = 1, so value = (1+1)/1 = 2, a whole number
			  // the rule accepts. With M = 0 and exponent = 2 it would be 0.5, and the rule
			  // returns null.
			  float value=(float) ((M.doubleValue()+1)/(exponent.doubleValue()));/* (M+1)/exponent */
			  
			  // The float is compared with its truncation under a tolerance, so rounding in the
			  // division does not reject a whole quotient.
			  if(!ExpressionCompare.nearlyEqual(value, (int)value)){/* if (M+1)/exponent is not an integer */
				  if(ExpressionCompare.nearlyEqual((int)(M.doubleValue()+1)/(exponent.doubleValue())+N.doubleValue(), (M.doubleValue()+1)/(exponent.doubleValue())+N.doubleValue())){
					Product x= new Product(new Power(expr.findFirst(ExpressionType.VARIABLE),exponent)
								,new Power(t,N.getDenominator()));
					Sum z = new Sum(
								new Product(nM,
										new Power(i.getVariable(),exponent.copy().reciprocal()))
							, K);
					EliminateFractionalExponentRule.enabled = eliminateFractionExponent;
					return null;
					  }
				EliminateFractionalExponentRule.enabled = eliminateFractionExponent;
				return null;}
			  // With N = 1/2, d = 2 and G = t^2. For the example above z = (t^2 − 1)/1, since an
			  // exponent of 1 skips the outer power.
			  Expression G= new Power(t,N.getDenominator());
			  /* z = ((t^n - nM)/K)^(1/exponent) */
			  Expression z = exponent.intValue() == 1 ? 
						new Quotient(new Sum(G,nM.copy().withNegative(true)),K):
					  new Power(
						new Quotient(new Sum(G,nM.copy().withNegative(true)),K),
							new Quotient(new IntegerConstant(1),exponent));

			 // z is simplified under mode 2 and the previous mode is put back right after; S is
			 // simplified under the caller's mode.
			 int mode= eng.getMode();
			  Expression L=null;
			  if(false)
				  L=eng.simplify(null,0);
			  eng.setMode(2);
			  z=eng.simplify(z,0);
			  eng.setMode(mode);
			  Expression S=eng.simplify(sum,0);
			  // The flag is restored before the substitution runs, so IntegralBySubstitution sees
			  // the caller's setting.
			  EliminateFractionalExponentRule.enabled = eliminateFractionExponent;
			  // MoveToOtherSideRule is turned off for the substitution and restored in finally, so
			  // an exception from the solver still leaves the flag as it was.
			  final boolean moveToOtherSide = MoveToOtherSideRule.enabled;
			  MoveToOtherSideRule.enabled=false;
			  try {
				  applied=IntegralBySubstitution.solve(op,eng, false,S,z,L);
			  } finally {
				  MoveToOtherSideRule.enabled = moveToOtherSide;
			  }
			  if(applied!=null)
				  return applied;
	  }
	
	EliminateFractionalExponentRule.enabled = eliminateFractionExponent;
	  return null;
  }
  
  /**
   * True for an integer or a quotient of two integers with a nonzero denominator: 3 and 1/2 pass,
   * but 1/0 and x/2 do not.
   */
  public static boolean isConstant(Expression e){
    return (e.getType() == ExpressionType.INTEGER || (e.getType() == ExpressionType.QUOTIENT && e.operand(0).getType() == ExpressionType.INTEGER && e.operand(1).getType() == ExpressionType.INTEGER && e.operand(1).intValue() != 0));
  }

  @Override
  protected Expression computeResult() {
    ((Integral) operands[0]).getIntegrand().getType();

    return null;
  }

  /**
   * Integrals go to solve with the context's evaluator; any other expression gives null.
   */
  @Override
  public Step apply(final StepContext context) {
    final Expression expr = context.getExpression();

    if (ExpressionType.INTEGRAL == expr.getType() ) {
      return solve(((Integral) expr), context.getEvaluator());
    } else {
      return null;
    }
  }

  @Override
  public StatementText describe() {
    final StatementText retVal = new StatementText();

    retVal.appendTranslated("Chebyshev's conditions", false, false);

    return retVal;
  }
}
