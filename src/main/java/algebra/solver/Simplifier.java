package algebra.solver;

import java.util.ArrayList;
import java.util.List;

import algebra.factor.SimplifySum;
import algebra.factor.SumFactorization;
import app.model.CarryDownStep;
import app.model.Step;
import app.rules.algebra.FactorOrderRule;
import app.solve.Evaluator;
import math.expr.IntegerConstant;
import math.expr.Decimal;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Root;
import math.expr.Sum;

/**
 * Contains methods for simplifying expressions.
 *
 */
public class Simplifier {
	/**
	 * Inputs: Two integers.
	 * 
	 * @return GCD, or 0 if either value is 0
	 */
	public static int gcd(int a, int b) {
		// gcd(-12, 18) works on 12 and 18: 18 % 12 = 6, then 12 % 6 = 0, giving 6.
		a = Math.abs(a);
		b = Math.abs(b);

		int big = Math.max(a, b);
		int small = Math.min(a, b);

		// A zero input returns 0 rather than the other value, so gcd(0, 5) is 0, which
		// isDegenerate treats as no usable factor.
		if (small == 0) {
			return 0;
		}
		while (small != 0) {
			int temp = big % small;
			big = small;
			small = temp;
		}
		return big;
	}

	/**
	 * Inputs: ALWAYS PRODUCTS
	 * 
	 * @return the product of the terms both products have in common
	 */
	public static Expression addMatchingTerms(Product first, Product second) {
		List<Expression> expressionToExpression = new ArrayList<Expression>();
		// Holds indices of second that are already matched, so each term of second is used at most
		// once.
		List<Integer> finished = new ArrayList<Integer>();
		for (int firstTermIndex = 0; firstTermIndex < (first.size()); firstTermIndex++) {
			for (int secondTermIndex = 0; secondTermIndex != second.size(); secondTermIndex++) {

				// If terms are exactly the same
				if (!finished.contains(secondTermIndex) && ExpressionCompare.isStructurallyEqual(first.getTerm(firstTermIndex), second.getTerm(secondTermIndex))) {
					expressionToExpression.add(first.getTerm(firstTermIndex));
					finished.add(secondTermIndex);
					break; // go onto next term in the first product
				}
				if (!finished.contains(secondTermIndex) && Simplifier.isRedundant(first.getTerm(firstTermIndex), second.getTerm(secondTermIndex))) {
					expressionToExpression.add(Simplifier.mergePair(first.getTerm(firstTermIndex), second.getTerm(secondTermIndex)));
					finished.add(secondTermIndex);
					// A merge through isRedundant ends the search for this term of first, as an
					// exact match does.
					break; // go onto next term in the first product
				}
			}
		}

		return ExpressionUtil.toProduct(expressionToExpression);
	}

	/**
	 * Folds the terms of a sum into their common factor.
	 * 
	 * @param sum
	 * @return the common factor, or 1 if the terms have none
	 */
	public static Expression combineSum(Sum sum) {
		// Folds left to right. The running common factor is merged with each next term, and any
		// term that shares nothing gives up with 1.
		Expression currentExp = sum.getTerm(0);
		Expression nextSum;

		for (int i = 1; i < sum.size(); i++) {
			if (isRedundant(currentExp, sum.getTerm(i))) {
				currentExp = mergePair(currentExp, sum.getTerm(i));
			} else {
				// Can't Factor
				return new IntegerConstant(1);
			}
		}

		// A sum with a power in it also needs its first and third terms to match
		if (sum.size() > 2) {
			if (sum.containsType(ExpressionType.RAISEDEXPRESSION)) {
				if (!isRedundant(sum.getTerm(0), sum.getTerm(2))) {
					return new IntegerConstant(1);
				}
			}
		}
		// The sign is dropped, so the factor of -2x - 4 comes out positive.
		nextSum = currentExp.copy().setNegative(false);
		return nextSum;
	}

	/**
	 * Returns the common factor of the two expressions.
	 * 
	 * @param first
	 * @param second
	 * @return
	 */
	public static Expression mergePair(Expression first, Expression second) {
		Expression[] redundant = matchPair(first, second);
		return redundant[0];

	}

