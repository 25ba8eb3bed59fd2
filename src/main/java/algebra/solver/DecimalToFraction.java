package algebra.solver;

import java.math.BigDecimal;

import math.base.StatementText;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import math.expr.Root;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import mm.rules.trig.TrigRules;
import app.solve.StepContext;

/**
 * Converts a decimal expression to a rational number such as a fraction or radical
 */
public class DecimalToFraction extends BaseStep implements StepFactory {

	/**
	 * Constructs a decimal to fraction step
	 * @param decimal a decimal expression to convert to a fractional representation
	 */
	public DecimalToFraction(Constant decimal) {
		super(decimal);
	}

	private static int countOccurrences(String substring, String entireString) {
		int count = 0;
		// Stops once the rest is shorter than the pattern. Callers always pass at least one
		// character. replaceFirst treats the substring as a pattern, which is harmless for digits.
		while(entireString.length() / substring.length() != 0) {
			int index = entireString.indexOf(substring);
			if(index != -1) {
				count++;
				entireString = entireString.replaceFirst(substring, "");
			} else {
				break;
			}
		}
		return count;
	}

	private static String findRepeatPeriod(String decimalPart) {
		// Under ten digits, no repeat is looked for. "-1" is the sentinel that the caller parses
		// as an integer.
		if(decimalPart.length() < 10) {
			return "-1";
		}
		boolean isRepeat = false;
		StringBuilder repeat = new StringBuilder();
		// Only prefixes of one to three digits are tried. For example, "3333333333" gives period
		// "3": 10 possible, 10 found.
		for(int i = 0; i < 3; i++) { //Compare repeats.
			repeat.append(decimalPart.charAt(i));
			int possibleRepeats = decimalPart.length() / repeat.toString().length();
			int actualRepeats = countOccurrences(repeat.toString(), decimalPart);
			if(possibleRepeats == actualRepeats || possibleRepeats == actualRepeats - repeat.toString().length()) {
				isRepeat = true; //A prefix of this length repeats through the digits.
				break;
			}
		}
		return isRepeat ? repeat.toString() : "-1";
	}

	/**
	 * Converts a decimal number to an exact expression, falling back to an
	 * approximation by a square root of two.
	 * @param decimal the decimal number to be represented as a fraction
	 * @return the exact expression, or null if none is found
	 */
	public static Expression toFractionExpression(double decimal) {
		Expression frac = toRationalExpression(decimal);
		if(frac == null) {
			// Only the square root of two is tried as a fallback.
			frac = rootApproximation(decimal, 2, 2);
		}
		return frac;
	}

	/**
	 * Finds an expression of the form radicand^(1/degree) / n that equals the decimal.
	 * @param decimal the decimal number to be represented as a fraction
	 * @param degree the degree of the root
	 * @param radicand the number under the root
	 * @return the approximation, or null
	 */
	private static Expression rootApproximation(double decimal, int degree, int radicand) {
		boolean isNegative = decimal < 0;
		decimal = Math.abs(decimal);
		// If guess is a whole number n, the decimal equals radicand^(1/degree)/n. For example,
		// 0.7071068 gives 2, so the result is sqrt(2)/2.
		double guess = Math.pow(radicand, 1. / (double) degree) / decimal;

		Expression frac = null;
		if (ExpressionCompare.nearlyEqual(guess, Math.round(guess))) {
			int denominator = (int) Math.round(guess);
			frac = new Quotient(new Root(new IntegerConstant(radicand), new IntegerConstant(degree)),
					new IntegerConstant(denominator));
			frac.setNegative(isNegative);
		}
		return frac;
	}

	/**
	 * Creates a step for the given decimal if it can be converted to an
	 * expression that is not a decimal.
	 * @param decimal the decimal number to be represented as a fraction
	 * @return the step, or null
	 */
	public static DecimalToFraction parseDecimal(Constant decimal) {
		// A step is offered only when the conversion yields something other than a decimal.
		Expression converted = toRationalExpression(new Double(decimal.toString()));
		return converted != null && converted.getType() != ExpressionType.DECIMAL ? new DecimalToFraction(decimal) : null;
	}

	/**
	 * Returns a representation of the given number as an integer, a known exact
	 * value, a square root, or a fraction.
	 * @param decimal the decimal number to be represented as a fraction
	 * @return the expression, or null if no fraction is found
	 */
	public static Expression toRationalExpression(double decimal) {
		Expression rational;

		// A nearly whole value becomes an integer, so 2.9999999 becomes 3.
		if (ExpressionCompare.nearlyEqual(decimal, StrictMath.round(decimal))) {
			//Nearly whole numbers become integers.
			rational = new IntegerConstant((int) StrictMath.round(decimal));
		} else { //Is this already an exact value?
			// The lookup takes a float, so only float precision is matched.
			rational = TrigRules.exactValue((float)decimal);
			if (rational == null || rational.getType() == ExpressionType.DECIMAL) {
				if (ExpressionCompare.nearlyEqual(1.41421, StrictMath.abs(decimal))) {
					rational = new Root(new IntegerConstant(2)).setNegative(decimal < 0);
				} else if (ExpressionCompare.nearlyEqual(1.73205, StrictMath.abs(decimal))) {
					rational = new Root(new IntegerConstant(3)).setNegative(decimal < 0);
				} else if (ExpressionCompare.nearlyEqual(4.0/7.0, StrictMath.abs(decimal))) {
					rational = new Quotient(new IntegerConstant(4),new IntegerConstant(7)).setNegative(decimal < 0);
				} else {
					//Build a fraction from the decimal digits.
					int[] parts = fractionParts(decimal);
					// {0, 0} from fractionParts means no fraction was found.
					if (parts[0] == 0 && parts[0] == parts[1]) {
						//No fraction was found.
						rational = null;
					} else if (parts[1] == 1) {
						// A denominator of 1 keeps only the truncated whole part.
						rational = new IntegerConstant((int)(decimal));
					} else {
						// The sign travels with the numerator from decimalToParts.
						rational = new Quotient(new IntegerConstant(parts[0]), new IntegerConstant(parts[1]));
					}
				}
			}
		}
		return rational;
	}

