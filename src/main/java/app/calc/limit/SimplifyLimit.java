/*
 * Evaluates a limit of a quotient, sum or product by rewriting it with DeRationalizeProductOp or
 * RationalizeProductFraction and putting the result back under the limit with ReturnLimit. A
 * rewrite is kept only if the limit value can be substituted directly or
 * LimitStep.simplifyUntilMatch returns non-null for it. A static inProgress flag, cleared in a
 * finally block, refuses nested calls. The shared LimitStep.steps list is cleared on entry and
 * appended to the result.
 */
package app.calc.limit;

import java.util.ArrayList;
import java.util.List;

import math.base.StatementText;
import app.schedule.Chained;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.expr.IntegerConstant;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

public class SimplifyLimit extends CompositeStep2 implements Chained, StepFactory
{
	private LimitExpression limit;
	private Evaluator context;
	/**
	 * Shared by all instances; SimplifyFunctionOfLimit restores it after an exception.
	 */
	public static boolean inProgress = false;

	public SimplifyLimit()
	{

	}

	private SimplifyLimit(LimitExpression input, Step[] innerSteps, Evaluator context)
	{
		// The step's inputs are the limit value (child 0) and the expression under the limit
		// (child 1).
		super(new Expression[2], innerSteps);
		inputs[0] = input.getChild(0);
		inputs[1] = input.getChild(1);
		limit = input;
		this.context = context;
	}

