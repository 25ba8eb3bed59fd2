package algebra.solver;

import java.util.ArrayList;
import java.util.List;
import math.base.VariableSolver;
import math.expr.IntegerConstant;
import math.expr.Constant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Power;
import math.expr.Product;
import math.expr.Range;
import math.expr.Root;
import math.expr.Symbol;
import math.expr.Variable;
import app.model.Step;
import app.model.StepException;
import app.rules.algebra.FactorOrderRule;

/**
 * Provides methods for comparing expressions.
 */
public class ExpressionCompare {

	/**
	 * Reduces an {@link Expression} to the part that carries its variables.
	 * Composite expressions without variables lose their integer factors,
	 * products keep only their variable factors, and anything else is copied
	 * without its sign.
	 * 
	 * @param expression    the expression to simplify
	 * @return              the reduced term
	 */
	public static Expression normalizeTerm (Expression expression) {
		//Composite expressions without variables only lose their integer factors.
		if (expression.isComposite() && !expression.contains(ExpressionType.VARIABLE)) {
			// A composite with no variables keeps all its non-integer factors, so it is still
			// compared by its constants, such as pi.
			expression = stripIntegerFactors(expression);
		} else if (expression.getType() == ExpressionType.PRODUCT) {
			List<Expression> terms = new ArrayList<Expression>();
			for (int i = 0; i < expression.getChildCount(); i++) {
				// Factors of type Constant never count towards the term.
				if (expression.getChild(i) instanceof Constant) {
					continue;
				}
				//Keep factors that contain a variable and are either not composite
				//or a simple base.
				else if (expression.getChild(i).contains(ExpressionType.VARIABLE) && 
						(!expression.getChild(i).isComposite() || isSimpleBase(expression.getChild(i)))) {
					terms.add(expression.getChild(i).copy());
				}
			}
			// If no factor survives, the original product is returned with its sign and
			// coefficients. One survivor is returned bare, not wrapped in a one-factor Product.
			switch (terms.size()) {
				case 0:
					return expression;
				case 1:
					return terms.get(0);
				default:
					return new Product(terms.toArray(new Expression[0]));
			}
		} else {
			// Copying first keeps the caller's expression from losing its sign.
			expression = expression.copy();
			//Clear the sign.
			expression.setNegative(false);
		}
		return expression;
	}

	/**
	 * Indicates whether two numbers are equal within a default tolerance.
     *
	 * @param	a	first number to compare
	 * @param	b	second number to compare
     * @return      true if the numbers are nearly equal
     */
    public static boolean nearlyEqual(double a, double b) {
		return nearlyEqual(a,b,5.96e-06);
    }

	/**
	 * Indicates whether two numbers are equal within a tolerance. Near zero the
	 * difference is compared, otherwise the ratio of the numbers is compared to 1.
	 *
	 * @param	a        first number to compare
	 * @param	b        second number to compare
	 * @param	epsilon  the margin of error
	 * @return           true if the numbers are nearly equal
	 */
	public static boolean nearlyEqual(double a, double b, double epsilon) {
		boolean isTrue = false;

		// Near zero a ratio is unstable or divides by zero, so the absolute difference is used
		// instead.
		if (Math.abs(a) < epsilon || Math.abs(b) < epsilon) {
			if (Math.abs(a - b) < epsilon) {
				isTrue = true;
			}
		} //Same sign.
		else if (a*b >= 0.0) {
			// b is at least epsilon here, so the division is defined. For example, 1000 and
			// 1000.005 give a ratio off 1 by about 5e-6, which is under the default tolerance,
			// though their difference is 0.005.
			if (Math.abs(Math.abs(a/b)-1.0) < epsilon) {
				isTrue = true;
			}
		}
		return isTrue;
	}

