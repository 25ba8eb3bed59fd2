/*
 * Handles the confirm click of the variable choice: it dismisses the dialog, reads the checked
 * radio button, records the choice on the VariableSolver and passes a Variable, or null, to the
 * callback.
 */
package math.base;

import android.view.View;

import com.gc.materialdesign.b.h;
import com.nortario.apps.mm.KeyboardFragment;

import java.util.List;

import math.expr.Variable;

class VariableChoiceListener implements View.OnClickListener
{
	final h dialog;
	final List                 choices;
	final KeyboardFragment     callback;
	final String               noneLabel;
	final VariableSolver       solver;

	VariableChoiceListener(VariableSolver solver, h dialog, List choices, KeyboardFragment callback, String noneLabel)
	{
		this.solver = solver;
		this.dialog = dialog;
		this.choices = choices;
		this.callback = callback;
		this.noneLabel = noneLabel;
	}

	@Override
	public void onClick(View view)
	{
		dialog.dismiss();

		// The checked radio button id is used directly as an index into choices, so ids must match
		// list positions; index 0 holds the none label that solveFor adds.
		int radioID = dialog.b().getCheckedRadioButtonId();
		solver.selectedVariable  = (String) choices.get(radioID);
		// A null entry sets noneSelected and passes null; choosing the none label also passes null
		// but leaves noneSelected unchanged.
		if (solver.selectedVariable == null)
		{
			solver.noneSelected = true;
			callback.applyVariableChoice((Variable) null);
		}
		else if (solver.selectedVariable.equals(noneLabel))
			callback.applyVariableChoice((Variable) null);
		else
		{
			callback.applyVariableChoice(new Variable(solver.selectedVariable));
		}
	}
}
