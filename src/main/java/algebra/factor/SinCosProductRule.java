/*
 * Recognises sums that a Pythagorean, hyperbolic or sum-to-product trigonometric identity
 * rewrites, and builds a step that shows the rewrite. create inspects a Sum. It splits longer sums
 * into matching pairs plus carried-down leftovers, and wraps an accepted two-term shape in a
 * SinCosProductRule. apply feeds a context's expression into create. computeResult later re-reads
 * the stored sum, picks the same case again, builds the rewritten expression and records the
 * identity used, which describe prints. Public static flags switch groups of forms on or off, and
 * a match in create also sets flags on TrigProductRule and TrigSubstitution.
 */
package algebra.factor;

import java.util.ArrayList;
import java.util.List;

import math.base.StatementText;
import algebra.solver.ExpressionCompare;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.Cosecant;
import math.expr.trig.Cosine;
import math.expr.trig.Cotangent;
import math.expr.trig.Secant;
import math.expr.trig.Sine;
import math.expr.trig.Tangent;
import math.expr.trig.TrigFunction;
import app.solve.StepContext;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepFactory;
import mm.rules.algebra.TrigSquareIdentity;
import app.rules.algebra.TrigProductRule;
import mm.rules.trig.TrigSubstitution;

/**
 * One class serves as both the factory (public constructor and apply) and the step itself (private
 * constructor holding the matched sum).
 */
public class SinCosProductRule extends BaseStep implements StepFactory
{
	/**
	 * When true, pairs of plain sines or cosines are not matched, in the three-term branches or
	 * the first two-term alternative; squared, hyperbolic, tangent and secant forms still are.
	 */
	public static boolean skipTrigForms = false;
	
	/**
	 * Off by default; create and computeResult both read it, so it must hold the same value
	 * between matching and computing or computeResult will fall through to a different branch.
	 */
	public static boolean tangentRuleOff = true;
	
	public static boolean secantRuleOff = true;
	
	/**
	 * When true, create returns null at once, so apply never yields a step.
	 */
	public static boolean disabled = false;
	
	/**
	 * Set only as a side effect of computeResult, and read by describe, so describe shows null
	 * until a result has been computed.
	 */
	private Equation identity;

	public SinCosProductRule()
	{
		super();
	}
	
	/**
	 * Keeps the matched sum as this step's operand; only create calls it, after a shape check.
	 */
	private SinCosProductRule(Sum term)
	{
		super(term);
	}
	
