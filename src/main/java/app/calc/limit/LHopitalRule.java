/*
 * Decides whether L'Hopital's rule applies to a limit and, when it does, rewrites the limit of a
 * quotient f/g as the limit of f'/g', or rewrites a product of 0·∞ form as a quotient of
 * derivatives. create unwraps the expression and estimates the limit of each numerator and
 * denominator, or of each factor, using LimitStep.simplifyUntilMatch plus substitution of the
 * point. It builds the step only for 0/0, ∞/∞ or 0·∞. The static fields inProgress, suppressed,
 * depth and limitValue are shared across calls and act as recursion guards, because simplifying
 * the parts can lead back into this rule. computeResult performs the rewrite, and describe prints
 * the rule together with the detected form.
 */
package app.calc.limit;

import algebra.solver.ExpressionUtil;
import math.base.StatementText;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.expr.IntegerConstant;
import math.expr.Differentiation;
import math.expr.Equation;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Infinity;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Symbol;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import mm.rules.algebra.EliminateFractionalExponentRule;
import mm.rules.algebra.ExpLogInverse;
import mm.rules.algebra.MoveToOtherSideRule;
import algebra.steps.Substitute;

public class LHopitalRule extends BaseStep implements StepFactory, LimitOperation {

	/**
	 * Set while create evaluates the parts, so that a nested create call during that work returns
	 * null instead of recursing. Each return inside the guarded block clears it first.
	 */
	public static boolean inProgress = false;
	
	/**
	 * Set by shouldSkip on its fourth nested trial so that create returns null at once; cleared
	 * after each trial that completes.
	 */
	public static boolean suppressed = false;
	
	/**
	 * Static, so describe shows the form detected by the most recent create call: 0 for 0/0 and
	 * Infinity otherwise.
	 */
	private static Expression limitValue; //Indeterminate form shown in the description
	
	/**
	 * A copy taken at construction, so computeResult and its setChild calls work on a tree this
	 * step owns.
	 */
	private LimitExpression expression;
	
	private Evaluator evaluator;
	
	/**
	 * Nesting count of shouldSkip trials; it is reset to 0 whenever a trial finishes.
	 */
	public static short depth = 0;
	
	boolean applied = false;
	
	public LHopitalRule() {
	  //Factory only
	}
	
	private LHopitalRule(LimitExpression expression, Evaluator evaluator) {
		super(expression);
		this.evaluator = evaluator;
		this.expression = (LimitExpression) expression.copy();
	}
	