	/**
	 * Checks whether two expressions have the same structure and the same sign.
	 * Roots must also have equivalent degrees.
	 * 
	 * @param e1		first expression to compare
	 * @param e2		second expression to compare
	 * @return			true if the expressions are equivalent
	 */
	public static boolean isEquivalent (Expression e1, Expression e2) {
		boolean isTrue;

		if (e1.getType() == ExpressionType.ROOT) {
			// isStructurallyEqual runs first and requires equal types, so the cast of e2 to Root
			// is only reached when e2 is a root.
			isTrue = (e1.getType() == ExpressionType.ROOT &&
						isStructurallyEqual(e1,e2) &&
						e1.isNegative() == e2.isNegative() &&
						isEquivalent(((Root)e1).getIndex(), ((Root)e2).getIndex()));
		} else {
			// The top-level sign is compared only here. Children are compared through
			// isEquivalent, so their signs count as well.
			isTrue = (isStructurallyEqual(e1,e2) && e1.isNegative() == e2.isNegative());
		}
		return isTrue;
	}

	/**
	 * Converts an expression without variables to a standard form by replacing its
	 * constants, removing integer factors and restoring the constants.
	 * @param	term	Expression representing a single term
	 * @return			term in standard form, or the term itself if it contains a variable
	 */
	public static Expression canonicalize(Expression term) {
		//Expressions with variables are returned unchanged.
		return !term.contains(ExpressionType.VARIABLE) ? VariableSolver.replaceNonMatchingVariable(stripIntegerFactors(VariableSolver.replaceMatchingConstant(term.copy(), "all")), "all-") : term;
	}

	/**
	 * Indicates whether two expressions are similar enough to be considered equal.
	 * @param e1		first expression to compare
	 * @param e2		second expression to compare
	 * @return			true if the expressions are similar enough to be
	 * 					considered equal
	 */
	public static boolean isSimilar (Expression e1, Expression e2) {
		boolean isTrue = false;

		//Expressions containing infinity are never similar.
		if (e1.contains(ExpressionType.INFINITY) || e2.contains(ExpressionType.INFINITY)) {
			isTrue = false;
		} //Neither contains a variable, and only one is composite.
		else if (!e1.contains(ExpressionType.VARIABLE) && !e2.contains(ExpressionType.VARIABLE) &&
				e1.isComposite() != e2.isComposite()) {
			// A composite number and a plain one are never similar (5 and 2π). Terms with a
			// variable are compared below, so x and 3x are similar.
			return false;
		} else {
			switch (e1.getType()) {
				default:
					// Signs are cleared by normalizeTerm, so -x and x are similar.
					isTrue = isEquivalent(normalizeTerm(e1), normalizeTerm(e2));
					break;
				case PRODUCT:
					//Products with constants or pi must match in standard form.
					if ((e1.contains(ExpressionType.CONSTANT) || e2.contains(ExpressionType.CONSTANT) ||
							e1.contains(ExpressionType.PI) || e2.contains(ExpressionType.PI)) && 
							!isStructurallyEqual(canonicalize(e1), canonicalize(e2))) {
						return false;
					}
					//Composite coefficients must match.
					if ((ExpressionUtil.extractCoefficient(e1).isComposite() || ExpressionUtil.extractCoefficient(e2).isComposite()) &&
							!isStructurallyEqual(ExpressionUtil.extractCoefficient(e1), ExpressionUtil.extractCoefficient(e2))) {
						return false;
					}
					isTrue = isEquivalent(normalizeTerm(e1), normalizeTerm(e2));
					break;
				//Quotients are similar when their denominators are equivalent and not zero.
				case QUOTIENT:
					// Only the denominators are compared; the numerators may differ freely.
					isTrue = e2.getType() == ExpressionType.QUOTIENT && isEquivalent(e1.getChild(1),e2.getChild(1)) &&
							!(e1.getChild(1).isNumeric() && e1.getChild(1).getValue() == 0) &&
							!(e2.getChild(1).isNumeric() && e2.getChild(1).getValue() == 0);
					break;
				case INTEGER:
				case DECIMAL:
					//Any two numbers are similar.
					isTrue = e2.getType() == ExpressionType.INTEGER || e2.getType() == ExpressionType.DECIMAL;
					break;
				case DEGREE:
					//Degrees are only similar to degrees.
					isTrue = e2.getType() == ExpressionType.DEGREE;
				// DEGREE falls through to this break without changing its result. A plus-minus
				// expression always stays not similar.
				case PLUSMINUS:
					break;
			}
		}
		return isTrue;
	}

