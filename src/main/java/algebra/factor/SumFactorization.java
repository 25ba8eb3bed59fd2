/*
 * Factors a whole sum into a product of trial factors found by division, then shows the work as
 * two steps: expanding that product back out, then factoring it out. tryCreate resets a static
 * candidate list and tries the x⁴ + 1 pattern first. Failing that it calls findFactors, which
 * tests quadratic and linear trial divisors through FactorFromQuotient.findFactor and recurses on
 * each quotient, appending to the same static list. The last input and its factors are cached in
 * static fields and reused when the next input prints the same.
 */
package algebra.factor;

import java.util.ArrayList;
import java.util.Date;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import app.model.BaseStep;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepFactory;
import app.rules.algebra.ExpandProduct;
import app.solve.Evaluator;
import app.solve.Factorable;
import app.solve.StepContext;
import math.base.Logger;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Variable;

/**
 * Find the common factor(s) within a Sum
 *
 */
public class SumFactorization extends CompositeStep2 implements Factorable, StepFactory{

	/**
	 * Shared by every call, including recursive findFactors calls. tryCreate must create it before
	 * findFactors runs, since findFactors only appends to it.
	 */
	private static ArrayList candidateFactors;
	/**
	 * Cache key compared by toString. lastFactors holds a shallow clone of the factors found for
	 * that key, or null when none were found.
	 */
	private static Expression lastInput;
	private static Expression[] lastFactors;

	private Expression sum;
	private Product commonFactor;


	public SumFactorization() {
	}

	public SumFactorization(Expression input, Product commonFactor, Step[] steps) {
		super(input, steps);
		this.sum = input;
		this.commonFactor = commonFactor;
	}