	public static SimplifyLimit trySimplify(LimitExpression limit, Evaluator context)
	{
		// ret only marks success; the returned step is built from innerSteps, and ret is null
		// whenever an attempt is rejected.
		CompositeStep2 ret = null;

		// guards against re-entering while a limit is being simplified
		if( inProgress )
		{
			return null;
		}

		inProgress = true;
		try
		{

		Step w;

		// Cleared here because whatever it holds at the end is appended to this step's inner
		// steps.
		if( LimitStep.steps != null )
		{
			LimitStep.steps.clear();
		}

		List innerSteps = new ArrayList();
		Expression limitVal = limit.getChild(0);
		Expression limitExp = limit.getChild(1);
		// One level of parentheses around the expression is removed.
		if( limitExp.getType() == ExpressionType.PARENTHESES )
		{
			limitExp = limitExp.getChild(0);
		}

		if( limitExp.getType() == ExpressionType.QUOTIENT )
		{
			Quotient quotient = (Quotient) limitExp;

			// With roots on both sides, the quotient is de-rationalized first and the result is
			// then rationalized.
			if( quotient.getNumerator().containsType(ExpressionType.ROOT) 
					&& quotient.getDenominator().containsType(ExpressionType.ROOT) )
			{
				ret = DeRationalizeProductOp.rationalize(quotient, context);

				if( ret != null )
				{

					// This check on the original quotient only gates the attempt; its result is
					// discarded, and rationalization is redone on the de-rationalized quotient
					// below.
					if( RationalizeProductFraction.rationalize(quotient, context) != null )
					{

						try
						{

							innerSteps.add(ret);

							RationalizeProductFraction rat = RationalizeProductFraction.rationalize((Quotient) ret.getResult(), context);
							if( rat != null )
							{

								try
								{
									innerSteps.add(rat);
									w = new ReturnLimit(limit.getVariable(), limitVal, ((Step) innerSteps.get(innerSteps.size() - 1)).getResult());
									innerSteps.add(w);

									// A null result from simplifyUntilMatch rejects the attempt
									// and drops the collected steps.
									Object attempt = LimitStep.simplifyUntilMatch((LimitExpression) limit.copy(),
											(LimitExpression) w.getResult(), context, RationalizeProductFraction.class.toString(), true);

									if( attempt == null )
									{
										innerSteps.remove(innerSteps.size() - 1);
										innerSteps.clear();
										ret = null;
									} else
									{
										// ret becomes the rationalizing step, while innerSteps
										// holds the de-rationalizing step, the rationalizing step
										// and the rebuilt limit.
										ret = rat;
									}

								} catch( StepException ex )
								{
									innerSteps.remove(innerSteps.size() - 1);
									innerSteps.clear();
									ret = null;
								}
							} else
							{
								innerSteps.clear();
								ret = null;
							}
						} catch( StepException ex )
						{
							innerSteps.remove(innerSteps.size() - 1);
							innerSteps.clear();
							ret = null;
						}
					} else
					{
						ret = null;
					}
				}

			} else
			{
				DeRationalizeProductOp product = DeRationalizeProductOp.rationalize(quotient, context);

				if( product != null )
				{
					try
					{
						// If the limit value substitutes straight into the rewritten quotient, the
						// rewrite is accepted without the simplifyUntilMatch check.
						if( LimitExpression.canSubstitute(product.getResult(), limitVal) )
						{
							innerSteps.add(product);
							innerSteps.add(new ReturnLimit(limit.getVariable(), limitVal, ((Step) innerSteps.get(innerSteps.size() - 1)).getResult()));
							ret = product;
						} else
						{

							try
							{

								innerSteps.add(product);

								w = new ReturnLimit(limit.getVariable(), limitVal, ((Step) innerSteps.get(innerSteps.size() - 1)).getResult());
								innerSteps.add(w);

								Object attempt = LimitStep.simplifyUntilMatch((LimitExpression) limit.copy(),
										(LimitExpression) w.getResult(), context, DeRationalizeProductOp.class.toString(), true);

								if( attempt == null )
								{
									innerSteps.clear();
									ret = null;
								} else
								{
									ret = product;
								}

							} catch( StepException ex )
							{
								innerSteps.clear();
								ret = null;
							}

						}
					} catch( StepException ex )
					{
						innerSteps.clear();
						ret = null;
					}

				} else
				{
					ret = null;
				}

			}

			// Fallback whenever nothing above was accepted, including when DeRationalizeProductOp
			// did not apply: the original quotient is rationalized with the same accept-or-check
			// pattern.
			if( ret == null )
			{

				RationalizeProductFraction rat = RationalizeProductFraction.rationalize(quotient, context);

				if( rat != null )
				{
					try
					{
						if( LimitExpression.canSubstitute(rat.getResult(), limitVal) )
						{
							innerSteps.add(rat);
							innerSteps.add(new ReturnLimit(limit.getVariable(), limitVal, ((Step) innerSteps.get(innerSteps.size() - 1)).getResult()));
							ret = rat;
						} else
						{

							try
							{

								innerSteps.add(rat);

								w = new ReturnLimit(limit.getVariable(), limitVal, ((Step) innerSteps.get(innerSteps.size() - 1)).getResult());
								innerSteps.add(w);

								Object attempt = LimitStep.simplifyUntilMatch((LimitExpression) limit.copy(),
										(LimitExpression) w.getResult(), context, RationalizeProductFraction.class.toString(), true);

								// A rejection here leaves innerSteps filled, but the null ret
								// still makes the call return null.
								if( attempt == null )
								{
									ret = null;
								} else
								{
									ret = rat;
								}

							} catch( StepException ex )
							{
								innerSteps.clear();
								ret = null;
							}

						}
					} catch( StepException ex )
					{
						innerSteps.clear();
						ret = null;
					}

				} else
				{
					ret = null;
				}

			}

		} else if( (limitExp.getType() == ExpressionType.SUM 
				|| limitExp.getType() == ExpressionType.PRODUCT)
				&& !LimitExpression.canSubstitute(limitExp, limitVal) )
		{
			try
			{

				// A sum or product is written over 1, with the 1 taking the expression's tag, so
				// DeRationalizeProductOp can treat it as a quotient; this branch runs only when
				// direct substitution fails.
				IntegerConstant one = new IntegerConstant(1);
				if( limitExp.hasTag() )
				{
					one.setTag(limitExp.getTag());
				}

				ReturnQuotient asQuotient = new ReturnQuotient(limitExp, one, false);
				innerSteps.add(asQuotient);
				DeRationalizeProductOp product = DeRationalizeProductOp.rationalize((Quotient) asQuotient.getResult(), context);
				if( product != null )
				{

					innerSteps.add(product);

					w = new ReturnLimit(limit.getVariable(), limitVal, ((Step) innerSteps.get(innerSteps.size() - 1)).getResult());
					innerSteps.add(w);

					Object attempt = LimitStep.simplifyUntilMatch((LimitExpression) limit.copy(),
							(LimitExpression) w.getResult(), context, DeRationalizeProductOp.class.toString(), true);

					if( attempt == null )
					{
						innerSteps.clear();
						ret = null;
					} else
					{
						ret = product;
					}

				} else
				{
					innerSteps.clear();
					ret = null;
				}
			} catch( StepException ex )
			{
				innerSteps.clear();
				ret = null;
			}
		}
		inProgress = false;

		// Null when no rewrite was accepted or when nothing was recorded.
		if( ret == null )
		{
			return null;
		} else if( innerSteps.size() == 0 )
		{
			return null;
		}

		innerSteps.addAll(LimitStep.steps);

		return new SimplifyLimit(limit, (Step[]) innerSteps.toArray(new Step[0]), context);
		} finally
		{
			// Reset on every exit, including exceptions that are not caught above.
			inProgress = false;
		}
	}

	public SimplifyLimit simplify(StepContext context)
	{

		Expression ex = context.getExpression();
		// Only limit expressions are handled.
		if( ex.getType() != ExpressionType.LIMITEXPRESSION )
		{
			return null;
		}

		return trySimplify((LimitExpression) ex, context.getEvaluator());
	}

	@Override
	public Step apply( StepContext context)
	{
		return simplify(context);
	}

	@Override
	public StatementText describe()
	{
		StatementText text = new StatementText();
		text.appendTranslated("SimplifyLimit", false, false);
		return text;
	}

}
