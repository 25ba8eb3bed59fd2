/*
 * Rewrites expression trees so that chosen symbols become variables or constants, and works out
 * the variable to solve for. The three static replace methods recurse through composite nodes,
 * setting each operand in place, and swap matching leaves for new nodes that keep sign, negation
 * and range. solveFor collects distinct variable names: with none it reports null, with one it
 * picks it, and with several it shows the choices with a none entry first and lets
 * VariableChoiceListener finish.
 */
package math.base;

import android.content.Context;

import com.entertainment.nortario.apps.mm.R;
import com.gc.materialdesign.b.h;
import com.nortario.apps.mm.KeyboardFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import math.expr.CompositeExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Symbol;
import math.expr.Variable;

/**
 * Switches symbols between constants and variables and asks the user which variable to solve for.
 */
public class VariableSolver
{
	/**
	 * Set by VariableChoiceListener when the chosen entry is null.
	 */
	boolean noneSelected;
	/**
	 * The last chosen name, written by solveFor when there is one variable and by
	 * VariableChoiceListener otherwise.
	 */
	String selectedVariable;

	public VariableSolver()
	{
	}

	/**
	 * Composite nodes are changed in place and returned; only a CONSTANT leaf named withVariable
	 * becomes a Variable. Example: in "a*x" with x a constant and withVariable "x", x becomes a
	 * Variable and a is kept.
	 */
	public static Expression replaceMatchingConstant(Expression source, String withVariable)
	{
		Expression destination;

		if (source instanceof CompositeExpression)
		{
			int count = source.getOperandCount();
			for (int i = 0; i < count; i++)
			{
				source.setOperand(i, replaceMatchingConstant(source.getOperand(i), withVariable));
			}
			destination = source;
		}

		else if (source.getType() == ExpressionType.CONSTANT && ((Symbol) source).getName().equals(withVariable))
		{
			TextRange range = source.getRange();
			destination = new Variable(((Symbol) source).getName()).setSign(source.getSign()).setNegated(source.isNegated());
			destination.setRange(range);
		}
		else
		{
			destination = source;
		}

		return destination;
	}

	/**
	 * Depth-first and left to right; a name is added only the first time it is seen, so "x+y+x"
	 * gives [x, y].
	 */
	private void collectVariables(List collectedVariables, Expression expression)
	{
		if (expression instanceof CompositeExpression)
		{
			int count = expression.getOperandCount();
			for (int i = 0; i < count; i++)
			{
				Expression child = expression.getOperand(i);
				collectVariables(collectedVariables, child);
			}
		}
		else if (expression.getType() == ExpressionType.VARIABLE)
		{
			for(Iterator iter = collectedVariables.iterator(); iter.hasNext(); )
			{
				String r = (String)iter.next();
				if (((Variable)expression).getName().equals(r)) return;
			}
			collectedVariables.add(((Variable)expression).getName());
		}
	}

	/**
	 * The opposite choice: every CONSTANT leaf except the one named withVariable becomes a
	 * Variable.
	 */
	public static Expression replaceNonMatchingConstant(Expression source, String withVariable)
	{
		Expression destination;

		if (source instanceof CompositeExpression)
		{
			int count = source.getOperandCount();
			for (int i = 0; i < count; i++)
			{
				source.setOperand(i, replaceNonMatchingConstant(source.getOperand(i), withVariable));
			}
			destination = source;
		}

		else if (((source.getType() == ExpressionType.CONSTANT)) && !((Symbol) source).getName().equals(withVariable))
		{
			TextRange range = source.getRange();
			destination = new Variable(((Symbol) source).getName()).setSign(source.getSign()).setNegated(source.isNegated());
			destination.setRange(range);
		}
		else
		{
			destination = source;
		}

		return destination;
	}

	/**
	 * Every VARIABLE leaf except the one named withVariable becomes a constant Symbol, leaving one
	 * unknown.
	 */
	public static Expression replaceNonMatchingVariable(Expression source, String withVariable)
	{
		Expression destination;

		if (source instanceof CompositeExpression)
		{
			int count = source.getOperandCount();
			for (int i = 0; i < count; i++)
			{
				source.setOperand(i, replaceNonMatchingVariable(source.getOperand(i), withVariable));
			}
			destination = source;
		}

		else if ((source.getType() == ExpressionType.VARIABLE) && !((Variable) source).getName().equals(withVariable))
		{
			TextRange range = source.getRange();
			destination = new Symbol(((Variable) source).getName()).setSign(source.getSign()).setNegated(source.isNegated());
			destination.setRange(range);
		}
		else
		{
			destination = source;
		}

		return destination;
	}

	public void solveFor(Expression expression, Context context, boolean identity, final KeyboardFragment callback)
	{
		if (identity)
		{
			;
		}

		else if (!(expression.getType() == ExpressionType.EQUATION) && !(expression.getType() == ExpressionType.RANGE))
		{
			;
		}

		final List  list = new ArrayList();
		collectVariables(list, expression);

		// No variables: the callback gets null at once and no choice is shown.
		if (list.size() < 1)
		{
			callback.applyVariableChoice((Variable) null);
		}
		else if (list.size() > 1)
		{
			String noneLabel = Messages.translate("none", false, false);
			// The none label goes to index 0, so real names start at index 1 in the list given to
			// the listener.
			list.add(0, noneLabel);
			final h dialog = new h(context, Messages
					.translate("choose variable to solve for", false, false), list,
					context.getResources().getColor(R.color.myPrimaryColor));

			dialog.show();
			dialog.a(1);

			// The result arrives later through VariableChoiceListener, not from this method's
			// return.
			dialog.a().setOnClickListener(new VariableChoiceListener(this, dialog, list, callback, noneLabel));
		}
		else {
			// Exactly one variable is chosen without asking.
			selectedVariable = (String) list.get(0);
			callback.applyVariableChoice(new Variable(selectedVariable));
		}
	}
}
