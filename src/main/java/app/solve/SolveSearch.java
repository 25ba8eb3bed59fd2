/*
 * Searches depth first for a chain of steps. Each level tries every strategy on its context's
 * expression and recurses into a new SolveSearch on each result, within the remaining difficulty
 * budget. It links the candidate it keeps to the child search that continued from it. solve starts
 * with a budget of 10000 and flattens the kept chain into a list. The static allSolved flag and
 * ExpressionScreen.deadline can cut the search short.
 */
package app.solve;

import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import java.util.ArrayList;
import java.util.List;
import math.base.Logger;
import math.expr.Junction;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.NumberFilter;
import math.expr.SolutionSet;
import mm.ui.ExpressionScreen;

public class SolveSearch {
	private final StepFactory[] strategies;
	private Step step;
	private SolveSearch next;
	private float totalScore;
	private boolean found = false;
	private boolean explored = false;
	/**
	 * Set when a result is an all-numbers set, or a variable equal to an expression without
	 * variables. Once it is set, each level returns after its current candidate.
	 */
	public static boolean allSolved = false;

	public SolveSearch(StepFactory[] strategies) {
		this.strategies = strategies;
	}
	
	private void collectSteps(List list) {
		if (this.step == null) return;
		list.add(this.step);
		if (this.next != null) {
			this.next.collectSteps(list);
		}
	}

	private void search(StepContext ctx, float budget, int depth) {
		// Past the deadline, a level reports nothing explored, so its parent keeps its own
		// candidate as the final step.
		if (System.currentTimeMillis() > ExpressionScreen.deadline) return;
		for (StepFactory strategy : this.strategies) {
			try {
				// depth-first search within the remaining difficulty budget
				Step candidate = strategy.apply(ctx);
				if (candidate == null) {
					continue;
				}
				this.explored = true;
				Expression result;
				try {
					result = candidate.advance();
					Logger.logDebug(result.toString() + " " + strategy.getClass().getSimpleName());
				} catch (StepException e) {
					// A step that cannot advance ends the chain here with score 0 and stops this
					// level's loop.
					this.step = candidate;
					this.totalScore = 0.0F;
					this.found = true;
					this.next = null;
					this.explored = true;
					return;
				}
				float score = candidate.getDifficulty();
				// Written as !(score > budget), so a NaN difficulty is still accepted. Example:
				// difficulties 3 then 4 leave 9993 of the 10000 budget, giving a totalScore of 7.
				if (!(score > budget)) {
					SolveSearch move = new SolveSearch(this.strategies);
					StepContext ctx2 = ctx.withExpression(result);
					float remaining = budget - score;
					move.search(ctx2, remaining, depth + 1);
					if (move.found) {
						// A later strategy whose subsearch succeeds replaces any candidate kept
						// earlier.
						this.step = candidate;
						this.next = move;
						this.found = true;
						this.totalScore = this.next.totalScore + score;
					} else if (!move.explored) {
						this.step = candidate;
						this.totalScore = score;
						this.next = null;
						this.found = true;
						if ((result.getType() == ExpressionType.UNIVERSAL &&
							((SolutionSet) result).getFilter() == NumberFilter.ALLNUMBERS) ||
							(result.getType() == ExpressionType.EQUATION &&
							result.operand(0).getType() == ExpressionType.VARIABLE &&
							!result.operand(1).containsType(ExpressionType.VARIABLE))) {
							allSolved = true;
						}
					}
					if (allSolved) {
						boolean compoundResult = result instanceof Junction;
						return;
					}
				}
			} catch (InvalidInputException e) { }
		}
	}


	public List solve(StepContext ctx) {
		run(ctx);
		List steps = new ArrayList();
		collectSteps(steps);
		return steps;
	}

	public void run(StepContext ctx) {
		search(ctx, 10000f, 0);
	}
}
