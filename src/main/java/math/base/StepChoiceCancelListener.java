/*
 * Click handler for the cancel button of a step-choice dialog: it records a "Cancel" event through
 * MainActivity.trackEvent and dismisses the dialog, never calling the dialog's callback.
 */
package math.base;

import android.view.View;

import com.nortario.apps.mm.MainActivity;

/**
 * Reports the cancel click and closes the dialog without invoking callback.
 */
class StepChoiceCancelListener implements View.OnClickListener  {
	  final StepChoiceDialog dialog;

	  StepChoiceCancelListener(StepChoiceDialog paramStepChoiceDialog) {
	    dialog = paramStepChoiceDialog;
	  }
	  
	  public void onClick(View paramView)  {

	    MainActivity.trackEvent(dialog.a, 
	  	      "Input", "Solve", "Cancel");

	    dialog.dismiss();
	  }
	}
