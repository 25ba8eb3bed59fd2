/*
 * Checks whether a candidate solution satisfies an expression, by substituting its value for the
 * variable and evaluating the result on the worksheet. The candidate is either one "variable =
 * value" equation or a junction of them. A compound check runs its children one at a time. Its
 * execute starts the first child through setParent, each child's finish calls this check's finish,
 * and that starts the next child. After the last child, the compound gathers the candidates that
 * passed into its result. isValid gives the same yes/no answer without rendering anything.
 */
package app.solve;

import app.model.CalculateStep;
import app.model.Step;
import app.model.StepException;
import algebra.solver.ExpressionCompare;
import algebra.steps.Substitute;
import app.schedule.Priority;
import mm.animation.AnimationManager;
import app.schedule.SimpleTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import math.base.ExpressionRenderer;
import math.base.Messages;
import math.base.StatementText;
import math.base.TextBuilder;
import math.base.WorksheetFragment;
import math.expr.Junction;
import math.expr.Disjunction;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.NumberFilter;
import math.expr.SolutionSet;
import math.expr.Variable;

public class EquationCheck extends SimplifyStep {

	/**
	 * A copy of the candidate. It is shown to the user and, if it passes, kept in the compound
	 * result.
	 */
	private Expression original;
	/**
	 * The value substituted for variable; it stays null for a compound.
	 */
	private Expression rhs;
	private Variable variable;
	private StepSequence parent;
	private boolean compound;
	private EquationCheck[] children;
	/**
	 * Position of the child that is currently running; finish moves it forward.
	 */
	private int index;

	private EquationCheck(Expression left, WorksheetFragment view) {
		super(left.copy(), view);
		// Created here rather than in prepare, so that isValid can evaluate before the check has
		// run.
		workspace = new Evaluator();
	}

	/**
	 * Returns null unless right is an equation with a Variable on its left, or a Junction whose
	 * operands all are. One bad operand makes the whole check null. A compound takes the variable
	 * of its first child.
	 */
	public static EquationCheck create(Expression left, Expression right, WorksheetFragment view) {
		EquationCheck check = new EquationCheck(left, view);
		check.original = right.copy();
		if (right instanceof Junction) {
			check.compound = true;
			int operands = right.operandCount();
			check.children = new EquationCheck[operands];
			for (int i = 0; i < operands; i++) {
				check.children[i] = EquationCheck.create(left, right.operand(i), view);
				// Example: for x = 3 and 2 = x, the second operand has no Variable on its left, so
				// its child is null and the whole compound is null.
				if (check.children[i] == null) return null;
			}
			check.variable = check.children[0].variable;
		} else if (right.getType() == ExpressionType.EQUATION) {
			check.rhs = check.original.operand(1);
			if (right.operand(0) instanceof Variable) {
				check.variable = (Variable) right.operand(0);
			} else {
				return null;
			}
		} else {
			return null;
		}
		return check;
	}

	public void setParent(StepSequence parent) {
		this.parent = parent;
		// Because attaching runs the check at once, a parent starts a child just by setting itself
		// as that child's parent.
		execute();	
	}

	public boolean isValid() {
		if (compound) {
			boolean valid = true;
			// Every child is checked, with no early exit, before the combined answer is returned.
			for (EquationCheck child : children) if (!child.isValid()) valid = false;
			return valid;
		} else if (original.getType() == ExpressionType.EQUATION &&
				original.operand(0).getType() == ExpressionType.VARIABLE) {
			Expression equation;
			// Only a non-normalized expression gets the candidate substituted; a normalized one is
			// compared as it stands.
			if (!expression.isNormalized()) {
				try {
					equation = (new Substitute(expression, variable, rhs).advance());
				} catch (StepException e) {
					return false;
				}
			} else {
				equation = expression.copy();
			}
			try {
				// Without constants, both sides reduce to floats and are compared approximately,
				// and a NaN on either side fails. Any exception here falls through to symbolic
				// evaluation below.
				if (!equation.containsType(ExpressionType.CONSTANT)) {
					float a = equation.operand(0).floatValue();
					float b = equation.operand(1).floatValue();
					if (!Float.isNaN(a) && !Float.isNaN(b) && ExpressionCompare.nearlyEqual(a, b)) return true;
					return false;
				}
			} catch (Exception e) {
				// do nothing
			}
			// Runs at most 100 evaluation steps while workspace.isUnsolved reports false, then
			// compares the two sides for equivalence.
			int tries = 100;
			while(!workspace.isUnsolved(equation) && tries-- > 0) {
				try {
					equation = workspace.evaluate(equation).advance();
				} catch (StepException e) {
					return false;
				}
			}
			return ExpressionCompare.isEquivalent(equation.operand(0), equation.operand(1));
		}
		// Any other shape counts as valid.
		return true;
	}