	public static LHopitalRule create(LimitExpression expression, Evaluator evaluator) {
		
		if(suppressed) return null;
		
		try {
		
			// Work on a copy so that unwrapping and substitution leave the caller's limit
			// untouched.
			Expression math = expression.getExpression().copy();
			
			/* Conditions */
			if(!math.hasType(ExpressionType.VARIABLE)) return null;
			
			if(ExpressionUtil.containsRootOfSum(math)) return null;
			
			// One layer of parentheses is stripped, so (f/g) is handled the same way as f/g.
			if(math.getType() == ExpressionType.PARENTHESES) {
				math = math.getChild(0);
			}
			
			// Only quotients and products are tested for 0/0, ∞/∞ or 0·∞.
			if(!(math.getType() == ExpressionType.QUOTIENT || math.getType() == ExpressionType.PRODUCT)) return null;
			
			// Reentrancy guard: a call made while another create is evaluating parts declines
			// immediately.
			if(inProgress) return null;
			else if(!inProgress) {
				//Conditional
				if(math.hasType(ExpressionType.DIFFERENTATION)) return null;
				//Flag
				inProgress = true; 
				
				//Extract numerator and denominator
				if(math.getType() == ExpressionType.QUOTIENT) {
				    
				    Quotient quotient = (Quotient) math.copy();
					Expression numerator = quotient.getNumerator(); 
					Expression denominator = quotient.getDenominator();
					
					//Storing the original expressions before carrying out any substitution
					Expression numerator_ = quotient.getNumerator();
					// numerator_ and denominator_ keep the unsimplified parts. They serve as
					// fallbacks and as the input to the derivative test below.
					Expression denominator_ = quotient.getDenominator();
					
					// Apply the conditions
					
					//Avoid loops
					if(numerator.getType() == ExpressionType.RAISEDEXPRESSION &&
					    numerator.getChild(0).hasType(ExpressionType.VARIABLE) &&
					    numerator.getChild(1).hasType(ExpressionType.VARIABLE) &&
					    denominator.getType() == ExpressionType.RAISEDEXPRESSION &&
					    denominator.getChild(0).hasType(ExpressionType.VARIABLE) &&
					    denominator.getChild(1).hasType(ExpressionType.VARIABLE)) {
						// The guard is cleared before declining so that later, unrelated calls can
						// still run.
						inProgress = false;
						return null;
					}
					
					
					
					//Simplify numerator to limit expression
					numerator = LimitStep.simplifyUntilMatch((LimitExpression) expression.copy(), 
							new LimitExpression(expression.getVariable(), expression.getPoint().copy(), numerator.copy()), evaluator, LHopitalRule.class.toString(), false);
					
					// When simplifyUntilMatch yields nothing, the raw part is used and the point
					// is substituted into it directly below.
					if(numerator == null) {
						numerator = numerator_;
					}
					
					//Simplify denominator to limit expression
					denominator = LimitStep.simplifyUntilMatch((LimitExpression) expression.copy(), 
							new LimitExpression(expression.getVariable(), expression.getPoint().copy(), denominator.copy()), evaluator, LHopitalRule.class.toString(), false);
					
					if(denominator == null) {
						denominator = denominator_;
					}
					
					// Any remaining variable is replaced by the point, leaving a value whose float
					// form drives the 0 and infinity checks.
					if(denominator.hasType(ExpressionType.VARIABLE)) {
					    denominator = new Substitute(denominator, expression.getVariable(), expression.getPoint()).computeResult();
					}
					
					if(numerator.hasType(ExpressionType.VARIABLE)) {
	                    numerator = new Substitute(numerator, expression.getVariable(), expression.getPoint()).computeResult();
	                }
					
					
					//Give up when the derivative of the denominator tends to zero but that of the numerator does not
		            if(!InternalSubstitutionRule.simplified && 
		                isZeroLimit(expression.getPoint(), expression.getVariable(), denominator_, evaluator) &&
		                !isZeroLimit(expression.getPoint(), expression.getVariable(), numerator_, evaluator)) {
	                    // The test differentiates the original parts and takes the limit of each
	                    // derivative. It is skipped once InternalSubstitutionRule has shifted a
	                    // point.
	                    inProgress = false;
		                return null;
		            }
					
					
					//Apply the rule immediately
					if((numerator.getFloatValue() == 0 && denominator.getFloatValue() == 0) || (Float.isInfinite(numerator.getFloatValue()) && Float.isInfinite(denominator.getFloatValue()))) {
						
	                    // Trace: if the numerator and denominator both evaluate to 0, limitValue
	                    // becomes 0; if both evaluate to infinite floats, limitValue becomes
	                    // Infinity.
	                    if(numerator.getFloatValue() == 0) {
	                        limitValue = new IntegerConstant(0);
	                    }
	                    else {
	                        limitValue = new Infinity();
	                    }
						
						// Cleared before shouldSkip so that rule lookups during its trial
						// evaluation are not blocked by this guard.
						inProgress = false;
						if(shouldSkip(math, expression.getPoint(), evaluator)) {
							return null;
						}
						return new LHopitalRule(expression, evaluator);
						
					}	
					
				}
				else if(math.getType() == ExpressionType.PRODUCT) {
					
					// Each factor's limit is estimated the same way as the quotient parts; a
					// factor evaluating to 0 together with one evaluating to infinity gives the
					// 0·∞ form.
					Product numeratorAndDenominator = (Product)math; 
					
					boolean zeroFound = false; 
					boolean infinityFound = false;
					
					//Find whether the numerator's limit reaches zero or not OR the 
					//denominator's limit reaches infinity
					for(int i = 0; i<numeratorAndDenominator.size(); i++) {
						
						Expression find = numeratorAndDenominator.getChild(i);
						
						Expression find_ = LimitStep.simplifyUntilMatch((LimitExpression) expression.copy(), 
								new LimitExpression(expression.getVariable(), expression.getPoint(), find), evaluator, LHopitalRule.class.toString(), false);
						
						if(find_ == null) {
							find_ = find;
						}
						
						if(find_.hasType(ExpressionType.VARIABLE)) {
							find_ = new Substitute(find_, expression.getVariable(), expression.getPoint()).computeResult();
						}
						
						// Non-numeric results count as neither zero nor infinity, so a factor
						// whose limit stays symbolic cannot trigger the rule.
						if(find_.isNumeric() && find_.getFloatValue() == 0) {
							zeroFound = true;
						}
						else if(find_.isNumeric() && Float.isInfinite(find_.getFloatValue())) {
							infinityFound = true;
						}
						
					}
					
					//The condition 0.inf is found
					if(zeroFound && infinityFound) {
						inProgress = false;
						if(shouldSkip(math, expression.getPoint(), evaluator)) {
							return null;
						}
						return new LHopitalRule(expression, evaluator);
					}
					
				}
				
				//The condition of 0/0 or inf/inf has not been found
				inProgress = false;
				return null;
				
			}
		} catch(StackOverflowError error) {
			// Deep recursion through the simplifier is caught here and treated as "rule not
			// applicable", with the guard cleared.
			inProgress = false;
			return null;
		}
		
		return null;
	}
	
