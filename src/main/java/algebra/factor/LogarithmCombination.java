/*
 * Merges two logarithms of the same base in a sum into one. Two positive logs become the log of a
 * product, and a negative one becomes the divisor of a quotient. tryCreate counts same-base logs
 * and builds the step when it finds at least two; computeResult picks the first two such logs
 * again, combines them and adds any leftover terms back. describe reads the additive flag that
 * combineLogs sets, so it reports subtraction only after computeResult has run.
 */
package algebra.factor;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionCompare;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import logarithm.rules.LogDistributionOp;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;

public class LogarithmCombination extends BaseStep implements StepFactory {

	/**
	 * Static switch shared by every instance; while it is set, tryCreate refuses all input.
	 */
	public static boolean disabled = false;
	private boolean additive = true;

	public LogarithmCombination() {
	}

	private LogarithmCombination(Sum input) {
		super(input);
	}

	private Logarithm combineLogs(Logarithm log1, Logarithm log2) {
		Logarithm lResult;

		// With both logs negative, -log(a) - log(b) becomes -log(a·b), so the combination still
		// counts as additive.
		if (log1.isNegative() && log2.isNegative()) {
			lResult = (Logarithm) new Logarithm(log1.getBase(), new Product(log1.getArgument(), log2.getArgument())).markNegative(true);
		} else if (log1.isNegative()) {
			additive = false;
			lResult = new Logarithm(log1.getBase(), new Quotient(log2.getArgument(), log1.getArgument()));
		} else if (log2.isNegative()) {
			additive = false;
			lResult = new Logarithm(log1.getBase(), new Quotient(log1.getArgument(), log2.getArgument()));
		} else {
			lResult = new Logarithm(log1.getBase(), new Product(log1.getArgument(), log2.getArgument()));
		}
		return lResult;
	}

	public static LogarithmCombination tryCreate(Sum input, Evaluator evaluator) {
		if (disabled)
			return null;

		int numLogs = 0;
		Expression firstBase = null;
		// Counting stops at two. Every log seen before that must have an argument the evaluator
		// calls unsolved, or the whole step is refused. Logs whose base differs from the first
		// log's base are not counted.
		for (int i = 0, length = input.getTermCount(); i < length && numLogs < 2; i++) {
			if (input.getTerm(i).getType() == ExpressionType.LOGARITHM) {
				if (!evaluator.isUnsolved(((Logarithm) input.getTerm(i)).getArgument())) {
					return null;
				}
				if (firstBase == null) {
					firstBase = ((Logarithm) input.getTerm(i)).getBase();
					numLogs++;
				} else if (ExpressionCompare.isEquivalent(firstBase, 
						((Logarithm) input.getTerm(i)).getBase())) {
					numLogs++;
				}
			}
		}
		// Only the first two terms are compared here, so log(a) + log(a) at the front is left
		// alone.
		if (numLogs == 2 && input.getTerm(0).getType() == ExpressionType.LOGARITHM
				&& input.getTerm(1).getType() == ExpressionType.LOGARITHM
				&& ExpressionCompare.isEquivalent(((Logarithm) input.getTerm(0)).getArgument(), 
						((Logarithm) input.getTerm(1)).getArgument())) {
			// Don't allow log(a) + log(a) to be combined;
			return null;
		}
		if (numLogs >= 2) {
			// Creating the step also turns on the static enabled flag of LogDistributionOp, a side
			// effect shared with that class.
			LogDistributionOp.enabled = true;
			return new LogarithmCombination(input);
		} else
			return null;
	}

	@Override
	public Expression computeResult() {
		Expression lResult;
		int operandCount = operands[0].getTermCount();
		List logs = new ArrayList();
		List otherTerms = new ArrayList();
		Expression firstBase = null;
		for (int i = 0; i < operandCount; i++) {

			if (operands[0].getTerm(i).getType() == ExpressionType.LOGARITHM) {
				if (firstBase == null) {
					firstBase = ((Logarithm) operands[0].getTerm(i)).getBase();
					logs.add((Logarithm) operands[0].getTerm(i));
				} else if (ExpressionCompare.isEquivalent(firstBase, 
						((Logarithm) operands[0].getTerm(i)).getBase()) && logs.size() < 2) {
					logs.add((Logarithm) operands[0].getTerm(i));
				} else {
					// A third same-base log, and any log of another base, stays among the other
					// terms, since only two are combined.
					otherTerms.add(operands[0].getTerm(i));
				}
			} else {
				otherTerms.add(operands[0].getTerm(i));
			}
		}
		lResult = combineLogs((Logarithm) logs.get(0), (Logarithm) logs.get(1));
		// Leftover terms are wrapped in their own Sum placed before the combined log: log(2) + 5 +
		// log(3) gives a Sum of the Sum [5] and log(2·3).
		if (otherTerms.size() == 0)
			return lResult;
		else
			return new Sum(new Sum((Expression[]) otherTerms.toArray(new Expression[0])), lResult);
	}

	public LogarithmCombination applyTo(StepContext context) {
		Expression e = context.getExpression();
		if (e.getType() != ExpressionType.SUM)
			return null;
		return tryCreate((Sum) e, context.getEvaluator());
	}

	@Override
	public Step apply(StepContext context) {
		return applyTo(context);
	}

	@Override
	public StatementText describe() {
		StatementText res = new StatementText();
		if (additive)
			res.appendText("log(a) + log(b) = log(a*b)");
		else
			res.appendText("log(a) - log(b) = log(a/b)");

		return res;
	}
}
