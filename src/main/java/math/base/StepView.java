/*
 * Vertical view for one Step inside a StepChoiceDialog. The first child is a column holding a
 * statement pane that describes the step. The second is an ExpressionView showing "Result:" and
 * the expression that the step's advance produces. Backgrounds are set through the API that the
 * running SDK level offers.
 */
package math.base;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.widget.LinearLayout;

import com.entertainment.nortario.apps.mm.R;

import app.model.StepException;
import math.expr.Expression;
import app.solve.SimplifyStep;
import app.solve.Step;
import mm.component.ExpressionView;

class StepView extends LinearLayout  {
	final StepChoiceDialog dialog;
	private final Step step;

	public StepView(StepChoiceDialog paramStepChoiceDialog, Step paramStep) {
	    super(paramStepChoiceDialog.a);
	    this.dialog = paramStepChoiceDialog;
	    this.step = paramStep;
	  }

	  /**
	   * Call once after construction. It always ends by adding exactly two children: the text
	   * column, then the expression view.
	   */
	  @SuppressWarnings("deprecation")
	  public void populate()  {
	    setOrientation(VERTICAL);
	    LinearLayout localLinearLayout = new LinearLayout(dialog.a);
	    localLinearLayout.setLayoutParams(
	      new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    localLinearLayout.setOrientation(VERTICAL);
	    StatementText localStatementText = this.step.describe();
	    // A step with no description is shown as "Simplify:".
	    if (localStatementText == null)
	      localStatementText = new StatementText("Simplify:");
	   
	    // Prefixes are added only when the dialog offers a choice: a SimplifyStep reads "Method 1:
	    // ", and any other step reads "Method 2: ".
	    if (dialog.steps.size() > 1)
	      if ((this.step instanceof SimplifyStep)) {
	        localStatementText.insert(0, "Method 1: ");
	      }
	      else {
	        localStatementText.insert(0, "Method 2: ");
	      }

	    StatementPane localStatementPane1 = new StatementPane(dialog.a, localStatementText);
	    localStatementPane1.setFocusable(false);
	    localLinearLayout.addView(localStatementPane1);
	    StatementText localStatementText2 = new StatementText();
	    
	    
	    ExpressionView localExpressionView = new ExpressionView(dialog.a);
	    
	    try {
	    	// Below level 16 the code calls setBackgroundDrawable, because setBackground was added
	    	// to View in API 16.
	    	int result = Build.VERSION.SDK_INT;
	    					
	      // If advance throws StepException, the result pane and background styling are skipped,
	      // but both containers are still added at the end.
	      Expression localExpression1 = this.step.advance();
	      if (localExpression1 != null) {
	        localStatementText2.appendTranslated("Result:", false, true);
	        
	        StatementPane localStatementPane4 = new StatementPane(dialog.a, localStatementText2);
	        localStatementPane4.setFocusable(false);
	        // The "Result:" pane is inserted at index 0 of the expression view.
	        localExpressionView.addView(localStatementPane4, 0);
	        
	        localExpressionView.setExpression(localExpression1.copy(), true, false);
	        
	        if(result < 16)
	        	localStatementPane4.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_transparent));
	        else
	        	localStatementPane4.setBackground(this.getResources().getDrawable(R.drawable.background_transparent));
	        
	        localStatementPane4.setTextColor(Color.DKGRAY);
	        localStatementPane4.setFocusable(false);
	        localStatementPane1.setCursorVisible(false);
	        localStatementPane1.setFocusable(false);
	        localLinearLayout.setFocusable(false);
	        localStatementPane4.setCursorVisible(false);
	        
	       
	        
	        Window localWindow = dialog.getWindow();
	        // Mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, which keeps the keyboard closed while the
	        // dialog shows.
	        localWindow.setSoftInputMode(3);
	      }
	      // This runs even when advance returned null, so the description is styled whether or not
	      // a result exists.
	      localStatementPane1.setTextColor(Color.DKGRAY);
	      if(result < 16)
	      {
	    	  localLinearLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_transparent));
	    	  localStatementPane1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_transparent));
	      }
	      else
	      {
	    	  localLinearLayout.setBackground(this.getResources().getDrawable(R.drawable.background_transparent));
	    	  localStatementPane1.setBackground(this.getResources().getDrawable(R.drawable.background_transparent));
	      }
	    }
	    catch (StepException localStepException) {
	    }
	    addView(localLinearLayout);
	    addView(localExpressionView);
	  }
	}