	/**
	 * Differentiates the expression and advances evaluator steps until there is no step or a
	 * CarryDownStep appears. It then wraps the derivative in a limit at the point and advances
	 * again. It returns true only when the final value is numeric and exactly 0; a symbolic
	 * result, a nonzero result or a StepException gives false.
	 */
	private static boolean isZeroLimit(Expression point, Variable variable, Expression denominator, Evaluator evaluator) {
	    
        Differentiation differential = new Differentiation(variable, denominator);
        
        boolean found = false;
        
        Step step = evaluator.evaluate(differential);
        
        try {
    		
    	    Expression expression0 = differential;
    	    
    		while(step != null && !(step instanceof CarryDownStep)) {
    			expression0 = step.advance();
    			step = evaluator.evaluate(expression0);
    		}
    		
    		if(expression0 != null) {             
                expression0 = new LimitExpression(variable, point, expression0);
                step = evaluator.evaluate(expression0);
                while(step != null && !(step instanceof CarryDownStep)) {
                    expression0 = step.advance();
                    step = evaluator.evaluate(expression0);
                }
                if(expression0 != null) {
                    if(expression0.isNumeric()) {
                        if(expression0.getFloatValue() == 0) {
                            found = true;
                        }
                    }
                }
    		}    		
        }
    	catch(StepException exc) {	
    		
    	}
        
        // These global switches are set the same way after every test, whatever the outcome, and
        // they affect later evaluation everywhere.
        EliminateFractionalExponentRule.enabled = false;
        MoveToOtherSideRule.enabled = false;
        ExpLogInverse.disabled = true;
    	
    	return found; 
	}
	
