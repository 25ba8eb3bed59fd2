/*
 * Base for step sequences shown on an Android worksheet. The constructor picks a context, limits
 * the run to 15 steps with a matching deadline, and turns logging off. After each step, proceed
 * takes the step just executed and has it render into a new expression view added to the
 * worksheet. createView and refreshView add views to the shared worksheet, and onPause and
 * onResume shift the worksheet level in opposite directions.
 */
package mm.ui;

import android.content.Context;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;

import app.model.Step;
import app.model.StepException;
import app.solve.StepSequence;
import math.base.ExpressionRenderer;
import math.base.Logger;
import math.base.WorksheetFragment;
import mm.component.ExpressionTextView;
import mm.component.ExpressionView;
import math.expr.Expression;

public abstract class ExpressionScreen extends StepSequence {

    protected Context context;

    protected ExpressionScreen(Expression expr, WorksheetFragment fragmentApp) {
        super(expr, fragmentApp);

        // Without a fragment, the application-wide context is used, so the methods below that need
        // resources still have one.
        if (fragmentApp != null) {
            context = fragmentApp.getSafeContext();
        } else {
            context = MainActivity.getAppContext();
        }

        // maxSteps must be set before the deadline is computed from it: 15 steps give 15 × 1000 =
        // 15000 ms after construction.
        maxSteps = 15;
        // one second per step
        deadline = System.currentTimeMillis() + maxSteps * 1000;

        Logger.disableLogging();
    }

    public static ExpressionRenderer newExpressionView(WorksheetFragment fragmentApp) {
        Context context = fragmentApp.getSafeContext();
        ExpressionView ev = new ExpressionView(context);
        fragmentApp.addGroup(ev);
        return new ExpressionRenderer(context, ev);
    }

    protected void applyTextColor(int background) {
        if (background == 0) {
            // Background 0 selects the primary color and any other value the dark text color. The
            // field is static, so every ExpressionTextView drawn afterwards uses it.
            ExpressionTextView.textColor = context.getResources().getColor(R.color.myPrimaryColor);
        } else {
            ExpressionTextView.textColor = context.getResources().getColor(R.color.myTextPrimaryColorDark);
        }
    }

    public static void init() {
    }

    @Override
    protected void showError(String message) {
        com.gc.materialdesign.b.a.a(context, "Error", message, context.getResources().getColor(R.color.myPrimaryColor));
    }

    protected ExpressionRenderer createView(boolean withHints) {
        ExpressionView ev1 = new ExpressionView(context);
        worksheet.addGroup(ev1);
        return new ExpressionRenderer(context, ev1, withHints);
    }

    protected void refreshView() {
        // Adds a fresh view and then this sequence to the worksheet, and renders the current
        // expression into that view.
        ExpressionView ev1 = new ExpressionView(context);
        worksheet.addGroup(ev1);
        worksheet.addGroup(this);
        ExpressionRenderer hr = new ExpressionRenderer(context, ev1);
        hr.renderNode(expression);
    }

    @Override
    protected void afterStep() {
        proceed();
    }

    /**
     * Shows the step just executed: its solver writes the description and renders the result
     * into a new view of the worksheet.
     */
    protected void proceed() {
        // Requires stack to hold at least two entries; with exactly two, it reads steps.get(0).
        Step step = steps.get(stack.size() - 2);
        try {
            step.solve(createView(false));
        } catch (StepException e) {
            // A failing step is reported through showError instead of being thrown to the caller.
            showError(e.getMessage());
        }
    }

    protected void onPause() {
        // onPause raises the worksheet level and onResume lowers it, so the two are expected to
        // come in pairs.
        worksheet.incrementLevel();
    }

    protected void onResume() {
        worksheet.decrementLevel();
    }
}