	/**
	 * Represents the decimal as a reduced quotient. If no quotient is found, the
	 * decimal point is shifted right up to three times.
	 * @param decimal the decimal number to be represented as a fraction
	 * @return the quotient parts parts[0]/parts[1], or {0, 0}
	 */
	private static int[] fractionParts(double decimal) {
		int[] fraction = decimalToParts(decimal);
		// A zero denominator means decimalToParts gave up, usually because the numerator exceeded
		// its limit.
		if (fraction[1] == 0) {
			//Retry with the decimal point shifted right.
			for (int i = 0; i < 3; i++) {
				decimal *= 10;
				fraction = decimalToParts(decimal);
				if (!fraction.equals("NaN") &&
						(fraction[0] != 0 || fraction[1] != 0)) {
					// A fraction a/b found for decimal*10^(i+1) stands for a/(b*10^(i+1)) of the
					// original.
					fraction = new int[]{fraction[0], (int) StrictMath.pow(10, i + 1) * fraction[1]};
					break;
				}
			}
		}

		int div = Simplifier.gcd(fraction[0], fraction[1]);
		// gcd is zero only for {0, 0}, which is returned unreduced.
		if (div != 0) {
			fraction[0] /= div;
			fraction[1] /= div;
		}
		return fraction;
	}

	/**
	 * Converts the given decimal, like 0.385, to an unreduced numerator and
	 * denominator, like [385, 1000]. Repeating digits are written over nines.
	 * @param decimal the number to convert
	 * @return the numerator and denominator, or {0, 0} if the numerator is too large
	 */
	private static int[] decimalToParts(double decimal) {
		String d = "" + (decimal);
		// Written without an exponent, so that cutting the text keeps the value.
		if (d.contains("E"))
			d = BigDecimal.valueOf(decimal).toPlainString();
		if (d.length() > 13) {
			//Cut the text to 14 characters.
			d = d.substring(0, 14);
			// The value is reparsed from the cut text, so later digits match the string. For
			// example, 0.333333333333333 becomes 0.333333333333.
			decimal = Double.valueOf(d);
		}
		boolean isDecNegative = (decimal < 0);
		double magnitude = decimal;
		if (isDecNegative) {
			magnitude = StrictMath.abs(decimal);
		}
		// The whole part is truncated from the magnitude.
		int base = (int) magnitude;
		int[] parts;
		if (base == decimal) {
			parts = new int[]{base, 1}; //A whole number with denominator 1.
		} else {
			//The digits after the decimal point.
			String decimalPart = magnitude + "";
			if (decimalPart.contains("E"))
				decimalPart = BigDecimal.valueOf(magnitude).toPlainString();
			// Leaves the fraction digits, so 2.385 gives "385".
			decimalPart = decimalPart.replace(base + ".", "");
			double numerator = Double.valueOf(decimalPart);
			double denom = StrictMath.pow(10, decimalPart.length());
			String repeat = findRepeatPeriod(decimalPart);
			int repeatDec = Integer.valueOf(repeat);
			if (repeatDec != -1) {
				//A repeating period becomes the numerator over as many nines as it has digits.
				denom = (int) StrictMath.pow(10, repeat.length()) - 1;
				numerator = repeatDec;
			} else if (repeatDec == 0) {
				return new int[]{base, 1};
			}

			// Numerators over 1000 are rejected with {0, 0}, which lets fractionParts retry or
			// give up.
			if (numerator > 1000) {
				parts = new int[] {0, 0};
			} else {
				// Adds the whole part, so 2.385 becomes 2385/1000.
				numerator += base * denom; //Add the whole part.
				if (isDecNegative) {
					numerator *= -1;
				}
				parts = new int[] {(int)numerator, (int)denom};
			}
		}
		return parts;
	}

	@Override
	protected Expression computeResult() {
		// Recomputed from the operand's text, so the result follows the same path as parseDecimal.
		return DecimalToFraction.toRationalExpression(new Double(operands[0].toString()));
	}

	public DecimalToFraction convert(StepContext context) {
		Expression expression = context.getExpression();
		// Only decimal expressions are offered a step; anything else gives null.
		return expression.getType() != ExpressionType.DECIMAL ? null : DecimalToFraction.parseDecimal((Constant) expression);
	}

	@Override
	public Step apply(StepContext context) {
		// Null means this rule does not apply.
		return convert(context);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("DecimalToFraction", false, false);
		return text;
	}
}