	/**
	 * Indicates whether the given expression is not a power, or is a power whose
	 * exponent contains a variable.
	 * @param		base	the expression to check
	 * @return				true if the expression is a simple base
	 */
	private static boolean isSimpleBase(Expression base) {
		// A power is a simple base when its exponent has a variable (e^x) or its base is a single
		// symbol (x^2, so that 3x^2 and 5x^2 are like terms); (x+1)^2 is not.
		return base.getType() != ExpressionType.RAISEDEXPRESSION || ((Power)base).getExponent().contains(ExpressionType.VARIABLE)
				|| !((Power)base).getBase().isComposite();
	}

	/**
	 * Indicates whether the given expressions are the same, but does not
	 * consider sub-expressions of different types to be the
	 * same. For instance, "(a/b) != (a*b^-1)". 
	 * @param e1		first expression to compare
	 * @param e2		second expression to compare
	 * @return			true if the expressions have the same structure
	 * 					and values
	 * @see				#isEquivalent
	 */
	public static boolean isStructurallyEqual (Expression e1, Expression e2) {
		boolean isTrue = false;
		
		// Every cast below relies on both expressions having the same type.
		if (e1.getType() == e2.getType()) {
			switch (e1.getType()) {
				default:
					//Equal numbers of terms.
					if (e1.getChildCount() == e2.getChildCount()) {
						//Quotients with a zero denominator never match.
						if (e1.getType() == ExpressionType.QUOTIENT &&
								e1.getChild(1).isNumeric() && e1.getChild(1).getValue() == 0) {
							// isTrue is still false here, so the quotients do not match.
							break;
						}
						else if (e2.getType() == ExpressionType.QUOTIENT &&
								e2.getChild(1).isNumeric() && e2.getChild(1).getValue() == 0) {
							break;
						}
						isTrue = true;
						// Children are compared in order, so a*b and b*a are not equal.
						for (int i = 0; i < e1.getChildCount(); i++) {
							//Equal terms.
							if (!isEquivalent(e1.getChild(i), e2.getChild(i))) {
								isTrue = false;
								break;
							}
						}
					}
					//Check that equations have the same relation.
					if (isTrue && e1.getType() == ExpressionType.EQUATION &&
								  ((Equation)e1).getRelation() != ((Equation)e2).getRelation()) {
						isTrue = false;
					} //Check that ranges have the same bound types.
					else if (isTrue && e1.getType() == ExpressionType.RANGE) {
						Range fx1 = (Range)e1;
						Range fx2 = (Range)e2;
						if (fx1.getLowerBoundType() != fx2.getLowerBoundType() || fx1.getUpperBoundType() != fx2.getUpperBoundType()) {
							isTrue = false;
						}
					}
					break;
				case ROOT:
					//Radicands and degrees must both be equivalent.
					isTrue = isEquivalent(e1.getChild(0),e2.getChild(0)) && isEquivalent(((Root)e1).getIndex(),((Root)e2).getIndex());
					break;
				case VARIABLE:
					isTrue = ((Variable)e1).getName().equals(((Variable)e2).getName());
					break;
				case INTEGER:
					isTrue = ((IntegerConstant)e1).intValue() == ((IntegerConstant)e2).intValue();
					break;
				// A plus-minus is never structurally equal, not even to itself.
				case PLUSMINUS:
					break;
				case CONSTANT:
					isTrue = ((Symbol)e1).getLabel().equals(((Symbol)e2).getLabel());
					break;
				case INTEGRAL:
					if (e2.getType() != ExpressionType.INTEGRAL ||
						((Integral)e1).getDifferential() != ((Integral)e2).getDifferential() ||
						((Integral)e1).getOrder() != ((Integral)e2).getOrder()) {
						break;
					} else if (((Integral)e1).getLowerLimit() != null || ((Integral)e2).getLowerLimit() != null) {
						if (((Integral)e1).getLowerLimit() == null || ((Integral)e2).getLowerLimit() == null ||
							!isEquivalent(((Integral)e1).getLowerLimit(), ((Integral)e2).getLowerLimit()) ||
							!isEquivalent(((Integral)e1).getUpperLimit(), ((Integral)e2).getUpperLimit())) {
							break;
						}
					}
					isTrue = true;
					for (int i = 0; i < e1.getChildCount(); i++) {
						//Equal terms.
						if (!isEquivalent(e1.getChild(i), e2.getChild(i))) {
							isTrue = false;
							break;
						}
					}
					break;
				case DECIMAL:
				case DEGREE:
					// Exact double comparison, not nearlyEqual, so values differing in the last
					// bit do not match.
					isTrue = e1.getValue() == e2.getValue();
					break;
			}
		}
		
		return isTrue; 
	}
	