	/**
	 * Find the common factors multiplied by terms in the sum being factored
	 * @param sumtoFind
	 * @return array of common factors
	 */
	public static Expression[] findFactors(Sum sumtoFind, Evaluator evaluator)
	{
		int numterms = sumtoFind.getTermCount();
		Expression base = BaseStep.findVariable(sumtoFind);
		if(base == null)
			return null;
		Expression baseTerm = base.copy();
		Expression variable = base.copy().markNegative(false);

		// Coefficient of the single degree-2 term: a second degree-2 term rejects the sum, and 0
		// means none was found.
		int coefLead = 0;

		//get coefficient of leading term
		for(int cnt = 0; cnt < numterms; cnt++)
		{
			Expression subterm = sumtoFind.getTerm(cnt);
			// An integer coefficient other than 1 is read with getCoefficient, and any other
			// coefficient counts as 1.
			int coef = (ExpressionUtil.extractCoefficient(subterm).getType() == ExpressionType.INTEGER && 
					!(ExpressionUtil.extractCoefficient(subterm).getIntValue() == 1)) ? subterm.getCoefficient() : 1;

					if(subterm.getDegree() == 2)
					{
						if(coefLead == 0)
							coefLead = coef;
						else 
							return null;
					}				
		}

		//get coefficient of last term
		Expression lastTerm = sumtoFind.getLastTerm();
		int coefLast = 1;
		// The last term must reduce to a variable or a power of one, or no factors are sought. If
		// it is a product, its integer coefficient becomes coefLast, which decides the multipliers
		// tried below.
		if(ExpressionCompare.normalizeTerm(lastTerm).getType() == ExpressionType.VARIABLE || (ExpressionCompare.normalizeTerm(lastTerm).getType() 
				== ExpressionType.RAISEDEXPRESSION && ((Power)ExpressionCompare.normalizeTerm(lastTerm)).getBase().getType() == ExpressionType.VARIABLE))
		{
			if(lastTerm.getType() == ExpressionType.PRODUCT && lastTerm.contains(ExpressionType.VARIABLE))
			{
				coefLast = (ExpressionUtil.extractCoefficient(lastTerm).getType() == ExpressionType.INTEGER && 
						!(ExpressionUtil.extractCoefficient(lastTerm).getIntValue() == 1)) ? lastTerm.getCoefficient() : 1;
			}
		}
		else
			return null;

		//if coefficient of quadratic not set (>0), set and return
		if(coefLead == 0 && sumtoFind.contains(ExpressionType.CONSTANT))
			coefLead = 1;

		// When there is no degree-2 term, a named constant in the sum still lets the linear trials
		// run, because coefLead is set to 1.
		Expression factorFound = null;
		// Multipliers cc run from 1 to |coefLast|, capped at 10. Each cc that divides coefLast,
		// and cc = |coefLast|, puts cc·v in the trial factors. Once a factor has been found, the
		// next cc ends the loop.
		for(int cc = 1; cc <= Math.abs(coefLast) && cc < 11; cc++)
		{
			if(coefLast % cc == 0 || cc >= Math.abs(coefLast))
			{
				if(factorFound != null)
					break;//factor found, no need to keep looking
				if(cc > 1)
					variable = new Product(new IntegerConstant(cc), baseTerm);
				// Quadratic trials come first: (cc·v)² + 1, then (cc·v)² + cc·v + 1.
				Sum termToFind = new Sum(new Power(variable, new IntegerConstant(2)), new IntegerConstant(1));
				factorFound = FactorFromQuotient.findFactor(sumtoFind, termToFind, evaluator, false);
				if( factorFound == null)//not found
				{
					termToFind = new Sum(new Power(variable, new IntegerConstant(2)), variable, new IntegerConstant(1));
					factorFound = FactorFromQuotient.findFactor(sumtoFind, termToFind, evaluator, false);
				}
				// A quotient of 1 or -1 means the trial equals the sum up to sign, so it is not
				// recorded.
				if(factorFound != null && (!(factorFound instanceof IntegerConstant) || 
						Math.abs(((IntegerConstant)factorFound).getIntValue()) != 1))
				{
					//record the quadratic factor
					candidateFactors.add(termToFind);
					// The count taken before recursing shows whether the recursive call split the
					// quotient further. If it added nothing, the quotient itself is kept as the
					// last factor. The recursion's return value is not needed because it appends
					// to the same list.
					int recorded = candidateFactors.size();
					if(factorFound.getType() == ExpressionType.SUM)
						findFactors((Sum)factorFound, evaluator);
					if(candidateFactors.size() == recorded)
						candidateFactors.add(factorFound);
					break;
				}
				// Linear trials v + div and v - div use divisors of coefLead up to
				// round(√|coefLead|), below 50. A coefLead of 0 gives a bound of 0 and skips them.
				// For coefLead 4 the bound is 2, so div = 1 and 2 are tried.
				long sqrtValue = Math.round(Math.sqrt(Math.abs(coefLead)));
				for(int div = 1; div < sqrtValue + 1 && div < 50; div++)
				{
					if(coefLead % div == 0 || div == sqrtValue)
					{
						if(coefLead % div == 0)
						{
							termToFind = new Sum(variable, new IntegerConstant(div));
							factorFound = FactorFromQuotient.findFactor(sumtoFind, termToFind, evaluator, false);
							if( factorFound == null)//not found
							{
								termToFind = new Sum(variable, new IntegerConstant(-div));
								factorFound = FactorFromQuotient.findFactor(sumtoFind, termToFind, evaluator, false);
							}//not found
							// If the numeric offsets fail, a named constant k in the sum is tried
							// as v + k and then as v - k.
							if(factorFound == null && sumtoFind.contains(ExpressionType.CONSTANT))
							{
								termToFind = new Sum(variable, sumtoFind.findTerm(ExpressionType.CONSTANT));
								factorFound = FactorFromQuotient.findFactor(sumtoFind, termToFind, evaluator, false);
								if( factorFound == null)//not found
								{
									termToFind = new Sum(variable, sumtoFind.findTerm(ExpressionType.CONSTANT).copy().markNegative(true));
									factorFound = FactorFromQuotient.findFactor(sumtoFind, termToFind, evaluator, false);
								}//not found
							}//still not factor

							if(factorFound != null && (!(factorFound instanceof IntegerConstant) || 
									Math.abs(((IntegerConstant)factorFound).getIntValue()) != 1))
							{
								//factor found, record it
								candidateFactors.add(termToFind);
								int recorded = candidateFactors.size();
								if(factorFound.getType() == ExpressionType.SUM)
									findFactors((Sum)factorFound, evaluator);
								if(candidateFactors.size() == recorded)
								{
									candidateFactors.add(factorFound);
								}
								break;
							}
							// On the last divisor of the last multiplier, with factors already
							// recorded but none found in this pass, the whole sum is kept as the
							// remaining factor.
							if(div == sqrtValue && candidateFactors.size() > 0 && cc == Math.abs(coefLast))
							{
								candidateFactors.add(sumtoFind);
							}
						}
						else if(div == sqrtValue && candidateFactors.size() > 0 && 
								cc == Math.abs(coefLast))
						{
							//not evenly divisible, keep the remaining sum as a factor
							candidateFactors.add(sumtoFind);
						}
					}
				}//sqrt of coefLead
			}//not integer division
		}//coefLast
		
		if(candidateFactors.size() == 0)
			return null;
		Expression[] res = (Expression[])candidateFactors.toArray(new Expression[candidateFactors.size()]);	
		return res;
	}