	/**
	 * Returns a pair-wise split step for longer sums, a SinCosProductRule for a matching two-term
	 * sum, or null when nothing matches.
	 */
	public static Step create(Sum term)
	{
		if (disabled)
			return null;
		
		// An empty or single-term sum has nothing to pair.
		int size = term.size();
		if (size < 2)
			return null;

		if (size > 2)
		{
			// Greedy pairing: each operand joins at most one pair, and the earliest matching pair
			// wins. Create runs on every pair before the used check, even when one operand is
			// already taken. Example: sin a + sin b + 3 pairs operands 0 and 1, and 3 is carried
			// down unchanged.
			boolean[] used = new boolean[size];
			List<Step> steps = new ArrayList<Step>();
			boolean found = false;
			for (int i = 0; i < size - 1; i++)
				for (int j = i + 1; j < size; j++)
				{
					Step step = create(new Sum(term.getOperand(i), term.getOperand(j)));
					if (!used[i] && !used[j] && step != null)
					{
						used[i] = true;
						used[j] = true;
						steps.add(step);
						found = true;
					}
				}

			if (found)
			{
				for (int i = 0; i < used.length; i++)
					if (!used[i])
						steps.add(new CarryDownStep(term.getOperand(i)));

				return new SimplifySum(term, steps.toArray(new Step[0]));
			}
		}
		// Three-term fallback: the first two operands are distinct sines or distinct cosines; the
		// third is carried down beside the pair's step.
		if (size == 3 && !skipTrigForms && term.getOperand(0).getType() == term.getOperand(1).getType() && (term.getOperand(0).getType() == ExpressionType.SINUS || term.getOperand(0).getType() == ExpressionType.COSINUS) && 
				!ExpressionCompare.isStructurallyEqual(term.getOperand(0), term.getOperand(1)))
		{
			Step[] steps = { create(new Sum(term.getOperand(0), term.getOperand(1))),
					         new CarryDownStep(term.getOperand(2))};
			if (steps[0] != null) 
				return new SimplifyStep(term, steps); 
		}
		// Mirror of the case above for operands 1 and 2, with operand 0 carried down.
		if (size == 3 && !skipTrigForms && term.getOperand(1).getType() == term.getOperand(2).getType() && (term.getOperand(1).getType() == ExpressionType.SINUS || term.getOperand(1).getType() == ExpressionType.COSINUS) && 
				!ExpressionCompare.isStructurallyEqual(term.getOperand(1), term.getOperand(2)))
		{
			Step[] steps = { create(new Sum(term.getOperand(1), term.getOperand(2))),
					         new CarryDownStep(term.getOperand(0))};
			if (steps[0] != null) 
				return new SimplifyStep(term, steps); 
		}

		// Since && binds tighter than ||, the size and skipTrigForms checks guard only the first
		// alternative (two distinct sines or cosines containing a variable). The second
		// alternative takes sin² and cos² with equal signs, e.g. sin²x + cos²x or −sin²x − cos²x.
		if (
				size == 2 && !skipTrigForms && term.getOperand(0).getType() == term.getOperand(1).getType() && (term.getOperand(0).getType() == ExpressionType.SINUS ||
				term.getOperand(0).getType() == ExpressionType.COSINUS) &&
			    term.getOperand(0).hasType(ExpressionType.VARIABLE) && term.getOperand(1).hasType(ExpressionType.VARIABLE) &&
				!ExpressionCompare.isStructurallyEqual(term.getOperand(0), term.getOperand(1))
						||
				term.getOperand(0).getType() == ExpressionType.RAISEDEXPRESSION && term.getOperand(1).getType() == ExpressionType.RAISEDEXPRESSION &&
				term.getOperand(0).getOperand(1).isInteger() && term.getOperand(0).getOperand(1).intValue() == 2 &&
				term.getOperand(1).getOperand(1).isInteger() && term.getOperand(1).getOperand(1).intValue() == 2 && 
				term.getOperand(0).isNegative() == term.getOperand(1).isNegative() &&
				(term.getOperand(0).getOperand(0).getFunction().getType() == ExpressionType.COSINUS && term.getOperand(1).getOperand(0).getFunction().getType() == ExpressionType.SINUS ||
				 term.getOperand(0).getOperand(0).getFunction().getType() == ExpressionType.SINUS  && term.getOperand(1).getOperand(0).getFunction().getType() == ExpressionType.COSINUS)
			)
		{
			// Only a plain sine or cosine pair enables the product rule; a squared pair leaves it
			// untouched.
			if (term.getOperand(0).getType() == ExpressionType.SINUS || term.getOperand(0).getType() == ExpressionType.COSINUS)
			{
				TrigProductRule.enabled = true;
			}
		   
			// Both quotient flags are set on every match of this branch, whichever alternative
			// matched.
			TrigSubstitution.sinusQuotientAllowed = true;
			TrigSubstitution.cosinusQuotientAllowed = true;
			return new SinCosProductRule(term);
		}
		else if (
			    size == 2 && term.getOperand(0).getType() == ExpressionType.RAISEDEXPRESSION && term.getOperand(1).getType() == ExpressionType.RAISEDEXPRESSION &&
				term.getOperand(0).getOperand(1).isInteger() && term.getOperand(0).getOperand(1).intValue() == 2 &&
				term.getOperand(1).getOperand(1).isInteger() && term.getOperand(1).getOperand(1).intValue() == 2 && 
				term.getOperand(0).isNegative() != term.getOperand(1).isNegative() &&
				(term.getOperand(0).getOperand(0).getFunction().getType() == ExpressionType.COSINUSH && term.getOperand(1).getOperand(0).getFunction().getType() == ExpressionType.SINUSH ||
				 term.getOperand(0).getOperand(0).getFunction().getType() == ExpressionType.SINUSH  && term.getOperand(1).getOperand(0).getFunction().getType() == ExpressionType.COSINUSH)
			)
		{
			// cosh² and sinh² with opposite signs, e.g. cosh²x − sinh²x, which computeResult
			// reduces to ±1.
			return new SinCosProductRule(term);
		}
		else if (size == 2 && (
			term.getOperand(0).getType() == ExpressionType.INTEGER && term.getOperand(0).intValue() == 1 &&
			term.getOperand(1).getType() == ExpressionType.RAISEDEXPRESSION &&
			term.getOperand(1).getOperand(1).isInteger() && term.getOperand(1).getOperand(1).intValue() == 2 &&
			((!TrigSquareIdentity.allowSine && term.getOperand(1).getOperand(0).getFunction().getType() == ExpressionType.COSINUS) ||
			 (!TrigSquareIdentity.allowCosine &&   term.getOperand(1).getOperand(0).getFunction().getType() == ExpressionType.SINUS))
			 && term.getOperand(1).isNegative()
						||
			term.getOperand(0).getType() == ExpressionType.INTEGER && term.getOperand(0).intValue() == -1 &&
			term.getOperand(1).getType() == ExpressionType.RAISEDEXPRESSION &&
			term.getOperand(1).getOperand(1).isInteger() && term.getOperand(1).getOperand(1).intValue() == 2 &&
			((!TrigSquareIdentity.allowSine && term.getOperand(1).getOperand(0).getFunction().getType() == ExpressionType.COSINUS) ||
			 (!TrigSquareIdentity.allowCosine &&   term.getOperand(1).getOperand(0).getFunction().getType() == ExpressionType.SINUS))
			 && !term.getOperand(1).isNegative()
			 )
			 )
		{
			// Integer first: 1 − cos²x is taken only while allowSine is off, and 1 − sin²x only
			// while allowCosine is off; −1 + cos²x and −1 + sin²x follow the same gating with the
			// square positive.
			return new SinCosProductRule(term);
		}
		else if (
				size == 2 && (
				term.getOperand(1).getType() == ExpressionType.INTEGER && term.getOperand(1).intValue() == 1 &&
				term.getOperand(0).getType() == ExpressionType.RAISEDEXPRESSION &&
				term.getOperand(0).getOperand(1).isInteger() && term.getOperand(0).getOperand(1).intValue() == 2 &&
				((!TrigSquareIdentity.allowSine && term.getOperand(0).getOperand(0).getFunction().getType() == ExpressionType.COSINUS) ||
				 (!TrigSquareIdentity.allowCosine &&   term.getOperand(0).getOperand(0).getFunction().getType() == ExpressionType.SINUS))
				 && term.getOperand(0).isNegative()
							||
				term.getOperand(1).getType() == ExpressionType.INTEGER && term.getOperand(1).intValue() == -1 &&
				term.getOperand(0).getType() == ExpressionType.RAISEDEXPRESSION &&
				term.getOperand(0).getOperand(1).isInteger() && term.getOperand(0).getOperand(1).intValue() == 2 &&
				((!TrigSquareIdentity.allowSine && term.getOperand(0).getOperand(0).getFunction().getType() == ExpressionType.COSINUS) ||
				 (!TrigSquareIdentity.allowCosine &&   term.getOperand(0).getOperand(0).getFunction().getType() == ExpressionType.SINUS))
				 && !term.getOperand(0).isNegative()
				 )
			)
		{
			// Same four shapes with the square first and the integer second, e.g. −sin²x + 1.
			return new SinCosProductRule(term);
		}
		else
		{
			//Tangent and Secant Two-Step Rule
			
			if (!tangentRuleOff && isTangentForm(term, size))
			{
				// Reached only when tangentRuleOff is false, e.g. tan²x + 1.
				return new SinCosProductRule(term);
			}
			else if (!secantRuleOff && isSecantForm(term, size))
			{
				// Reached only when secantRuleOff is false, e.g. sec²x − 1.
				return new SinCosProductRule(term);
			}
			else
			{
			
				// No supported shape: the caller gets null and no step is produced.
				return null;
			}
		}
			
	}
	