	@Override
	public void execute() {
		if (compound) {
			index = 0;
			// The child's finish calls this check's finish, which starts the remaining children in
			// turn.
			children[index].setParent(this);
			return;
		}
		applyTextColor(0);
		ExpressionRenderer view = createView(true);
		(new TextBuilder(Objects.requireNonNull(view), Messages.translate("Evaluate", false, true))).submit();
		view.renderWithBounds(expression);
		(new TextBuilder(Objects.requireNonNull(view), Messages.translate("for", true, true))).submit();
		view.renderWithBounds(original);
		onPause();
		ExpressionRenderer part2 = createView(true);

		try {
			// If substitution fails, the candidate is reported as not satisfying the equation and
			// the check concludes.
			this.expression = (new Substitute(expression, variable, rhs).advance());
		} catch (StepException e) {
			// The rendered "Evaluate ... for ..." header stays in place; finish then reports the
			// candidate as failing.
			result = new SolutionSet((Variable) variable.copy(), NumberFilter.NONUMBERS);
			finish();
			return;
		} 
		part2.renderWithBounds(expression);
		// A substituted result that contains constants is handed to the inherited execute.
		if (expression.containsType(ExpressionType.CONSTANT)) {
			super.execute();
			// Run straight through, with no animation holding it, the sequence has halted: the
			// check concludes here, as the path below does.
			if (finished && !AnimationManager.getInstance().isBusy()) finish();
			return;
		}
		current = this;
		if(!stackInitialized) {
			this.stack = new Stack<>();
			this.stack.add(expression);
			stackInitialized = true;
		}

		worksheet.setFlagged(true);
		steps = new ArrayList<>();
		Step step = CalculateStep.create(expression);

		boolean pushed = false;
		// Each result is pushed onto the stack and fed to the next CalculateStep, until none
		// applies or one throws.
		while(step != null) {
			Expression e;
			try {
				this.steps.add(step);
				e = step.advance();
				this.stack.add(e);
			} catch (Exception ex) {
				break;
			}
			pushed = true;
			try {
				step = CalculateStep.create(e);
			} catch (Exception ex) {
				break;
			}
		}
		// Drops the most recent result pushed by the loop, if it pushed any.
		if(pushed) this.stack.remove(this.stack.size() - 1);
		executeNext();
		finish();

	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Evaluate", false, true);
		text.appendExpression(expression);
		text.appendText("\n");
		text.appendTranslated("for", false, true);
		text.appendExpression(original);
		return text;
	}


	/**
	 * The result is either a solution set, which is correct only when it covers all numbers, or a
	 * two-sided equation. A decimal left side also passes within the 0.0596 tolerance given to
	 * nearlyEqual.
	 */
	public boolean isCorrect() {
		if (result.getType() == ExpressionType.UNIVERSAL)
			return ((SolutionSet)result).getFilter() == NumberFilter.ALLNUMBERS;
		else
			if(result.operand(0).getType() == ExpressionType.DECIMAL)
				return ExpressionCompare.nearlyEqual(result.operand(0).floatValue(),
						result.operand(1).floatValue(), 0.0596) ||
						ExpressionCompare.isEquivalent(result.operand(0), result.operand(1));
			else
				return ExpressionCompare.isEquivalent(result.operand(0), result.operand(1));
	}

	@Override
	public void finish() {
		if (compound) {
			// While children remain, this call only starts the next one; combining waits for the
			// last child.
			if (index < children.length - 1) {
				index++;
				children[index].setParent(this);
				applyTextColor(1);
				return;
			}
			List<Expression> expressions = new ArrayList<>();
			for (int i = 0; i < children.length; i++) {
				// A nested junction (x = 3 or x = 2) keeps the part of it that passed.
				if (children[i].compound) {
					if (children[i].result.getType() != ExpressionType.UNIVERSAL) expressions.add(children[i].result.copy());
				} else if (children[i].isCorrect()) expressions.add(children[i].original.copy());
			}
			// When no candidate passes, the result is an empty solution set.
			if (expressions.isEmpty()) {
				result = new SolutionSet((Variable) variable.copy(), NumberFilter.NONUMBERS);
			}
			// Example: for x = 3 or x = -2 where only x = 3 checks out, the result is x = 3 alone.
			// Two passing candidates give a Disjunction.
			if (expressions.size() == 1) {
				result = expressions.get(0);
			} else if (expressions.size() > 1) {
				result = new Disjunction(expressions.toArray(new Expression[0]));
			}
			ExpressionRenderer view = createView(true);
			if (result != null) view.renderNode(result);
			// Hands the combined result up, so the parent's own finish continues the chain.
			if (parent != null) {
				parent.result = result;
				current = parent;
				parent.finish();
			} else {
				super.finish();
			}
		} else {
			onResume();
			ExpressionRenderer view = createView(true);
			view.renderNode(original.copy());
			if (isCorrect()) {
				(new TextBuilder(Objects.requireNonNull(view), Messages.translate("checks out", true, false))).submit();
				worksheet.addLabeledItem(Messages.translate("Solution satisfy the original equation", false, false), null);
			} else {
				(new TextBuilder(Objects.requireNonNull(view), Messages.translate("fails_extraneous_solution", true, false))).submit();
				worksheet.addLabeledItem(Messages.translate("Solution doesn't satisfy the original equation", false, false), null);
			}
			new SimpleTask(Priority.LONG).submit();
			// A failing child of a compound leaves the empty-set result to the compound's finish.
			// Otherwise the parent's result becomes an empty solution set.
			if (!isCorrect() && !(parent instanceof EquationCheck)) {
				SolutionSet set = new SolutionSet((Variable) variable.copy(), NumberFilter.NONUMBERS);
				if (parent != null) parent.result = set;
				ExpressionRenderer view2 = createView(true);
				view2.renderNode(set);
			}
			if (parent != null) {
				current = parent;
				parent.finish();
			} else {
				super.finish();
			}
		}
		// Runs after the parent's finish returns, in both branches.
		applyTextColor(1);
	}

}