	private static Expression[] perfectSquareFactors(Sum s) {
		Expression[] res;
		// Matches a sum whose first term is a positive variable raised to the integer 4 and whose
		// second term is the integer 1, as in x⁴ + 1.
		if (s.getTermCount() > 1 && s.getTerm(1).getType() == ExpressionType.INTEGER && 
				s.getTerm(1).getIntValue() == 1 && 
				!s.getTerm(0).isNegative() && 
				s.getTerm(0).getType() == ExpressionType.RAISEDEXPRESSION && 
				((Power)s.getTerm(0)).getBase().getType() == ExpressionType.VARIABLE && 
				((Power)s.getTerm(0)).getExponent().getType() == ExpressionType.INTEGER &&
				((Power)s.getTerm(0)).getExponent().getIntValue() == 4) {
			res = new Expression[2];
			Variable var = (Variable) s.findTerm(ExpressionType.VARIABLE);
			// Uses x⁴ + 1 = (x² + 1)² - 2x² = (x² - √2·x + 1)(x² + √2·x + 1), where Root of 2 is
			// the middle coefficient.
			res[0] = new Sum(new Power(var.copy(),new IntegerConstant(2)),new Product(new Root(new IntegerConstant(2)), var.copy()).markNegative(true), new IntegerConstant(1));
			res[1] = new Sum(new Power(var.copy(),new IntegerConstant(2)),new Product(new Root(new IntegerConstant(2)), var.copy()), new IntegerConstant(1));
		} else
			res = null;
		return res;
	}

	public static SumFactorization tryCreate(Sum input, Evaluator evaluator) {
		if (!evaluator.isAlternate())
			return null;

		// Only sums already in descending degree order, with nothing left for SimplifySum to do,
		// are factored, so those simpler steps come first.
		if((ReorderStep.reorder((Sum)input.copy())) == null && SimplifySum.buildSum((Sum)input.copy(), evaluator) == null)
		{
			candidateFactors = new ArrayList();
			// time the factor search
			long startTime = new Date().getTime();
			// try perfect square
			Expression[] factors = perfectSquareFactors((Sum)input.copy());
			//find quadratic factors
			if(factors == null)
			{
				// A repeat of the last input, judged by printed form, reuses the cached factors
				// and skips the search. On a miss the search runs and its outcome, null included,
				// is cached.
				if(lastInput != null && lastInput.toString().equals(input.toString()))
				{
					if(lastFactors != null)
						factors = (Expression[]) lastFactors.clone();
				}
				else
				{
					factors = findFactors((Sum)input.copy(), evaluator);
					
					lastInput = input.copy();
					if(factors != null)
						lastFactors = (Expression[]) factors.clone();
					else
						lastFactors = null;
				}
			}
			Logger.logDuration(startTime,"[findFactors- FactorSumOp]", input.toString());
			if (factors == null)
				return null;
			Product f = new Product(factors);
			Step[] steps = new Step[2];
			// ExpandProduct is built with the evaluator in mode 1, and the caller's mode is put
			// back right after.
			int state = evaluator.getMode();
			evaluator.setMode(1);
			ExpandProduct expand = ExpandProduct.tryExpand(f, evaluator);
			evaluator.setMode(state);
			// toss any exceptions
			try {
				// steps[0] expands the factor product, and steps[1] starts from that expansion's
				// result and factors it back to f. Any exception while building them means no step
				// is offered.
				steps[0] = new SubstitutionStep(input, expand);
				steps[1] = new FactorOutStep(steps[0].advance(), f);
				return new SumFactorization(input, f, steps);
			} catch (Exception e) {
				return null;
			}
		}
		else
			return null;
	}
	
	@Override
	public Expression computeResult() {
		return getCommonFactor();
	}

	public SumFactorization applyTo(StepContext context) {
		Expression e = context.getExpression();
		if (e.getType() != ExpressionType.SUM)
			return null;
		return tryCreate((Sum) e, context.getEvaluator());
	}

	@Override
	public Step apply(StepContext context) { return applyTo(context); }

	@Override
	public StatementText describe() {
		StatementText res = new StatementText();
		res.appendTranslated("Factor out", false, true);
		res.appendExpression(commonFactor);
		res.appendTranslated("from", true, true);
		res.appendExpression(sum);
		return res;
	}

	public Product getCommonFactor() {
		return commonFactor;
	}

}