	/**
	 * Removes the integer factors of a product. Any other expression is copied
	 * without its sign.
	 * @param e			the expression to reduce
	 * @return			the reduced expression
	 */
	private static Expression stripIntegerFactors (Expression e) {
		if (e.getType() == ExpressionType.PRODUCT) {
			List<Expression> terms = new ArrayList<Expression>();
			for (int i = 0; i < e.getChildCount(); i++) {
				//Keep every factor that is not an integer.
				if (e.getChild(i).getType() != ExpressionType.INTEGER) {
					terms.add(e.getChild(i).copy());
				}
			}
			switch (terms.size()) {
				case 0:
					// If every factor is an integer, the product is returned unchanged, not copied
					// and with its sign.
					return e;
				case 1:
					return terms.get(0);
				default:
					return new Product(terms.toArray(new Expression[0]));
			}
		} else {
			e = e.copy();
			//Clear the sign.
			e.setNegative(false);
			return e;
		}
	}
	
	/**
	 * Returns {@code true} if the left and right expressions are both products and
	 * are structurally equal after the factor ordering step is applied to each.
	 * @param left		the left Expression to compare
	 * @param right		the right Expression to compare
	 * @return			{@code true} if both expressions are matching products
	 */
	public static boolean isEqualProductCore(Expression left, Expression right) {
		boolean equal;
		if (left.getType() == ExpressionType.PRODUCT && right.getType() == ExpressionType.PRODUCT) {
			// If reordering the left side throws, neither side is reordered and both are compared
			// as given.
			boolean leftReordered = true;
			try {
				Step step = FactorOrderRule.create((Product)left);
				if (step != null) {
					left = step.advance();
				}
			} catch (StepException e) {
				leftReordered = false;
			}
			//The right side is only reordered when the left side did not fail.
			if (leftReordered) {
				// A failure on the right side is ignored, and the right side is compared as given.
				try {
					Step step = FactorOrderRule.create((Product)right);
					if (step != null) {
						right = step.advance();
					}
				} catch (StepException e) {}
			}
			equal = isStructurallyEqual(left, right);
		} else {
			equal = false;
		}
		return equal;
	}
	
	/**
	 * Returns {@code true} if the expressions are structurally equal once a power
	 * and then enclosing parentheses are stripped from each.
	 * @param left		the left Expression to compare
	 * @param right		the right Expression to compare
	 * @return			true if the stripped expressions are equal
	 */
	public static boolean isEqualIgnoringParens(Expression left, Expression right) {
		// The power is stripped before the parentheses, so a power of a parenthesized sum matches
		// the bare sum. Only one level of each is removed.
		if (left.getType() == ExpressionType.RAISEDEXPRESSION) {
			left = left.getChild(0);
		}
		if (right.getType() == ExpressionType.RAISEDEXPRESSION) {
			right = right.getChild(0);
		}
		return isStructurallyEqual(left.getType() == ExpressionType.PARENTHESES ? left.getChild(0) : left,
				right.getType() == ExpressionType.PARENTHESES ? right.getChild(0) : right);
	}

	/**
	 * Returns {@code true} if the expressions are structurally equal once powers
	 * and roots are replaced by their bases.
	 * @param left		the left Expression to compare
	 * @param right		the right Expression to compare
	 * @return			true if the bases are equal
	 */
	public static boolean isEqualIgnoringPowers(Expression left, Expression right) {
		// Only one level is removed, so x^2 and a root of x both reduce to x and match.
		return isStructurallyEqual(left.getType() == ExpressionType.RAISEDEXPRESSION ||
				left.getType() == ExpressionType.ROOT ? left.getChild(0) : left,
				right.getType() == ExpressionType.RAISEDEXPRESSION ||
				right.getType() == ExpressionType.ROOT ? right.getChild(0) : right);
	}

}
