/*
 * create works in two passes over the denominator's factors. The first pass gives each factor
 * unknown letters A, B, C… times a coefficient expression, expands the sum, and groups the letter
 * coefficients by power of the variable into a square matrix, which is solved against the
 * numerator's coefficients. The second pass turns the solved values into fractions through
 * collectCoefficient. collectTerm and collectCoefficient advance one shared letter index, so both
 * passes must walk the factors in the same order for each value to land on its own fraction.
 */
package app.integral.rules;

import java.util.ArrayList;

import algebra.solver.DecimalToFraction;
import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import algebra.solver.LinearSystemSolver;
import math.base.StatementText;
import math.base.VariableSolver;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import math.expr.Symbol;
import math.expr.Variable;
import app.solve.Evaluator;
import app.model.BaseStep;

/**
 * Splits a quotient whose denominator is a product of factors into partial fractions. The unknown numerators are found
 * by solving a linear system of their coefficients.
 * 
 */
public class ExpandFractionOp extends BaseStep
{
  private final Sum expansion;

  public ExpandFractionOp(final Quotient original, final Sum expansion) {
    super(original);

    this.expansion = expansion;
  }
  /* Adds the fraction built from the solved coefficients of one factor and returns the next coefficient index */
  public static byte collectCoefficient(Expression denominator, double[] values, ArrayList<Expression> R, byte a, int b, int n, Expression coeff){
	  // For a linear factor (n = 1) it adds values[a]/coeff and moves the index on by one. For a
	  // quadratic factor (n = 2) it adds (values[a]·x + values[a+1])/coeff and moves on by two. A
	  // zero value, or two zeros for n = 2, is skipped but still advances the index. Any other n,
	  // or a value DecimalToFraction cannot convert, gives −1.
	  byte result=-1;
	  final Expression value= DecimalToFraction.toFractionExpression(values[a]);
	  if(value!=null)
	  {
		  if(n==1){
				if(value.getType()==ExpressionType.INTEGER&&value.intValue()==0)
				  result=(byte) (a+1);
				else{
				  result=(byte) (a+1);
				  R.add(new Quotient(
						  DecimalToFraction.toFractionExpression(values[a]),coeff));	  
				}
		}else if(n==2){
			  
				if(value.getType()==ExpressionType.INTEGER&&value.intValue()==0&&
						DecimalToFraction.toFractionExpression(values[(a+1)]).getType()==ExpressionType.INTEGER&&
						DecimalToFraction.toFractionExpression(values[(a+1)]).intValue()==0)
				  result=(byte) (a+2);
				else{
					result=(byte) (a+1);
					result++;
				  R.add(new Quotient(
						 new Sum(new Product( 
							 DecimalToFraction.toFractionExpression(values[(a)]),
							 denominator.findFirst(ExpressionType.VARIABLE)
							 ), DecimalToFraction.toFractionExpression(values[(a+1)])						 
					 ),coeff));	   
				}
		}		 
	  }
	  return result;
  }
  /* Adds the term with unknown letters for one factor and returns the next letter index */
  public static byte collectTerm(Expression denominator, Expression[] value, ArrayList<Expression> R, char[] alphabet, byte a, int b, int n, Expression coeff){
	  // For n = 1 it adds letter·coeff, and for n = 2 (letter·x + nextLetter)·coeff, where x is
	  // the denominator's first variable. The returned index is one or two further on; any other
	  // degree gives −1.
	  byte result=-1;
	
	if(n==1){
	  result=(byte) (a+1);
	  R.add(new Product( new Symbol(""+alphabet[a]),coeff));
	}else if(n==2){
		result=(byte) (a+1);
		result++;
	  R.add(new Product( new Sum(new Product( new Symbol(""+alphabet[a]),
			  denominator.findFirst(ExpressionType.VARIABLE)
			 )
		,new Symbol(""+alphabet[a+1])),coeff));	   		 	 
	}
	  return result;
  }
  /**
   * Attempt to create the expansion.
   */
  public static ExpandFractionOp create(final Quotient quotient, final Evaluator eng) {
	    Expression numerator = quotient.getNumerator().normalized().copy();
	    final Expression denominator = quotient.getDenominator().normalized();
	    final Expression[] dP;
	    boolean compatible = true;
	    // A denominator that is a single power counts as one factor; any other denominator is cast
	    // to Product, so it must be a product.
	    if(quotient.getDenominator().getType()==ExpressionType.RAISEDEXPRESSION)
	    {
	    	dP= new Expression[1];
	    	dP[0]=denominator;
	    	
	    }else
	    dP=((Product)denominator).getFactors();
	    ArrayList<Expression> R = new ArrayList<Expression>();
	    byte index=0;
	    // Nine letters are available, which caps the number of unknowns.
	    char alphabet[]={'A','B','C','D','E','F','G','H','I'};
	      for(int x=0; x<dP.length;x++){
	    	  // For a plain factor, coeff comes from ExpressionUtil.removeTerm(dP, x). For p^z it
	    	  // is p^(y−1) times that, for y = 1..z, so the first letter carries p^0.
	    	  if(dP[x].normalized().getType()!=ExpressionType.RAISEDEXPRESSION)
	    		  index= collectTerm(denominator, dP, R, alphabet, index, x, ExpressionUtil.getDegree(dP[x].normalized()), ExpressionUtil.removeTerm(dP, x));
	    	  else{
	    		  if(!(((Power)dP[x].normalized()).getExponent().isInteger()))
	    			  return null;
	    		  int z = ((Power)dP[x].normalized()).getExponent().intValue();
	    		  Expression expr = ((Power)dP[x].normalized()).getBase();
	    		  int degree=ExpressionUtil.getDegree(expr);
	    		 for(int y=1; y<=z;y++)
	    		  index= collectTerm(denominator, dP, R, alphabet, index, x, degree, new Product(new Power(expr, y-1), ExpressionUtil.removeTerm(dP, x)));
	    	  }
	    	 // A −1 from collectTerm means a factor of unsupported degree and ends the attempt.
	    	 if(index==-1) return null;
	      }
	      Sum sum=new Sum((Expression[])R.toArray(new Expression[0] ));
	      {
	   // The template, and a product numerator, are expanded under mode 1, then the caller's mode
	   // is restored.
	   int mode= eng.getMode();
	    eng.setMode(1);
	     Object[] objects = eng.collectSteps(sum,0);
	     if(objects!=null)
		sum=(Sum)((Sum) objects[0]).copy();
	     if(numerator.getType()==ExpressionType.PRODUCT){
	    	  objects = eng.collectSteps(numerator,0);
	    	  if(objects!=null)
				numerator = ((Expression)objects[0]).copy();
	     }
	     eng.setMode(mode);
	      }
	      // There is one row per power from x^0 up to the template's degree, so a degree-2
	      // template gives three rows.
	      Expression[] Freq= new Expression[ExpressionUtil.getDegree(sum)+1];/* deg 2 get 3 terms */
	      if(Freq.length==0) return null;
	      ArrayList<Expression> varFreq;
	      for(int x=0; x<Freq.length;x++){
	    	varFreq = new ArrayList<Expression>();
	    	for(int y=0; y<sum.operandCount();y++){
				  if(ExpressionUtil.getDegree(sum.operand(y))==x)
					  varFreq.add(ExpressionUtil.coefficientOrSelf(sum.operand(y)));
				  
	    	}
				  // When some power has no term in the template, null is returned.
				  if(varFreq.size()==0){
					  return null;/* No value for x^n */
				  }
				  else if(varFreq.size()==1)
					  Freq[x]=VariableSolver.replaceNonMatchingConstant(varFreq.get(0).copy(),"krejt");
				  else
				  Freq[x]=VariableSolver.replaceNonMatchingConstant(new Sum((Expression[])varFreq.toArray(new Expression[0] )).copy(),"krejt");
	      }
	    // matrix[x][z] sums the coefficients of letter z among the terms of degree x; a bare
	    // letter adds +1 or −1 by its sign.
	    double[][] matrix = new double[Freq.length][Freq.length];/* square matrix of coefficients*/
		  for(int x=0;x<matrix.length;x++){/* field row */
					  if(Freq[x].operandCount()<=1){
						  for(int z=0;z<index ;z++){
						  if(((Variable)ExpressionCompare.normalizeTerm(Freq[x])).getName().charAt(0)==alphabet[z])
							  matrix[x][z]+=Freq[x].isNegative()?-1:1;}
					  }else{;
					    for(int y=0;y<(Freq[x].getType()==ExpressionType.SUM? Freq[x].operandCount():1); y++){
						  for(int z=0;z<index ;z++){
							  /* x=degree of x and z=index of A,B,C*/
							  if(Freq[x].getType()!=ExpressionType.SUM){
								  if(((Variable)ExpressionCompare.normalizeTerm(Freq[x])).getName().charAt(0)==alphabet[z])
								  matrix[x][z]+=ExpressionUtil.coefficientOrSelf(Freq[x]).doubleValue();
							  }
								  else
								  if(((Variable)ExpressionCompare.normalizeTerm(Freq[x].operand(y))).getName().charAt(0)==alphabet[z])
								  matrix[x][z]+=ExpressionUtil.coefficientOrSelf(Freq[x].operand(y)).doubleValue();
						  }
					  }
					  }
		  }
			// b[k] is the numerator's coefficient of x^k, so the numerator's degree must be below
			// the matrix size; powers it lacks stay 0.
			double[] b = new double[Freq.length];
			if(numerator.getType()!=ExpressionType.SUM)
				b[ExpressionUtil.getDegree(numerator)]=ExpressionUtil.coefficientOrSelf(numerator).doubleValue();/* get b */
			else
			  for(int y=0; y<numerator.operandCount();y++)
	    	  b[ExpressionUtil.getDegree(numerator.operand(y))]=ExpressionUtil.coefficientOrSelf(numerator.operand(y)).doubleValue();/* get b */
					 // Example: for 1/((x−1)(x+2)) the template A(x+2) + B(x−1) expands to (A+B)x
					 // + (2A−B). The rows give A + B = 0 and 2A − B = 1, so sol = [1/3, −1/3].
					 final double[]sol= LinearSystemSolver.solve(matrix.clone(),b.clone());
					  R = new ArrayList<Expression>();
		 ExpandFractionOp op2 = null;
				 try{
				  index=0;
			      // The factors are walked in the template's order, but a power p^z now counts z
			      // down to 1. The first solved value therefore goes over p^z, matching the letter
			      // that carried p^0.
			      for(int x=0; x<dP.length;x++){
			    	  if(dP[x].normalized().getType()!=ExpressionType.RAISEDEXPRESSION)
			    		  index= collectCoefficient(denominator, sol , R, index, x, ExpressionUtil.getDegree(dP[x].normalized()), dP[x]);
			    	  else{
			    		  int z = ((Power)dP[x].normalized()).getExponent().intValue();
			    		  Expression expr = ((Power)dP[x].normalized()).getBase();
			    		  int degree=ExpressionUtil.getDegree(expr);
			    		 for(;z>=1;z--)
			    		  index= collectCoefficient(denominator, sol, R, index, x, degree, new Power(expr, z));
			    	  }
			      }
				 }catch(java.lang.ArithmeticException e){
					// An ArithmeticException while building the fractions gives null.
					return null;
				 }
				 // Fewer than two fractions is not a split, so no step is made.
				 if(  R.size()==1||
						 R.size()==0)
						 {op2= null;compatible=false;}
				 if(compatible){
					  op2=new ExpandFractionOp(
							 quotient, new Sum(R.toArray(new Expression[0]) ));
				 }
			    return op2;
  }

  
  /**
   * Returns the expansion.
   */
  @Override
  protected Expression computeResult() {
    return getExpansion();
  }

 @Override
 public StatementText describe() {
    final StatementText retVal = new StatementText();

    retVal.appendTranslated("ExpandFractionOp", false, true);

    return retVal;
  }

  /**
   * @return the expansion
   */
  protected Sum getExpansion() {
    return expansion;
  }
}
