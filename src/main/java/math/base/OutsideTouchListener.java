/*
 * Touch listener set on a StepChoiceDialog's root view. It dismisses the dialog when a touch falls
 * outside the bounds of the dialog's b view.
 */
package math.base;

import android.view.MotionEvent;
import android.view.View;

class  OutsideTouchListener  implements View.OnTouchListener  {
	final StepChoiceDialog dialog;

	  OutsideTouchListener(StepChoiceDialog paramStepChoiceDialog) {
	    dialog = paramStepChoiceDialog;
	  }
	  
	  // Dismisses the dialog when a touch lands outside its content area.
	  public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
	    if ((paramMotionEvent.getX() < this.dialog.b.getLeft()) || (paramMotionEvent.getX() > this.dialog.b.getRight()) || (paramMotionEvent.getY() > this.dialog.b.getBottom()) || (paramMotionEvent.getY() < this.dialog.b.getTop())) {
	    	dialog.dismiss();
	    }
	    // Returning false leaves the event unconsumed, so the touched view and its other handlers
	    // still get it.
	    return false;
	  }
	}