	/**
	 * Returns true to make create decline. This happens only when math contains a power with a
	 * variable-free base and a variable exponent, such as 2^x, and depth is at most 4. It
	 * trial-applies the rule to the whole expression and keeps the rule (false) only if
	 * simplifying the result succeeds. Nested trials raise depth 1, 2, 3, 4; at 4, suppressed
	 * stops create from starting another. Expressions without such a power return false.
	 */
	public static boolean shouldSkip(Expression math, Expression point, Evaluator evaluator) {
		
		// findChild's result must be a Power whenever it is non-null, otherwise this cast throws.
		Power pow = (Power) math.findChild(ExpressionType.RAISEDEXPRESSION);
		
		//Exponential with a variable exponent
		if(depth <= 4 && pow != null && !pow.getBase().hasType(ExpressionType.VARIABLE) && pow.getExponent().hasType(ExpressionType.VARIABLE)) {
			
			depth += 1;

			//Suppress the rule at the fourth nested attempt to avoid loops
			if(depth == 4) {
				suppressed = true; 
			}
			
			try {
				
				// Uses the first variable found in the expression as the limit variable for the
				// trial.
				LHopitalRule step = new LHopitalRule(new LimitExpression((Variable) math.findChild(ExpressionType.VARIABLE), point, math), evaluator);
				Expression result = LimitStep.simplifyUntilMatch(null, (LimitExpression) step.advance(), evaluator, LHopitalRule.class.toString(), false);
				suppressed = false;
				
				if(result != null) {
					depth = 0;
					return false;
				}
				
			} catch(Exception e) {
				
			}
			// Reached on failure or on an exception: depth is reset and the rule is skipped.
			depth = 0;
			return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * Quotient: lim f/g becomes lim (d f)/(d g), with the Differentiation nodes left unevaluated
	 * for later steps and the quotient's info kept. Product: factors evaluating to 0 are replaced
	 * by 1 and the last one is kept in divide, then f·g becomes d(rest)/d(1/f). For example, x·ln
	 * x with x tending to 0, where x evaluates to 0, gives lim d(1·ln x)/d(1/x).
	 */
	@Override
	protected Expression computeResult() {
		
		Expression child = expression.getExpression();
		
		if(child.getType() == ExpressionType.PARENTHESES) {
			child = child.getChild(0);
		}
		
		/* Differentiate */
		if(child.getType() == ExpressionType.QUOTIENT) {
			
			Variable variable = expression.getVariable();
					
			//Differentiate the quotient
			Quotient quotient = (Quotient) child;
			
			Expression Num = quotient.getNumerator();
			Expression Denom = quotient.getDenominator();
			
			Quotient quotientDiff = new Quotient(new Differentiation(variable, Num), new Differentiation(variable, Denom));

			LimitExpression result = new LimitExpression(expression.getVariable(), expression.getPoint(), quotientDiff.setInfo(quotient.getInfo()));
			return result;
		}
		else if(child.getType() == ExpressionType.PRODUCT) {
			
			Product product = (Product) child;
			
			int index = 0;
			boolean zeroFound = false;
			boolean infinityFound = false;
			Expression divide = null;
			
			while(index < product.size()) {
				
				Expression find = product.getChild(index).copy();
				
				Expression find_ = LimitStep.simplifyUntilMatch(null, 
						new LimitExpression(expression.getVariable(), expression.getPoint(), find), evaluator, LHopitalRule.class.toString(), false);
				
				if(find_.hasType(ExpressionType.VARIABLE)) {
				    find_ = new Substitute(find_, BaseStep.findVariable(find_), expression.getPoint()).computeResult();
				}
				
				
				if(find_.isNumeric() && find_.getFloatValue() == 0) {
					zeroFound = true;
					divide = product.getChild(index).copy();
					// Mutates the step's own copied product, so the factor that evaluates to 0 no
					// longer appears in the numerator.
					product.setChild(index, new IntegerConstant(1));
				}
				else if(find_.isNumeric() && Float.isInfinite(find_.getFloatValue())) {
					infinityFound = true;
				}	
				
				index++;
			}
			
			if(zeroFound && infinityFound) {
			
			    LimitExpression result =new LimitExpression(expression.getVariable(), expression.getPoint(), new Quotient(new Differentiation(expression.getVariable(), product), new Differentiation(expression.getVariable(), new Quotient(new IntegerConstant(1), divide))).setInfo(product.getInfo()));
			    return result;
				
			}
			
		}
		
		// When neither form holds, the stored limit copy is returned unchanged.
		return expression;
	}

	/**
	 * Non-limit expressions yield null; limits go through create with all of its guards.
	 */
	public LHopitalRule createFromArgs(StepContext context) {
		Expression expression = context.getExpression();
		if(expression.getType() == ExpressionType.LIMITEXPRESSION) {
			return LHopitalRule.create((LimitExpression) expression, context.getEvaluator());
		}
		return null;
	}

	@Override
	public Step apply(StepContext context) {
		return createFromArgs(context);
	}
	
	@Override
	public StatementText describe() {
		
		// Builds a generic statement over the symbols x and c: if lim f = lim g = value, then lim
		// f/g equals the quotient of their derivatives.
		Equation relation = 
				new Equation(
						new LimitExpression(new Symbol("x"), new Symbol("c"), new Variable("f(x)")), 
						new LimitExpression(new Symbol("x"), new Symbol("c"), new Variable("g(x)")),
						Relation.EQ);
		
		StatementText statement = new StatementText();
		
		statement.appendTranslated("LHospialRule", false, true);
		statement.appendText(":");
		statement.appendTranslated("if", true, true);
		
		// Fallback when create did not set a form: Infinity if the operand contains an INFINITY
		// node, otherwise 0.
		if(limitValue == null) { //normal
			if(operands[0].hasType(ExpressionType.INFINITY)) {
				limitValue = new Infinity();
			}
			else
				limitValue = new IntegerConstant(0);
		}
		
		statement.appendExpression(new Equation(relation, limitValue, Relation.EQ));
		statement.appendTranslated("then", true, true);
		statement.appendExpression(new Equation(new Quotient(new LimitExpression(new Symbol("x"), new Symbol("c"), new Variable("f(x)")), new LimitExpression(new Symbol("x"), new Symbol("c"), new Variable("g(x)"))),
				new Quotient(new Differentiation(new Variable("x"), new LimitExpression(new Symbol("x"), new Symbol("c"), new Variable("f(x)"))),
						new Differentiation(new Variable("x"), new LimitExpression(new Symbol("x"), new Symbol("c"), new Variable("g(x)")))),
				Relation.EQ));
		
		return statement;
	}


}
