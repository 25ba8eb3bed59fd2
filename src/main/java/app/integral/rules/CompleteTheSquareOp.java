/*
 * Rewrites a quadratic ax² + bx + c as a(x + b/2a)² + (c − b²/4a). The quadratic is either the
 * operand itself or the denominator of an integral's quotient integrand, and in the second case
 * the integral is rebuilt around the completed square. completeSquare does the algebra with the
 * evaluator in mode 2 and restores the previous mode on both of its returns.
 */
package app.integral.rules;

import algebra.solver.ExpressionUtil;
import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import math.expr.Variable;
import app.solve.Evaluator;
import app.model.BaseStep;

public class CompleteTheSquareOp extends BaseStep {
  private final Evaluator engine;

  public CompleteTheSquareOp(Expression e, Evaluator e2) {
    super(e);
    engine = e2;
  }

  @Override
  protected Expression computeResult() {
    Variable var=null;
    // When the operand is an integral whose unwrapped integrand is a quotient, only that
    // denominator is completed; otherwise the operand itself is used.
    Expression i = operands[0];
    if(operands[0].getType()==ExpressionType.INTEGRAL&&((Integral)operands[0]).getIntegrand().unwrap().getType()==ExpressionType.QUOTIENT)
    i=((Quotient)((Integral)operands[0]).getIntegrand().unwrap().copy()).getDenominator();
    // var is the first variable found, with its sign cleared; it becomes the variable of the
    // rebuilt integral.
    var=(Variable)i.findFirst(ExpressionType.VARIABLE).copy().withNegative(false);
    Expression sq=completeSquare(i);
    // null is passed on when there is no quadratic or no linear term.
    if(sq==null) return null;
    
    if(operands[0].getType()==ExpressionType.INTEGRAL&&((Integral)operands[0]).getIntegrand().unwrap().getType()==ExpressionType.QUOTIENT)
      sq=new Quotient(((Quotient)((Integral)operands[0]).getIntegrand().unwrap()).getNumerator(),sq);
    // A sum operand is answered with the completed square alone; otherwise the result is rebuilt
    // as an integral with the original bounds and sign.
    if(operands[0].getType()==ExpressionType.SUM)
      return (sq)
          .copy();
    sq=
    new Integral(var,sq
        ,((Integral)operands[0]).getUpperBound()
        ,((Integral)operands[0]).getLowerBound());
    sq=sq.copy();
    sq=sq.withNegative(operands[0].isNegative());
    return  sq;
  }
  public Expression completeSquare(Expression expr){
    final Variable var=(Variable)expr.findFirst(ExpressionType.VARIABLE);
    int mode= engine.getMode();
    engine.setMode(2);
    // retVal holds a, b and c as floats. A b of 0 returns null because there is nothing to
    // complete.
    float[] retVal=ExpressionUtil.getQuadraticCoefficients(expr);/* a b c*/
    if(retVal==null||retVal[1]==0){ engine.setMode(mode); return null;}
    // Whole coefficients become integer literals and others decimals, so no fraction is dropped.
    Quotient L= new Quotient(Constant.of(retVal[1]), Constant.of(2*retVal[0]));/* L = b/2a */

    Expression exp=engine.simplify(
    L,0);
    
    Sum z = new Sum(var,
        exp);/* z=x+b/2a */
    // An a of 1 is left out, giving (x + b/2a)² rather than 1·(x + b/2a)².
    CompositeExpression z2= retVal[0]==1?new Power(z,new IntegerConstant(2)):
                           new Product(Constant.of(retVal[0]),new Power(z,new IntegerConstant(2)));/* z2=a(x+b/2a)^2 */
    
    // Example: x² + 4x + 7 gives a = 1, b = 4 and c = 7, so L = 4/2 = 2, the square is (x + 2)², N
    // = 7 − 16/4 = 3, and the result is (x + 2)² + 3.
    Sum N = new Sum(Constant.of(retVal[2])
          ,new Quotient(Constant.of(retVal[1]*retVal[1])
              ,Constant.of(retVal[0]*4)).withNegative(true));/* N=c-b^2/4a */
    
    Expression square=engine.simplify(z2,0);
    Expression rest=engine.simplify(N,0);
    expr=new Sum(square, rest);
    engine.setMode(mode);
    return expr;
  }

  @Override
  public StatementText describe() {
    final StatementText retVal = new StatementText();

    retVal.appendTranslated("CompleteTheSquareOp", false, false);

    return retVal;
  }
  
}