	public static boolean isNonTrivialSum(Sum sum) {
		// Sums holding infinity are never reduced to a common factor.
		if (sum.containsType(ExpressionType.INFINITY)) {
			return false;
		}

		Expression possibleSum = combineSum(sum);

		if (possibleSum.isNumeric()) {
			try {
				int quotient = possibleSum.intValue();
				// A common factor of 0 or 1 leaves nothing to divide out. A value with no int form
				// counts as trivial too.
				return (quotient != 0 && quotient != 1);
			} catch (RuntimeException e) {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Finds the common factor of two expressions.
	 * 
	 * @param first
	 * @param second
	 * @return array whose first element holds the common factor
	 */
	public static Expression[] matchPair(Expression first, Expression second) {
		Expression[] matches = new Expression[2];

		// copies of the inputs
		Expression firstCopy = first.copy();
		Expression secondCopy = second.copy();

		// -----------------------------
		// COMPARE AND SIMPLIFY EXPRESSION IF THE TWO ARE EXACTLY THE SAME
		// -----------------------------
		if (ExpressionCompare.isEquivalent(first, second)) {
			// Only matches[0] is read by mergePair. matches[1] is filled only by the SUM phase
			// below.
			matches[0] = firstCopy;
			return matches;
		}

		// -----------------------------
		// COMBINE POLYNOMIALS
		// -----------------------------

		// if both are sums or products, try to combine them
		// using matching terms
		if ((first instanceof Sum || first instanceof Product)
				&& (second instanceof Sum || second instanceof Product)) {
			matches[0] = combinePolynomials(firstCopy, secondCopy);
			if (matches[0] != null) {
				// A constant 1 means the two share no terms, so the other strategies below are
				// still tried.
				if (!(matches[0] instanceof IntegerConstant) || ((IntegerConstant) matches[0]).intValue() != 1) {
					return matches;
				}
			}
		}

		// -----------------------------
		// UNDO PLUSMINUS FOR NOW
		// -----------------------------

		Expression state1 = first;
		Expression state2 = second;

		// In the case of a plusminus, matching only the first term is important
		if (first.getType() == ExpressionType.PLUSMINUS) {
			state1 = first.getTerm(0);
		}
		if (second.getType() == ExpressionType.PLUSMINUS) {
			state2 = second.getTerm(0);
		}

		// Reduce sums to their common factor
		if (state1.getType() == ExpressionType.SUM && isNonTrivialSum((Sum) state1)) {
			state1 = combineSum((Sum) state1);
		}
		if (state2.getType() == ExpressionType.SUM && isNonTrivialSum((Sum) state2)) {
			state2 = combineSum((Sum) state2);
		}

		// After the swap the product comes first, so the recursive call takes the branch below
		// instead of swapping again.
		if (state1.getType() != ExpressionType.PRODUCT && state2.getType() == ExpressionType.PRODUCT) {
			// Flip the order so the product comes first
			matches = matchPair(state2, state1);
			return matches;
		}
		if (state1.getType() == ExpressionType.RAISEDEXPRESSION || state1.getType() == ExpressionType.PRODUCT
				|| state2.getType() != ExpressionType.RAISEDEXPRESSION) {

			// compare the terms
			Expression coderedTerm1 = state1.copy();
			Expression coderedTerm2 = state2.copy();

			// we will try and divide b and a by their combined a or b terms,
			// and see what they reduce to, if they reduce to sums, we cannot simplify
			// if they reduce to a constant or trivial sum, we are good to continue

			int startN = 0;
			// Phase 0 compares the reduced forms directly. Phase 1 replaces state2 by second
			// divided by its reduced form. Phase 2 does the same for state1. Phase 3 uses both
			// quotients. A phase that yields no quotient, or a quotient of 1, is undone and
			// skipped within the same pass.
			while (startN != 4) {
				// ----------------------------
				// DIVIDE TERM 1 OUT OF TERM 2 TO SEE IF THERE IS A SUM
				// OR CONSTANT VALUE
				// ----------------------------
				if (startN == 1) {
					Expression previousState2 = state2;
					state2 = ExpressionDivision.divideExpressions(secondCopy, coderedTerm2);

					// Second divides by its reduced form with quotient ±1, so the cofactor holds
					// nothing new and phase 1 is skipped.
					if (state2 == null || state2 instanceof IntegerConstant && (state2.intValue() == 1 || state2.intValue() == -1)) {
						startN++;
						state2 = previousState2;
					}
				}

				if (startN == 2) {
					Expression previousState1 = state1;
					state1 = ExpressionDivision.divideExpressions(firstCopy, coderedTerm1);
					if (state1 == null || state1 instanceof IntegerConstant && state1.intValue() == 1) {
						state1 = previousState1;
						startN++;
					}
				}

				if (startN == 3) {
					state1 = ExpressionDivision.divideExpressions(firstCopy, coderedTerm1);
					state2 = ExpressionDivision.divideExpressions(secondCopy, coderedTerm2);

					// If a terms were removable, quotients have reduced to 1
					if (state1 == null || state2 == null || state1 instanceof IntegerConstant && state1.intValue() == 1
							|| state2 instanceof IntegerConstant && state2.intValue() == 1) {
						// At least one side has no useful cofactor, so the loop stops with no
						// match.
						break; // break from while loop
					}
				}

				ExpressionType mtype = state1.getType();

				switch (mtype) {
				case SUM:
					if (state1.size() == state2.size()) {

						// try adding
						// If a sum resolves to a constant, we know it is the same as a thing
						// we can multiply it by and just complete a succesful match
						try {
							// Equal-size sums are added. A result of 0 means they are negatives of
							// each other, so their reduced forms are the common factor.
							Step result = SimplifySum.buildSum(new Sum(state1, state2), new Evaluator());
							if (result != null) {
								// if adding state1 and state2 sums gives a 0, we can safely
								// store that they are equivalent
								if (result.advance().floatValue() == 0.0F) {
									matches[0] = coderedTerm1.copy();
									matches[1] = coderedTerm2.copy();
								}
								// Any step that is built ends the search here, whether or not the
								// result was 0.
								return matches;
							}
						} catch (Exception e) {

						}
						// or subtracting

						try {
							// The sign is flipped to test a - b. state2 can be the caller's own
							// second argument, so every path below flips it back.
							state2.setNegative(state2.isNegative() ? false : true);
							Step resultTwo = SimplifySum.buildSum(new Sum(state1, state2), new Evaluator());
							if (resultTwo != null) {
								int term4Value = resultTwo.advance().intValue();
								// Reverse it back
								state2.setNegative(state2.isNegative() ? false : true);
								if (term4Value == 0) {
									matches[0] = coderedTerm1.copy();
									matches[1] = coderedTerm2.copy();
								}
								return matches;
							}

							// Reverse it back
							state2.setNegative(state2.isNegative() ? false : true);
						} catch (Exception e) {

							// Reverse it back
							state2.setNegative(state2.isNegative() ? false : true);
						}

					}
					break;

				case PRODUCT:
					// We have two cases. 1, state1 is a product and state2 is not
					// 2. State1 is a product and state2 is a product
					// In case 1, we want the first term of state1 that merges with state2
					// In case 2, we want a product of the matching terms
					List<Expression> NOESETerms = new ArrayList<Expression>();
					try {
						if (state2.getType() != ExpressionType.PRODUCT) {
							for (Expression stateTwoPArtical : ((Product) state1).getTerms()) {
								if (isRedundant(stateTwoPArtical, state2)) {
									NOESETerms.add(Simplifier.mergePair(stateTwoPArtical, state2));
									break;
								}
							}
						} else {
							// Case 2
							// First we find equivalent Terms
							boolean[] terms1Taken = new boolean[state1.size()];
							boolean[] terms2Taken = new boolean[state2.size()];

							for (int stateOnePiece = 0; stateOnePiece < state1.size(); stateOnePiece++) {
								for (int stateTwoPiece = 0; stateTwoPiece < state2.size(); stateTwoPiece++) {
									if (!terms1Taken[stateOnePiece] && !terms2Taken[stateTwoPiece]
											&& isRedundant(state1.getTerm(stateOnePiece), state2.getTerm(stateTwoPiece))) {
										NOESETerms
												.add(mergePair(state1.getTerm(stateOnePiece), state2.getTerm(stateTwoPiece)));
										terms1Taken[stateOnePiece] = true;
										terms2Taken[stateTwoPiece] = true;
									}
								}
							}

						}

						// More than one matching term cannot be reduced here

						switch (NOESETerms.size()) {
						case 0:
							// No term in common means the common factor is 1.
							matches[0] = new IntegerConstant(1);
							return matches;
						case 1:
							matches[0] = NOESETerms.get(0);
							return matches;
						default:
							// unfactorable
						}
					} catch (Exception e) {

					}
					break;
				case RAISEDEXPRESSION:

					// If both are powers over the same base with numeric exponents,
					// take the lower exponent

					switch (state2.getType()) {
					case RAISEDEXPRESSION:
						if (state1.getTerm(1).isNumeric() && state2.getTerm(1).isNumeric()
								&& ExpressionCompare.isStructurallyEqual(state1.getTerm(0), state2.getTerm(0))) {
							// Take the lowest exponent
							int exponend = Math.min(state1.getTerm(1).intValue(), state2.getTerm(1).intValue());
							matches[0] = new Power(state1.getTerm(0).copy(), new IntegerConstant(exponend));
							return matches;
						}
						// OR CHECK THE EXPONENTS ARE THE SAME
						else {
							try {
								// When one power divides the other, the one with the smaller
								// exponent is the common factor.
								if (ExpressionDivision.divideExpressions(state1, state2) != null) {
									// Lowest wins
									matches[0] =
											state1.getTerm(1).numericValue() < state2.getTerm(1).numericValue() ? state1 : state2;
									return matches;
								}
							} catch (Exception e) {

							}

							if (ExpressionCompare.isEqualIgnoringParens(state1, state2)) {
								Expression[] terms = new Expression[] {
										state1.getTerm(1).copy(),
										state2.getTerm(1).copy()
								};
								// Powers equal apart from parentheses get an exponent built from
								// the common factor of their two exponents.
								Expression sum = combineSum(new Sum(terms));
								matches[0] = new Power(state1.getTerm(0).copy(), sum);
								return matches;
							}
						}
						break;
					default:
						break;
					}

					try {
						// Divisibility in either direction picks the divisor as the common factor.
						if (ExpressionDivision.divideExpressions(state1, state2) != null) {
							// Lowest wins
							matches[0] = state2;
							return matches;
						} else if (ExpressionDivision.divideExpressions(state2, state1) != null) {
							// Lowest wins
							matches[0] = state1;
							return matches;
						}
					} catch (Exception e1) {

					}

					break;
				case ROOT:
					if (state2.getType() == ExpressionType.ROOT && state1.getType() == ExpressionType.ROOT) {
						// Only roots with the same index combine, into the root of their
						// radicands' common factor.
						if (ExpressionCompare.isEquivalent(((Root) state1).getIndex(), ((Root) state2).getIndex())) {
							Expression result = Simplifier.mergePair(state1.getTerm(0), state2.getTerm(0));
							matches[0] = new Root(result, ((Root) state1).getIndex());
							if (result != null) {
								return matches;
							}
						}
					}
					break;

				case INTEGER:
				case DEGREE:

					switch (state2.getType()) {
					case INTEGER:
					case DEGREE:
						{
							// GET THE GCD OF THE TWO
							// If we have a degree
							int intsGCD = Simplifier.gcd(state1.intValue(), state2.intValue());
							if (state1.getType() == ExpressionType.DEGREE || state2.getType() == ExpressionType.DEGREE) {
								matches[0] = new Decimal(intsGCD);
							} else {
								matches[0] = new IntegerConstant(intsGCD);
							}
						}
						return matches;
					default:
						break;
					}
					break;
				case PARENTHESES:
					if (ExpressionCompare.isEqualIgnoringParens(state1, state2)) {
						// We can return either
						matches[0] = state1.copy();
						return matches;
					}
					break;
				default:

					// Try dividing it anyway. If it works use it
					try {

						if (ExpressionDivision.divideExpressions(state1, state2) != null) {
							matches[0] = state2;
							return matches;
						} else if (ExpressionDivision.divideExpressions(state2, state1) != null) {
							matches[0] = state1;
							return matches;
						}
					} catch (Exception e1) {

					}

					break;
				}

				// increase step
				startN++;

			}

			// No sucessful match
			matches[0] = new IntegerConstant(1);
			return matches;
		} // Is a possible Match
		else {
			// flip the order
			matches = matchPair(state2, state1);
			return matches;
		}
	}

	/**
	 * Factors both expressions into products and returns their matching terms.
	 * 
	 * @param first
	 * @param second
	 * @return the product of the matching terms, or null if it failed
	 */
	public static Expression
			combinePolynomials(Expression first, Expression second) {
		Evaluator matchingWorker = new Evaluator();
		// Mode 2 is also used by isDegenerate's evaluator.
		matchingWorker.setMode(2);

		Product product1 = null;
		Product product2 = null;
		Expression matchTwo = null;
		try {

			// strategy for factorizing term is try to factor it
			// if you can't attempt to return a product of the original expression
			// and a 1

			if (first instanceof Sum) {
				Step state = SumFactorization.tryCreate((Sum) first, matchingWorker);
				if (state != null) {
					product1 = (Product) state.advance();
				} else {
					// A sum that will not factor is wrapped as sum times 1, so addMatchingTerms
					// can treat it as a product.
					product1 = new Product(first, new IntegerConstant(1));
				}
			} else if (first instanceof Product) {
				product1 = (Product) first;
			}

			if (second instanceof Sum) {
				Step state = SumFactorization.tryCreate((Sum) second, matchingWorker);
				if (state != null) {
					product2 = (Product) state.advance();
				} else {
					product2 = new Product(second, new IntegerConstant(1));
				}
			} else if (second instanceof Product) {
				product2 = (Product) second;
			}

			matchTwo = addMatchingTerms(product1, product2);
		} catch (Exception e) {
			matchTwo = null;
		}

		if (matchTwo == null) {
			return null;
		} else {
			return matchTwo;
		}
	}

	/**
	 * An expression, given by first, is redundant if it simplifies in terms
	 * of second.
	 * 
	 * @param first
	 *               Expression that may be redundant
	 * @param second
	 *               Expression in terms of which we are simplifying
	 * 
	 * @return true if and only if first is redundant in terms of second
	 */
	public static boolean isRedundant(Expression first, Expression second) {
		return isDegenerate(first, second);
	}

	/**
	 * Checks whether the common factor of two expressions is worth using.
	 * 
	 * @param first : Expression that may be degenerate
	 * @param second : Expression in terms of which we are simplifying
	 * 
	 * @return true if the common factor is a number other than 0 and 1, or a
	 *         non-numeric expression that the evaluator leaves without a further
	 *         step or only with a carry-down or factor order step
	 */
	public static boolean isDegenerate(Expression first, Expression second) {
		// This calls back into matchPair, which calls isRedundant on subterms, so product and root
		// terms are resolved recursively.
		Expression originalExpression = mergePair(first, second);

		// If we were handed a null, return that it was not degenerate and exit early
		if (originalExpression == null) {
			return false;
		}

		// If the final expression is a number,
		// return true unless the number is 0 or 1
		if (originalExpression.isNumeric()) {
			try {
				int finalValue = originalExpression.intValue();
				return (finalValue != 0 && finalValue != 1);
			} catch (RuntimeException e) {
				// return false
				return false;
			}
		} else {

			Evaluator solver = new Evaluator();
			solver.setMode(2);

			// operate on a copy in order not to disturb the original expression.
			Expression copy = originalExpression.copy();

			Step result = solver.evaluate(copy);

			// A null step means the evaluator finds nothing further to simplify in the common
			// factor.
			return result == null || result instanceof CarryDownStep || result instanceof FactorOrderRule;
		}
	}
}
