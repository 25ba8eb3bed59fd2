/*
 * Factors a sum of the form a·v² + b·v + c with integer coefficients into (p·v + r)(q·v + s),
 * where p·q = a, r·s = c and p·s + q·r = b. tryCreate sorts the sum's terms by degree into the
 * squared term, the middle term and the constant, then works out v. It searches integer divisor
 * pairs and stores the first match in the five fields. computeResult only rebuilds the product
 * from those fields.
 */
package algebra.factor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionOps;
import app.model.BaseStep;
import app.model.RootSimplifier;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.Factorable;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Parentheses;
import math.expr.Product;
import math.expr.Sum;

public class QuadraticFactoring extends BaseStep implements Factorable, StepFactory{

	private int firstCoefficient;
	private int secondCoefficient;
	private int firstConstant;
	private int secondConstant;
	private Expression variable;

	public QuadraticFactoring() {}

	private QuadraticFactoring(Expression input, int firstCoefficient, int secondCoefficient, int firstConstant, 
			int secondConstant, Expression variable) {
		super(input);
		this.firstCoefficient = firstCoefficient;
		this.secondCoefficient = secondCoefficient;
		this.firstConstant = firstConstant;
		this.secondConstant = secondConstant;
		this.variable = variable;
	}

	public static QuadraticFactoring tryCreate(Sum sum, Evaluator evaluator) {
		Expression squaredRootOfSquaredTerm = null;
		int constantTermCoefficient = 0;
		int degree = sum.getDegree();
		int sumLength = sum.getTermCount();
		// The full degree must be even so it can be split in half, e.g. x⁴ + 5x² + 6 with v = x².
		if (degree < 2 || degree % 2 != 0)
			return null;
		// The coefficients are whole numbers: a named constant (u in u - t^2) has none to pair.
		if (sum.containsType(ExpressionType.CONSTANT))
			return null;
		// Sums that SimplifySum can still rewrite, or that have more than three terms, are
		// refused, so like terms must be combined first.
		if (SimplifySum.buildSum(sum, evaluator) != null || sumLength > 3)
			return null;
		Expression squaredTerm = null;
		Expression baseVariableTerm = null;
		int coefficientTerm = 0;
		int coefficient = 0;
		for (int i = 0; i < sumLength; i++) {
			Expression simpleExpression = sum.getTerm(i);
			int coefficientSimpleExpression = simpleExpression.getCoefficient();
			int currentDegree = simpleExpression.getDegree();
			// Terms are sorted by degree: the full degree gives a, half of it gives b, and zero
			// gives c. Any other degree means the sum is not quadratic in v.
			if (currentDegree == degree) {
				if (squaredTerm != null)	//can't have two expressions of term degree
					return null;
				coefficientTerm = coefficientSimpleExpression;
				squaredTerm = simpleExpression;
			} else if (currentDegree == degree / 2) {
				if (baseVariableTerm != null)	//can't have two variable terms
					return null;
				coefficient = coefficientSimpleExpression;
				baseVariableTerm = simpleExpression;
			} else if (currentDegree != 0) {	//remaining term must be the constant
				return null; //otherwise, invalid
			}
			else
			{
				if(constantTermCoefficient != 0)	//can't have two constant terms
					return null;
				constantTermCoefficient = coefficientSimpleExpression;
			}
		}

		// A missing constant term, or one whose coefficient is 0, ends the search, so x² + 3x is
		// refused here.
		if (constantTermCoefficient == 0) // must have constant term
			return null;
		// The middle term times itself must be similar, as ExpressionCompare.isSimilar judges it,
		// to the squared term, so x² + 3y + 2 is refused.
		if (baseVariableTerm != null && !ExpressionCompare.isSimilar(squaredTerm, ExpressionOps.simplifiedProduct(baseVariableTerm, baseVariableTerm)))
			return null;
		// v comes from the middle term when there is one. Otherwise it is the square root of the
		// squared term, so x² - 4 still has a v.
		if (baseVariableTerm != null) // get term of variable to first power
			squaredRootOfSquaredTerm = ExpressionCompare.normalizeTerm(baseVariableTerm);
		else { // compute squared root of squared term in intended degree
			squaredRootOfSquaredTerm = RootSimplifier.simplifyNthRoot(ExpressionCompare.normalizeTerm(squaredTerm), 2,
					QuadraticFactoring.class.toString());
			if (squaredRootOfSquaredTerm == null)
				return null;
		}

		// Each divisor i up to √|c| adds i, c/i and their negatives; when i² = |c| some values
		// repeat, which only causes duplicate trials. For c = 3 the list is 1, 3, -1, -3.
		List potentialRootDivisors = new LinkedList();

		// calculate roots of constant term
		for (int i = 1; i * i <= Math.abs(constantTermCoefficient); i++) {
			if (constantTermCoefficient / i * i == constantTermCoefficient) {
				potentialRootDivisors.add(Integer.valueOf(i));
				potentialRootDivisors.add(Integer.valueOf(constantTermCoefficient / i));
				potentialRootDivisors.add(Integer.valueOf(-i));
				potentialRootDivisors.add(Integer.valueOf(-(constantTermCoefficient / i)));
			}
		}

		// calculate roots of coefficient term
		for (int i = 1; i * i <= Math.abs(coefficientTerm); i++) {
			// Each split of a into p = a/i and q = i is tried against every r in the list with s =
			// c/r, and the first pair meeting p·s + q·r = b wins. For 2x² + 7x + 3, p = 2, q = 1,
			// r = 1, s = 3 gives 6 + 1 = 7, so the result is (2x + 1)(x + 3).
			if (coefficientTerm / i * i == coefficientTerm) {
				int firstCoefficient = coefficientTerm / i;
				int secondCoefficient = i;

				Iterator iterator = potentialRootDivisors.iterator();
				while (iterator.hasNext()) {
					int firstConstant = ((Integer) iterator.next()).intValue();
					int secondConstant = constantTermCoefficient / firstConstant;

					// With no middle term, b stays 0. For x² - 4 the search passes over 1, -4, -1
					// and 4, then stops at r = 2, s = -2, since 1·(-2) + 1·2 = 0.
					if (firstCoefficient * secondConstant + secondCoefficient * firstConstant == coefficient) {
						QuadraticFactoring quad = new QuadraticFactoring(sum, firstCoefficient, secondCoefficient,
								firstConstant, secondConstant, squaredRootOfSquaredTerm);
						return quad;
					}

				}

			}
		}

		// No divisor pair fits, so the sum is not factored in this form.
		return null;
	}

