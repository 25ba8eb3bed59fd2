package algebra.steps;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Constant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Negation;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Variable;

/**
 * Solves a*x^2 + b*x + c = 0 using coefficients read from the first three terms of the left sum.
 */
public class QuadraticFormula extends BaseStep implements StepFactory {

	private Variable variable;

	private Expression coefficientA;

	private Expression coefficientB;

	private Expression coefficientC;

	public QuadraticFormula() {
		super();
	}

	private QuadraticFormula(Equation equation, Variable unknown, Expression a,
			Expression b, Expression c) {
		super(equation);
		this.variable = unknown;
		// The coefficients are copied here and again on every use, so the result tree never shares
		// nodes with them.
		this.coefficientA = a.copy();
		this.coefficientB = b.copy();
		this.coefficientC = c.copy();
	}

	public static Step create(Equation equation,
			Variable unknown, Evaluator evaluator) {
		int degree = ExpressionUtil.getDegree(equation);
		Expression left = equation.getOperand(0);
		// Requires degree 2 and a left side that is a sum of at least three terms.
		if (degree != 2 || left.getType() != ExpressionType.SUM
				|| left.getOperandCount() < 3)
			return null;

		// Left sides the evaluator does not report as unsolved are not handled.
		if (evaluator.isUnsolved(left)) {
			// Iterate over the terms in the sum
			Expression a = null, b = null, c = null;
			// Only the first three terms are read. Any further terms do not affect a, b or c.
			for (int i = 0; i < 3; i++) {
				Expression term = left.getOperand(i).copy();
				if (i == 3 && left.getOperandCount() > 3)
					term = new Sum(left.getOperand(i).copy(),
							left.getOperand(i + 1).copy());

				Expression coefficient = ExpressionUtil.extractCoefficient(term);
				int degree2 = ExpressionUtil.getDegree(term);
				// The term is normalized for comparison, and its original sign is put back on.
				Expression variableTerm = ExpressionCompare.normalizeTerm(term)
						.setNegative(term.isNegative());

				// Degree decides the role of a term. A degree-2 term must match unknown^2, a
				// degree-1 term must match the unknown, and a degree-0 term must be free of
				// variables.
				if (degree2 == 2) {
					if (ExpressionCompare.isSimilar(variableTerm, new Power(
							unknown, new IntegerConstant(2)))) {
						a = coefficient;
					} else {
						return null;
					}
				} else if (degree2 == 1) {
					if (ExpressionCompare.isSimilar(variableTerm, unknown))
						b = coefficient;
					else
						return null;
				} else if (degree2 == 0) {
					if (!variableTerm.contains(ExpressionType.VARIABLE)) {
						// For the constant term, the whole term, sign included, becomes c.
						c = variableTerm;
					} else {
						return null;
					}
				}
			}

			// Check that all three coefficients are found
			if (a != null && b != null && c != null) {
				// Without two real roots an inequality holds for every x or none (or all but one),
				// which the formula does not tell; (x-1)^2 <= 0 is left to the even power's base.
				Relation relation = equation.getRelation();
				if (relation != Relation.EQ && a.isNumeric() && b.isNumeric() && c.isNumeric()) {
					float d = b.getDecimalValue() * b.getDecimalValue() - 4 * a.getDecimalValue() * c.getDecimalValue();
					if (d == 0 && (relation == Relation.LT || relation == Relation.LTE)) return null;
					if (!(d > 0)) return InequalityRule.unsolvable(equation);
				}
				return new QuadraticFormula(equation, unknown, a, b, c);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public Expression computeResult() {
		return quadraticFormula();
	}

	public Step createFrom(StepContext context)
			throws InvalidInputException {
		Expression equation = context.getExpression();
		if (equation.getType() == ExpressionType.EQUATION) {
			Expression input = equation.getOperand(1);
			// Only equations with zero on the right hand side
			if (input instanceof Constant && input.getValue() == 0) {
				return create((Equation) equation, context.getVariable(),
						context.getEvaluator());
			}
		}
		return null;
	}

	@Override
	public Step apply(StepContext context) throws InvalidInputException {
		return createFrom(context);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Use quadratic formula on equation", false,
				true);
		text.appendExpression(operands[0]);
		text.appendTranslated("with", true, true);

		text.appendText(" a = ");
		text.appendExpression(coefficientA);
		text.appendText(", b = ");
		text.appendExpression(coefficientB);
		text.appendText(", c = ");
		text.appendExpression(coefficientC);

		return text;
	}

	/**
	 * For a = 1, b = -3, c = 2, the radicand b^2 - 4ac is 9 - 8 = 1 and the denominator 2a is 2.
	 * An inequality keeps its relation, read as x &lt; h +- k for |x - h| &lt; k (ReplacePlusMinusStep),
	 * so k must stay positive: a negative a turns the relation round, over (b +- root)/(-2a).
	 */
	public Equation quadraticFormula() {
		Relation relation = ((Equation) operands[0]).getRelation();
		boolean turn = relation != Relation.EQ && coefficientA.isNegative();
		return new Equation(
				variable.copy(),
				new Quotient(
						new Sum(turn ? coefficientB.copy() : coefficientB.copy().negate(), new Negation(new Root(
								new Sum(new Power(coefficientB.copy(),
										new IntegerConstant(2)), new Product(new IntegerConstant(
												4), coefficientA.copy(), coefficientC
												.copy()).negate())))), new Product(
														new IntegerConstant(2), turn ? coefficientA.copy().negate() : coefficientA.copy())),
				turn ? Equation.flip(relation) : relation);
	}
}
