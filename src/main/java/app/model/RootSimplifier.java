package app.model;

import java.util.ArrayList;
import java.util.List;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.AbsoluteValue;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Power;
import math.expr.Product;
import math.expr.Root;
import algebra.solver.ExpressionCompare;

/**
 * Splits the radicand into factors. Exact nth roots move outside the root; other factors are split
 * into a perfect power times a rest, or carried down unchanged. Example: sqrt(72) becomes
 * sqrt(36*2) and then 6*sqrt(2).
 */
public class RootSimplifier extends CompositeStep implements StepFactory
{
	/**
	 * If true, a simplification whose result contains an absolute value is rejected
	 */
	public static boolean checkAbsoluteValue = true;
	
	/**
	 * If true, extracted roots of odd powers under an even root are not wrapped in an absolute value
	 */
	public static boolean wrapResult = false;
	
	/**
	 * If true, disables all root reduction steps
	 */
	public static boolean disabled = false;
	
	/**
	 * If true, terms containing variables are not factored into perfect powers
	 */
	public static boolean allowVariables = false;
	
	private Step[] extractableTerms;
	private Step[] remainingTerms;

	// public no-arg constructor for use as a factory
	public RootSimplifier() { }
	
	private RootSimplifier(Root root, Step[] extractableTerms, Step[] remainingTerms)
	{
		this.expression = root;
		this.extractableTerms = extractableTerms;
		this.remainingTerms = remainingTerms;
	}

	// returns the nth root of the given expression, or null if it can't be extracted
	public static Expression simplifyNthRoot(Expression expr, int n, String caller)
	{
		// negative values other than integers are not handled
		if (expr.isNegative() && expr.getType() != ExpressionType.INTEGER)
		{
			return null;
		}
		else if (expr.isNumeric() && expr.getNumericValue() == 0)
		{
			// Zero is handled here, so the INTEGER case below only sees nonzero values.
			return new IntegerConstant(0);
		}
		
		Expression result = null;
		
		switch (expr.getType())
		{
			case PRODUCT:
				// recursively extract the root of every factor
				int opCount = expr.getOperandCount();
				
				// One factor without an exact root makes the whole product return null.
				// createSimplifier handles partial extraction by treating each factor on its own.
				Expression[] newOperands = new Expression[opCount];
				
				for (int i = 0; i < opCount; ++i)
				{
					// Passing this class as caller keeps the absolute-value handling for nested
					// factors.
					Expression op = simplifyNthRoot(expr.getOperand(i), n, RootSimplifier.class.toString());
					
					if (op == null) return null;
					
					newOperands[i] = op;
				}
				result = new Product(newOperands);
				
				break;
			case RAISEDEXPRESSION:
				// if the exponent is a multiple of n, pull it out:
				Expression expo = expr.getOperand(1);
				
				if (expo.getType() == ExpressionType.INTEGER && expo.intValue() % n == 0)
				{
					// Example: x^6 under a square root gives outsideExpo 3.
					int outsideExpo = expo.intValue() / n;
					
					result = expr.getOperand(0).copy();
					
					// handle absolute values if the root is even, the remaining exponent is odd
					// and we extracted a negative value or a variable
					if ((caller.equals(RootSimplifier.class.toString()) && 
						 (expr.getOperand(0).isNegative() || expr.contains(ExpressionType.VARIABLE)) && 
						 outsideExpo % 2 == 1 && n % 2 == 0))
					{
						// Reached for an even root with an odd outside exponent over a negative or
						// variable base. sqrt(x^6) gives |x^3| and sqrt(x^2) gives |x|. With
						// wrapResult set, the absolute value is left off.
						if (1 != outsideExpo)
						{
							result = new Power(result, new IntegerConstant(outsideExpo));
						}
						
						if (!wrapResult)
						{
							result = new AbsoluteValue(result);
						}
						
						break;
					}
					
					// An exponent equal to n leaves only the base, so the cube root of x^3 is x.
					if (1 == outsideExpo)
					{
						break;
					}
					
					result = new Power(result, new IntegerConstant(outsideExpo));
				}
				
				// Exponents that are not integer multiples of n leave result null.
				break;
			case INTEGER:
				// see if we can extract a perfect root
				int val = expr.intValue();
				
				double dblRoot;

				if (val >= 0)
				{
					// Example: 27 with n=3 gives about 3.0, which is accepted as 3.
					dblRoot = StrictMath.pow(val, 1 / (double)n);
				}
				else
				{
					if (n % 2 == 0)
					{
						// even root of negative number
						break;
					}
					
					// extract root of absolute value and negate
					dblRoot = -StrictMath.pow(-val, 1 / (double)n);
				}
				
				// The floating point root is rounded and accepted only if it is nearly integral.
				// -8 with n=3 gives -2. 12 with n=2 gives 3.46, which rounds to 3 and is rejected.
				int intRoot = (int)StrictMath.rint(dblRoot);
				
				if (ExpressionCompare.nearlyEqual(intRoot, dblRoot))
				{
					result = new IntegerConstant(intRoot);
				}
				break;
		}
		
		return result;
	}
	