	@Override
	public Expression computeResult() {
		// A coefficient of 1 or -1 writes v or -v instead of a product with 1.
		Expression firstResult = null;
		Expression secondResult = null;

		// build first factor
		if (firstCoefficient == 1)
			firstResult = new Parentheses(new Sum(variable.copy(), new IntegerConstant(firstConstant)));
		else if (firstCoefficient == -1)
			firstResult = new Parentheses(new Sum(variable.copy().negate(), new IntegerConstant(firstConstant)));
		else
			firstResult = new Parentheses(new Sum(new Product(new IntegerConstant(firstCoefficient), variable.copy()), new IntegerConstant(firstConstant)));
		
		// build second factor
		if (secondCoefficient == 1)
			secondResult = new Parentheses(new Sum(variable.copy(), new IntegerConstant(secondConstant)));
		else if (secondCoefficient == -1)
			secondResult = new Parentheses(new Sum(variable.copy().negate(), new IntegerConstant(secondConstant)));
		else
			secondResult = new Parentheses(new Sum(new Product(new IntegerConstant(secondCoefficient), variable.copy()), new IntegerConstant(secondConstant)));
		
		// build product of two factors
		Product result = new Product(firstResult, secondResult);
		
		return result;
	}
	
	public QuadraticFactoring applyTo(StepContext context) {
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
		res.appendTranslated("Factor quadratic expression", false, true);
		res.appendExpression(operands[0]);
		return res;
	}

}
