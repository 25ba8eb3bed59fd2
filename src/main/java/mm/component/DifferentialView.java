/*
 * Shows a derivative in the expression editor and turns it into a Differentiation or into
 * "dif(...)" text. One child view holds the function. With the static showFullLayout flag set, a
 * d-over-d fraction with an editable variable pane comes before the function; otherwise a prime
 * mark follows it. The level constructor redraws the labels for higher orders, and getExpression,
 * getVariable and toString all read the variable from that pane.
 */
package mm.component;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import math.base.ExpressionParser;
import math.base.ParseException;
import math.base.StatementPane;
import math.expr.Differentiation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Variable;

/**
 * ExpressionView for derivatives
 */
public class DifferentialView extends ExpressionView {
    /**
     * Read while building and again in later calls, so changing it after views exist makes those
     * calls disagree with an existing view's layout.
     */
    public static boolean showFullLayout = true;
    private final StatementPane variablePane;
    /**
     * Slots 0 and 1 hold the upper and lower "d", 3 and 4 the brackets, and 5 the prime mark.
     */
    private ExpressionTextView labels[];
    private int level = 1;

    public DifferentialView(Context context, ExpressionView parent) {
        super(context, parent, new ExpressionView[1]);

        children[0] = new ExpressionView(context);
        labels = new ExpressionTextView[6];
        labels[2] = new ExpressionTextView(context, "x", -1);
        labels[0] = new ExpressionTextView(context, "d", -1);
        labels[1] = new ExpressionTextView(context, "d", -1);
        labels[3] = new ExpressionTextView(context, "(", -1);
        labels[4] = new ExpressionTextView(context, ")", -1);
        labels[5] = new ExpressionTextView(context, "'", -1);

        this.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout llLabel = new LinearLayout(context);
        this.addView(llLabel);
        llLabel.setOrientation(LinearLayout.VERTICAL);

        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        // d/dx labels start
        llLabel.addView(labels[0], params);
        // A 2-pixel black bar draws the fraction line.
        TextView divider = new TextView(context);
        divider.setHeight(2);
        divider.setBackgroundColor(Color.BLACK);
        llLabel.addView(divider);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        llLabel.addView(ll, params);

        ll.addView(labels[1], 0);
        variablePane = new StatementPane(context);
        ll.addView(variablePane, 1);

        this.addView(labels[3]);
        this.addView(children[0]);
        this.addView(labels[4]);
        this.addView(labels[5]);

        // Only one notation shows: the full layout hides the prime, and the short one hides the
        // whole fraction block.
        if (showFullLayout)
            labels[5].setVisibility(View.GONE);
        else
            llLabel.setVisibility(View.GONE);
    }

    public DifferentialView(Context context, ExpressionView parent, int level) {
        this(context, parent);
        this.level = level;
        applyLevel();
    }

    /**
     * For order n above 1, the short layout appends n-1 primes to the one already shown, so 3
     * gives three primes. The full layout puts n on the upper "d" and inserts another superscript
     * just after the variable pane in its row, giving d³/dx³.
     */
    private void applyLevel() {
        if (level == 1)
            return;

        if (!showFullLayout) {
            for (int i = 1; i < level; i++) {
                labels[5].append("'");
            }
            return;
        }

        labels[0].setText(Html.fromHtml("d<sup><small>" + level
                + "</small></sup>"));
        ExpressionTextView superScript = new ExpressionTextView(context, "", -1);
        superScript.setText(Html.fromHtml("<sup><small>"
                + (level) + "</small></sup>"));
        ((ViewGroup) variablePane.getParent()).addView(superScript, 2);
    }

    @Override
    public void linkStatementPanes() {
        // Only the full layout has a pane before the function to link.
        if (showFullLayout)
            variablePane.setNextPane(children[0].getFirstStatementPane());
    }

    @Override
    public Expression getExpression() {
        Variable v;
        // When the pane does not hold a single variable, x is used instead, so the derivative
        // always has one.
        try {
            v = getVariable();
        } catch (ParseException e) {
            v = new Variable("x");
        }
        return new Differentiation(v, children[0].getExpression());
    }

    @Override
    public StatementPane getFirstStatementPane() {
        return showFullLayout ? variablePane : children[0]
                .getFirstStatementPane();
    }

    public int getLevel() {
        return level;
    }

    public Variable getVariable() throws ParseException {
        Variable v = null;
        // In the short layout nothing is parsed and the default x is returned; in the full one,
        // any text that parses to something other than a variable throws.
        if (showFullLayout) {
            Expression x = new ExpressionParser(
                    variablePane.toString()).parse();
            if (x.getType() != ExpressionType.VARIABLE)
                throw new ParseException("");

            v = (Variable) x;
        }
        return v == null ? new Variable("x") : v;
    }

    public void setVariable(Variable v) {
        v = v == null ? new Variable("x") : v;
        variablePane.setText(v.getName());
    }

    @Override
    public String toString() {
        // "dif" gets the order only above 1, and the variable plus a comma only when its pane is
        // not blank. Order 2, variable "t" and function "t^2" give "dif2(t,t^2)", while a blank
        // pane gives "dif2(t^2)".
        String symbol = "dif";
        if (level != 1)
            symbol += level;

        return showFullLayout ? symbol
                + "("
                + ((variablePane != null && !variablePane.toString().trim()
                .isEmpty()) ? variablePane.toString() + "," : "")
                + children[0].toString() + ")" : symbol + "("
                + children[0].toString() + ")";
    }

}
