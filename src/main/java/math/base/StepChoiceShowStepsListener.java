/*
 * Click handler for the confirm button of a step-choice dialog: it logs a "Show steps" event,
 * dismisses the dialog, finds the checked radio button and passes the step at the same index in
 * the dialog's steps to the dialog's callback.
 */
package math.base;

import android.view.View;
import android.widget.RadioButton;

import com.nortario.apps.mm.MainActivity;

import app.solve.Step;

/**
 * Reports the click, closes the dialog, then hands the checked step to callback.
 */
class StepChoiceShowStepsListener implements View.OnClickListener {
	final StepChoiceDialog dialog;


	  StepChoiceShowStepsListener(StepChoiceDialog stepchoicedialog) {
	    dialog = stepchoicedialog;
	  }
	  
	  public void onClick(View paramView)  {
	    MainActivity.trackEvent(dialog.a, 
	       "Input", "Solve", "Show steps");

	    dialog.dismiss();
	    // Index of the checked radio button, or 0 if none is checked.
	    int i = 0;
	    while (true) {
	      // When no button is checked, the loop ends with i reset to 0, so the first step is
	      // chosen; with three buttons and the second one checked, i is 1.
	      if (i >= dialog.radioButtons.size()) {
	        i = 0;
	        break;
	      }

	      if (((RadioButton)dialog.radioButtons.get(i)).isChecked()) {
	        break;
	      }
	      i++;
	    }
	   
	    
	    // Buttons and steps share indices, so i selects the step shown beside the checked button.
	    dialog.callback.onStepSelected((Step)dialog.steps.get(i));
	  }
	}