	/**
	 * Matches a positive tan² or cot² with integer exponent 2 followed by a term that prints as
	 * "1". Order matters: tan²x + 1 matches, but 1 + tan²x does not.
	 */
	public static boolean isTangentForm(Sum term, int size)
	{
		return size == 2 &&
				term.getOperand(1).toString().equals("1") &&
				term.getOperand(0).getType() == ExpressionType.RAISEDEXPRESSION && !  term.getOperand(0).isNegative() &&
				((Power)(term.getOperand(0))).getExponent().getType() == ExpressionType.INTEGER &&
				((Power)(term.getOperand(0))).getExponent().intValue() == 2 &&
				(((Power)(term.getOperand(0))).getBase().getType() == ExpressionType.TANGENT || ((Power)(term.getOperand(0))).getBase().getType() == ExpressionType.COTANGENT);
	}
	
	
	
	
	/**
	 * Same test as isTangentForm, but the base is secant or cosecant and the second term must
	 * print as "-1".
	 */
	private static boolean isSecantForm(Sum term, int size)
	{
		return size == 2 &&
					term.getOperand(1).toString().equals("-1") &&
					term.getOperand(0).getType() == ExpressionType.RAISEDEXPRESSION && ! term.getOperand(0).isNegative() &&
					((Power)(term.getOperand(0))).getExponent().getType() == ExpressionType.INTEGER &&
					((Power)(term.getOperand(0))).getExponent().intValue() == 2 &&
					(((Power)(term.getOperand(0))).getBase().getType() == ExpressionType.SECANT || ((Power)(term.getOperand(0))).getBase().getType() == ExpressionType.COSECANT);
	}