	public static Step createSimplifier(Root root, Evaluator evalContext)
	{
		// check if disabled
		if (disabled)
		{
			return null;
		}
		
		// split the radicand into its factors; each factor is either extracted,
		// factored into a perfect power, or carried down unchanged
		Expression[] operandList;
		
		// A radicand that is not a product is treated as a product with one factor.
		if (root.getRadicand().getType() == ExpressionType.PRODUCT)
		{
			operandList = ((Product)root.getRadicand()).getOperands();
		}
		else
		{
			operandList = new Expression[] { root.getRadicand() };
		}
		
		List<Step> extractableTerms = new ArrayList<Step>();
		List<Step> remainingTerms = new ArrayList<Step>();
		
		boolean didSimplification = false;
		boolean factoredPowers = false;	// tells us whether to pull out perfect powers afterwards
		
		// Only integer indices are simplified; any other index returns null.
		if (root.getIndex().getType() == ExpressionType.INTEGER)
		{
			int expo = root.getIndex().intValue();
			
			for (Expression op : operandList)
			{
				Step rootExtraction;
				
				// see if it's a perfect root
				rootExtraction = PerfectRootExtraction.createExtraction(op, expo);
				
				if (rootExtraction != null)
				{
					extractableTerms.add(rootExtraction);
					didSimplification = true;
				}
				else
				{
					//  factor what we can
					if (!allowVariables || !op.contains(ExpressionType.VARIABLE))
					{
						// The factored form stays under the root, so a later pass can extract its
						// perfect part.
						rootExtraction = PerfectPowerFactor.factorPerfectPower(op, expo);
					}
					
					if (rootExtraction != null)
					{
						remainingTerms.add(rootExtraction);
						didSimplification = true;
						factoredPowers = true;
					}
					else
					{
						remainingTerms.add(new CarryDownStep(op));
					}
				}
			}
			
			// Null when no factor changed, so this step is only offered when it makes progress.
			if (!didSimplification)
			{
				return null;
			}
			
			Step result = new RootSimplifier(root, 
				extractableTerms.toArray(new Step[0]), 
				remainingTerms.toArray(new Step[0]));
			
			// pull the factored perfect powers out of the root
			if (factoredPowers)
			{
				// Factored perfect powers are still under the root. The pull rule runs
				// simplification again on the rebuilt root to bring them out.
				PerfectRootPull pullRule = PerfectRootPull.createPullRule(root, (RootSimplifier)result, evalContext);
				
				try
				{
					if (checkAbsoluteValue)
					{
						// Advanced here only to inspect the outcome. The whole simplification is
						// dropped if it would bring in an absolute value.
						Expression pulled = pullRule.advance();
						
						if (pulled.contains(ExpressionType.ABSOLUTEVALUE))
						{
							return null;
						}
					}
				}
				catch (StepException e)
				{
					// fall through and use result
				}
				
				// A StepException during that check is ignored, and the pull rule is still
				// returned.
				result = pullRule;
			}
			
			return result;
		}
		
		return null;
	}
	
	@Override
	public Expression computeResult() throws StepException
	{
		Expression extractableResult = null;
		Expression retainedResult = null;
		
		Step extractablePart = null;
		Step retainedPart = null;
		
		// evaluate the extracted factors and the factors remaining under the root
		if (extractableTerms.length > 0)
		{
			extractablePart = new RootProductPart(expression, extractableTerms);
			extractableResult = extractablePart.advance();
		}
		
		if (remainingTerms.length > 0)
		{
			retainedPart = new RootRecombine((Root)expression, remainingTerms);
			retainedResult = (Root)retainedPart.advance();
		}
		
		Expression result;
		
		// check if both are non-null and multiply together
		if (extractableResult != null && retainedResult != null)
		{
			// With both parts present nextStep stays unset. Otherwise stepping continues into the
			// single part.
			result = new Product(extractableResult, retainedResult);
		}
		else if (extractableResult != null)
		{
			result = extractableResult;
			nextStep = extractablePart;
		}
		else
		{
			// only retained result is non-null
			result = retainedResult;
			nextStep = retainedPart;
		}
		
		// The root's sign is combined with XOR, so a negated root over a negated result gives a
		// positive result.
		result.setNegative(expression.isNegative() ^ result.isNegative());
		result.setHidden(expression.isHidden());

		return result;
	}

	@Override
	public Step apply(StepContext context)
	{
		Expression expr = context.getExpression();
		
		// Only root expressions are handled.
		if (expr.getType() != ExpressionType.ROOT) return null;
		
		return createSimplifier((Root)expr, context.getEvaluator());
	}

	@Override
	public StatementText describe()
	{
		StatementText s = new StatementText();
		
		s.appendTranslated("Simplify the root", false, true);
		s.appendExpression(expression);
		
		return s;
	}
	
}
