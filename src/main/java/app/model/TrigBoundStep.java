/*
 * For an equation, builds a solution set over its first variable, filtered by
 * NumberFilter.NONUMBERS. describe explains it with a translated message when the left side is a
 * power, and otherwise with the bound |sin x| <= 1 or |cos x| <= 1. Solving runs through a
 * ProcessTask.
 */
package app.model;

import math.base.StatementText;
import app.schedule.ProcessTask;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.NumberFilter;
import math.expr.Relation;
import math.expr.SolutionSet;
import math.expr.Variable;
import app.schedule.LoadHandler;

public class TrigBoundStep extends ExpressionStep {
	public TrigBoundStep(Expression exp) {
		// The operand array is allocated with one empty slot and filled after the super call.
		super(new Expression[1]);
		operands[0] = exp;
	}
		
	@Override
	public Expression computeResult() {
		return new SolutionSet((Variable) operands[0].find(ExpressionType.VARIABLE).copy(), NumberFilter.NONUMBERS);
	}

	@Override
	public StatementText describe() {
		StatementText st = new StatementText();
		// The cast requires the operand to be an Equation.
		if ( ((Equation)operands[0] ).getLeft().getType() == ExpressionType.RAISEDEXPRESSION ) st.appendTranslated("sol_not_poss_pos_neg", false, false);
		else if (operands[0].contains(ExpressionType.SINUS)) st.appendExpression(new Equation(new Variable("|sin x|"), new IntegerConstant(1), Relation.LTE));
		else st.appendExpression(new Equation(new Variable("|cos x|"), new IntegerConstant(1), Relation.LTE));
		return st;
	}
	
	@Override
	public LoadHandler createSolver() {
		return new ProcessTask(this);
	}

}
