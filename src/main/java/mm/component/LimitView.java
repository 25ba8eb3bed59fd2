/*
 * Shows a limit inflated from the lim layout: a variable view, an approach-point view and a
 * function view, kept in slots 0 (point), 1 (function) and 2 (variable). Focus starts in the
 * variable and runs to the point, then the function. toString writes them as
 * "lim(var_>point,function)", and argumentFor maps a LimitExpression onto the same slots when one
 * is rendered in.
 */
package mm.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import math.base.Logger;
import math.base.StatementPane;
import math.expr.LimitExpression;
import math.expr.Expression;

public class LimitView extends ExpressionView {
    /**
     * Set from the inflated layout; children holds the same three views.
     */
    private ExpressionView variable;
    private ExpressionView bottom;
    private ExpressionView function;

    public LimitView(Context context, ExpressionView parent) {
        super(context, parent, new ExpressionView[3]);
        inflateLayout();
        children[0] = bottom;
        children[1] = function;
        children[2] = variable;

        // Tags record each view's slot.
        children[0].setTag(0);
        children[1].setTag(1);
        children[2].setTag(2);

        // Focus starts in the variable, the head of the chain built by linkStatementPanes.
        variable.getFirstStatementPane().requestFocus();
        applyHints();
    }

    @Override
    public void linkStatementPanes() {
        variable.getFirstStatementPane().setNextPane(
                bottom.getFirstStatementPane());
        bottom.getFirstStatementPane().setNextPane(
                function.getFirstStatementPane());
    }

    /**
     * Fills this view from the lim layout, whose three ids must name ExpressionViews or the casts
     * throw. The variable, the point and the arrow get two thirds of this view's font; the arrow's
     * size is in sp, the default unit of TextView.setTextSize.
     */
    public void inflateLayout() {
        inflate(context, R.layout.lim, this);

        variable = (ExpressionView) findViewById(R.id.lim_var);
        function = (ExpressionView) findViewById(R.id.lim_function);
        bottom = (ExpressionView) findViewById(R.id.lim_bottom);

        variable.setMaxChildCount(0);
        bottom.setMaxChildCount(3);
        variable.setFontSize(getExponentFontSize());
        bottom.setFontSize(getExponentFontSize());
        ((TextView) findViewById(R.id.lim_arrow))
                .setTextSize(getExponentFontSize());
    }

    public void applyHints() {
        // Only runs when the shared showHints flag is set; the example text uses the pane
        // background colour resource.
        if (ExpressionView.showHints) {
            variable.statementPane.setHintTextColor(getResources().getColor(R.color.statement_pane_background));
            bottom.statementPane.setHintTextColor(getResources().getColor(R.color.statement_pane_background));
            function.statementPane.setHintTextColor(getResources().getColor(R.color.statement_pane_background));

            variable.statementPane.setHint(" x ");
            bottom.statementPane.setHint(" 3 ");
            function.statementPane.setHint(" 2x-1 ");
        }
    }

    public int getExponentFontSize() {
        return fontSize * 2 / 3;
    }

    @Override
    public Expression getExpression() {
        return null;
    }

    /** Slot 2 shows the variable, which the limit keeps beside its operands (point, function). */
    @Override
    protected Expression argumentFor(Expression x, int i) {
        return i == 2 ? ((LimitExpression) x).getVariable() : x.getArgument(i);
    }

    @Override
    public StatementPane getFirstStatementPane() {
        return variable.getFirstStatementPane();
    }

    @Override
    public StatementPane getLastStatementPane() {
        return function.getLastStatementPane();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After measuring, the function's bottom margin becomes a third of its measured height,
        // e.g. 30 pixels give 10. A StackOverflowError during measuring is logged and swallowed,
        // ending the pass with whatever size was set.
        try {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(w, h);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ((LinearLayout.LayoutParams) function.getLayoutParams()).bottomMargin = function
                    .getMeasuredHeight() / 3;
        } catch (java.lang.StackOverflowError e) {
            Logger.logError("StackOverflowError", "l_onm");
        }
    }

    @Override
    public String toString() {
        String cpreString ;
        // For example, point "-3", variable "x" and function "2x-1" give "lim(x_>_3,2x-1)".
        String limit = children[0].toString();
        // A leading minus sign is written as "_"
        if(limit.startsWith("-")){
            cpreString = limit.substring(1);
            limit = "_" + cpreString;
        }

        return "lim(" + children[2].toString() + "_>" + limit + ","
                + children[1].toString() + ")";
    }
}