	/**
	 * Checks the cases in roughly the order create accepts them. Each branch that yields a result
	 * also fills identity; the branch order keeps tan²/sec² sums out of the integer branches,
	 * because the third branch demands a sine or cosine base.
	 */
	@Override
	protected Expression computeResult()
	{
		// Stays null when trig1 is neither sine nor cosine, so no result is produced.
		Expression result = null;
		boolean neg = false;
		
		// Two squares: sin² ± cos² or the hyperbolic cosh² ± sinh² accepted by create.
		if (operands[0].getOperand(0).getType() == ExpressionType.RAISEDEXPRESSION && 
				operands[0].getOperand(1).getType() == ExpressionType.RAISEDEXPRESSION)
		{
			// Equal signs were required for sin²/cos², so the first operand's sign fixes the
			// result: −sin²x − cos²x gives −1.
			if (operands[0].hasType(ExpressionType.SINUS))
			{
				result = new IntegerConstant(1).withNegative(operands[0].getOperand(0).isNegative());
				identity = new Equation(new Sum(new Power(new Sine(new Variable("\u0398")), 2),
						new Power(new Cosine(new Variable("\u0398")), 2)), new IntegerConstant(1), Relation.EQ);
			}
			else
			{
            // The sign comes from whichever operand is the cosh square: −cosh²x + sinh²x gives −1,
            // and cosh²x − sinh²x gives 1.
            if (operands[0].getOperand(0).getOperand(0).getType() == ExpressionType.COSINUSH)
            	neg = operands[0].getOperand(0).isNegative();
            else
			    neg = operands[0].getOperand(1).isNegative();
				result = new IntegerConstant(1).withNegative(neg);
				identity = new Equation(new Sum(new Power(new Cosine(new Variable("\u0398")), 2),
						new Power(new Sine(new Variable("\u0398")).negate(true), 2)), new IntegerConstant(1), Relation.EQ);
			}
		}
		else if (operands[0].getOperand(0).getType() == ExpressionType.INTEGER &&
				operands[0].getOperand(1).getType() == ExpressionType.RAISEDEXPRESSION)
		{
			// Integer first: 1 − sin²x gives cos²x; for −1 + sin²x the negative integer negates
			// the result to −cos²x.
			if (operands[0].getOperand(1).getOperand(0).getType() == ExpressionType.SINUS)
			{
				result = new Power(new Cosine(operands[0].getOperand(1).getOperand(0).getOperand(0)), new IntegerConstant(2)).negate(operands[0].getOperand(0).isNegative());
				identity = new Equation(new Sum(new IntegerConstant(1),
						new Power(new Sine(new Variable("\u0398")), 2).negate(true)), 
						new Power(new Cosine(new Variable("\u0398")), 2), Relation.EQ);
            }
			else
			{
				result = new Power(new Sine(operands[0].getOperand(1).getOperand(0).getOperand(0)), new IntegerConstant(2)).negate(operands[0].getOperand(0).isNegative());
				identity = new Equation(new Sum(new IntegerConstant(1),
						new Power(new Cosine(new Variable("\u0398")), 2).negate(true)), 
						new Power(new Sine(new Variable("\u0398")), 2), Relation.EQ);
            }
		}
		
		else if (operands[0].getOperand(1).getType() == ExpressionType.INTEGER &&
				operands[0].getOperand(0).getType() == ExpressionType.RAISEDEXPRESSION &&
				(((Power)(operands[0].getOperand(0))).getBase().getType() == ExpressionType.SINUS ||
				 ((Power)(operands[0].getOperand(0))).getBase().getType() == ExpressionType.COSINUS))
		{
			// Square first, integer second, with the base limited to sine or cosine so tan²/sec²
			// forms skip this branch.
			if (operands[0].getOperand(0).getOperand(0).getType() == ExpressionType.SINUS)
			{
				// The integer's sign decides the result: −sin²x + 1 gives cos²x, and sin²x − 1
				// gives −cos²x.
				result = new Power(new Cosine(operands[0].getOperand(0).getOperand(0).getOperand(0)), new IntegerConstant(2)).negate(operands[0].getOperand(1).isNegative());
				identity = new Equation(new Sum(new IntegerConstant(1),
						new Power(new Sine(new Variable("\u0398")).negate(true), 2)), 
						new Power(new Cosine(new Variable("\u0398")), 2), Relation.EQ);
            }
			else
			{
				result = new Power(new Sine(operands[0].getOperand(0).getOperand(0).getOperand(0)), new IntegerConstant(2)).negate(operands[0].getOperand(1).isNegative());
				identity = new Equation(new Sum(new IntegerConstant(1),
						new Power(new Cosine(new Variable("\u0398")).negate(true), 2)), 
						new Power(new Sine(new Variable("\u0398")), 2), Relation.EQ);
            }
		}
		
		else if (!tangentRuleOff && isTangentForm((Sum)operands[0], operands[0].size()))
		{
			// hasType decides between tangent and cotangent; the argument of the squared function
			// carries over, so tan²(2x) + 1 gives sec²(2x).
			if (operands[0].hasType(ExpressionType.TANGENT))
			{
				identity = new Equation(new Sum(new Power(new Tangent(new Variable("\u0398")), 2), new IntegerConstant(1)), new Power(new Secant(new Variable("\u0398")), 2), Relation.EQ);
				result = new Power(new Secant(((Power)operands[0].getOperand(0)).getBase().getOperand(0)), new IntegerConstant(2));
			}
			else
			{
				identity = new Equation(new Sum(new Power(new Cotangent(new Variable("\u0398")), 2), new IntegerConstant(1)), new Power(new Cosecant(new Variable("\u0398")), 2), Relation.EQ);
				result = new Power(new Cosecant(((Power)operands[0].getOperand(0)).getBase().getOperand(0)), new IntegerConstant(2));
			}
		}
		else if (!secantRuleOff && isSecantForm((Sum)operands[0], operands[0].size()))
		{
			// Secant maps to tan² and cosecant to cot², keeping the argument: sec²x − 1 gives
			// tan²x.
			if (operands[0].hasType(ExpressionType.SECANT))
			{
				identity = new Equation(new Sum(new Power(new Secant(new Variable("\u0398")), 2), new IntegerConstant(-1)), new Power(new Tangent(new Variable("\u0398")), 2), Relation.EQ);
				result = new Power(new Tangent(((Power)operands[0].getOperand(0)).getBase().getOperand(0)), new IntegerConstant(2));
			}
			else
			{
				identity = new Equation(new Sum(new Power(new Cosecant(new Variable("\u0398")), 2), new IntegerConstant(-1)), new Power(new Cotangent(new Variable("\u0398")), 2), Relation.EQ);
				result = new Power(new Cotangent(((Power)operands[0].getOperand(0)).getBase().getOperand(0)), new IntegerConstant(2));
			}
		}
		
					
		else    // factorization or simplification
		{
		// These casts hold only because a sum reaching this point passed create's first
		// alternative, two plain sines or cosines.
		TrigFunction trig1 = (TrigFunction)operands[0].getOperand(0);
		TrigFunction trig2 = (TrigFunction)operands[0].getOperand(1);
		boolean oppSign = false;
		switch (trig1.getType())
		{
			case SINUS:
			{
				// A leading minus is pulled out by flipping both terms and remembering it in
				// oppSign, so −sin a − sin b is handled as sin a + sin b and negated at the end.
				if (trig1.isNegative())
				{
					trig1.flip();
					trig2.flip();
					oppSign = true;
				}
					
				identity = new Equation(new Variable("sin(x)+sin(y)"), 
						new Product(new IntegerConstant(2), new Sine(new Quotient(new Sum(new Variable("x"), new Variable("y").negate(true)), new IntegerConstant(2))),
									    new Cosine(new Quotient(new Sum(new Variable("x"), new Variable("y")), new IntegerConstant(2)))), Relation.EQ);
                // The second argument takes trig2's sign inside the sine and the opposite sign
                // inside the cosine. Example: sin 3x + sin x gives 2·sin((3x + x)/2)·cos((3x −
                // x)/2); sin 3x − sin x swaps which half holds the difference.
                result = new Product(new IntegerConstant(2), new Sine(new Quotient(new Sum(trig1.getOperand(0), trig2.getOperand(0).copy().withSign(trig2.isNegative())), new IntegerConstant(2))),
                		new Cosine(new Quotient(new Sum(trig1.getOperand(0), trig2.getOperand(0).copy().withSign(!trig2.isNegative())), new IntegerConstant(2)))).copy().negate(oppSign);
				break;
			}
			case COSINUS:
			{
				if (trig1.isNegative())
				{
					trig1.flip();
					trig2.flip();
					oppSign = true;
				}
					
                // After the flip, a negative second term means cos a − cos b, written as −2·sin((a
                // + b)/2)·sin((a − b)/2); the negation is undone when oppSign is set.
                if (trig2.isNegative())
                {
                	result = new Product(new IntegerConstant(2), new Sine(new Quotient(new Sum(trig1.getOperand(0), trig2.getOperand(0)), new IntegerConstant(2))),
                	                    		new Sine(new Quotient(new Sum(trig1.getOperand(0), trig2.getOperand(0).copy().withSign(true)), new IntegerConstant(2)))).negate(!oppSign);
				}
                else
                {
                	// cos a + cos b gives 2·cos((a + b)/2)·cos((a − b)/2), negated if the leading
                	// minus was pulled out.
                	result = new Product(new IntegerConstant(2), new Cosine(new Quotient(new Sum(trig1.getOperand(0), trig2.getOperand(0).copy().withSign(trig2.isNegative())), new IntegerConstant(2))),
                		new Cosine(new Quotient(new Sum(trig1.getOperand(0), trig2.getOperand(0).copy().withSign(true)), new IntegerConstant(2)))).copy().negate(oppSign);
                }
				
				identity = new Equation(new Variable("sin(x)*sin(y)"),
						new Product(new IntegerConstant(2), new Sine(new Quotient(new Sum(new Variable("x"), new Variable("y")), new IntegerConstant(2))),
							                          new Cosine(new Quotient(new Sum(new Variable("x"), new Variable("y").negate(true)), new IntegerConstant(2)))), Relation.EQ);	
				break;
			}
			default:
				result = null;
		}
		}
		return result;
	}
	
	/**
	 * Only a Sum expression is tried; any other type returns null without inspection.
	 */
	@Override
	public Step apply(StepContext context)
	{
		Expression expr = context.getExpression();
		if (expr.getType() == ExpressionType.SUM)
			return create((Sum)expr);
		else
			return null;		
	}
	
	/**
	 * Reads identity, which only computeResult sets, so the result must be computed before this
	 * text is built.
	 */
	@Override
	public StatementText describe()
	{
		StatementText text = new StatementText();
		text.appendTranslated("UseTheIdentity", false, true);
		text.appendExpression(identity);
		return text;
	}

}
